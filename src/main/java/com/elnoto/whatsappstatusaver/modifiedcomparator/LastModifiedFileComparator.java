/*
 * Orders File objects by modification time, oldest first, and exposes a shared instance plus
 * LASTMODIFIED_REVERSE, which wraps that instance in ReverseComparator.
 */
package com.elnoto.whatsappstatusaver.modifiedcomparator;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class LastModifiedFileComparator implements Comparator, Serializable {
    public static final Comparator LASTMODIFIED_COMPARATOR = new LastModifiedFileComparator();
    public static final Comparator LASTMODIFIED_REVERSE;

    static {
        LASTMODIFIED_REVERSE = new ReverseComparator(LASTMODIFIED_COMPARATOR);
    }

    public LastModifiedFileComparator() {
    }

    public int compare(Object obj1, Object obj2) {
        // Mapping the long difference to -1, 0 or 1 avoids truncating it to int; for example,
        // times 5000 and 2000 give 3000, which is returned as 1. Arguments that are not File throw
        // ClassCastException.
        final long result = ((File) obj1).lastModified() - ((File) obj2).lastModified();
        if (result < 0)
            return -1;
        return result > 0 ? 1 : 0;
    }
}
