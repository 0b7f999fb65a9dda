package com.elnoto.whatsappstatusaver.modifiedcomparator;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders in the reverse of the comparator it wraps.
 */
public class ReverseComparator implements Comparator, Serializable {
    private final Comparator delegate;

    public ReverseComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    public int compare(Object obj1, Object obj2) {
        return delegate.compare(obj2, obj1);
    }
}
