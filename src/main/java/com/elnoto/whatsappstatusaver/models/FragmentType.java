package com.elnoto.whatsappstatusaver.models;

/**
 * Where a status was listed. DOWNLOAD marks the saved ones, which the viewer offers no save for.
 */
public enum FragmentType {
    DOWNLOAD
}
