/*
 * Sorts File objects newest first: a later lastModified time returns -1 and sorts earlier, equal
 * times return 0, and anything that is not a File fails the cast.
 */
package app.cover.popup;

import java.io.File;
import java.util.Comparator;

public final class FileModifiedComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        File file0 = (File) arg0;
        File file1 = (File) arg1;
        if (file0.lastModified() > file1.lastModified()) {
            return -1;
        } else if (file0.lastModified() == file1.lastModified()) {
            return 0;
        } else {
            return 1;
        }
    }
}
