/*
 * Casts both arguments to File, so sorting any other element type fails with ClassCastException.
 */
package com.calbevex.easytouch.pink.helper;

import java.io.File;
import java.util.Comparator;

// Orders files from most recently modified to oldest
final class FileModifiedComparator implements Comparator<Object> {
    @Override
    public final int compare(Object obj1, Object obj2) {
        File file = (File) obj1;
        File file1 = (File) obj2;
        // For times 200 and 100, the first is larger and not equal, which gives -1, so the newer
        // file sorts first. Equal times give 0.
        return file.lastModified() >= file1.lastModified() ? file.lastModified() != file1.lastModified() ? -1 : 0 : 1;
    }
}
