/*
 * Holds two static lookup tables keyed by libtorrent's integer priority levels, filled once in the
 * static block. toFilePriority converts a libtorrent priority into a BtFile priority through the
 * second table.
 */
package com.galrifen.dl.bt;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.galrifen.dl.publish.BtFile;

/**
 * utility class maps the file priorities between libtorrent & file module
 */
public class FilePriorityMapper {

    /**
     * Only levels 0, 4 and 7 have entries, mapping to IGNORE, DEFAULT and TOP_PRIORITY.
     */
    public static final SparseArray<org.libtorrent4j.Priority> libtorrentPriorities = new SparseArray<>();
    public static final SparseArray<BtFile.Priority> filePriorities;

    static {
        libtorrentPriorities.put(0, org.libtorrent4j.Priority.IGNORE);
        libtorrentPriorities.put(4, org.libtorrent4j.Priority.DEFAULT);
        libtorrentPriorities.put(7, org.libtorrent4j.Priority.TOP_PRIORITY);

        // libtorrent => BtFile
        filePriorities = new SparseArray<>();
        // Levels 1 through 6 all collapse to DEFAULT, so only 0 and 7 keep a distinct meaning.
        filePriorities.put(0, BtFile.Priority.IGNORE);
        filePriorities.put(1, BtFile.Priority.DEFAULT);
        filePriorities.put(2, BtFile.Priority.DEFAULT);
        filePriorities.put(3, BtFile.Priority.DEFAULT);
        filePriorities.put(4, BtFile.Priority.DEFAULT);
        filePriorities.put(5, BtFile.Priority.DEFAULT);
        filePriorities.put(6, BtFile.Priority.DEFAULT);
        filePriorities.put(7, BtFile.Priority.HIGH);
    }

    public static BtFile.Priority toFilePriority(@NonNull org.libtorrent4j.Priority value) {
        // swig() yields the native integer level. Any level without an entry returns null here and
        // falls back to DEFAULT.
        BtFile.Priority filePriority = filePriorities.get(value.swig());
        return filePriority == null ? BtFile.Priority.DEFAULT : filePriority;
    }
}
