package com.elnoto.whatsappstatusaver.models;

import java.io.Serializable;

/**
 * One status: a file on the phone (or a URL), as the lists and the viewer show it. Serializable,
 * because the list travels to the viewer in a Bundle.
 */
public class STATUS implements Serializable {
    private final int id;
    private final String path, name, image;
    private final Type type;
    private final FragmentType fragmentType;
    /**
     * Height divided by width of the picture, which the grid sizes its cell by.
     */
    private final float ratio;
    private boolean statusSelected;

    public STATUS(int id, String path, String name, String image, Type type, FragmentType fragmentType, float ratio) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.image = image;
        this.type = type;
        this.fragmentType = fragmentType;
        this.ratio = ratio;
    }

    /**
     * The MediaStore id of a saved status, 0 for the others.
     */
    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    /**
     * The picture that stands for the status while it downloads.
     */
    public String getImage() {
        return image;
    }

    public Type getType() {
        return type;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public float getRatio() {
        return ratio;
    }

    public void setStatusSelected(boolean statusSelected) {
        this.statusSelected = statusSelected;
    }
}
