/*
 * Single callback that hands its implementer a folder name as a String.
 */
package com.elnoto.whatsappstatusaver.interfaces;

public interface OnBusinessStatusClickListener {
    void onBusinessStatus(String folderName);
}
