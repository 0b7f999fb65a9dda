package com.elnoto.whatsappstatusaver.models;

/**
 * What a status file holds. A status fetched from a URL has no Type.
 */
public enum Type {
    IMAGE,
    VIDEO
}
