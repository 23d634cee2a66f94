package com.galrifen.md.pendrive;

import androidx.documentfile.provider.DocumentFile;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Document-tree access to an attached pen drive, with read and write checks per document.
 */
public interface PendriveStorage {

    interface Callback {
        void onFileChanged(DocumentFile documentFile);

        /**
         * Delivers a whole listing at once, unlike onFileChanged, which reports one document.
         */
        void onFilesLoaded(List<? extends DocumentFile> list);
    }

    void addListener(Callback callback);

    /** Goes back to a folder of the path opened so far; false when it is not on the path. */
    boolean backTo(DocumentFile documentFile);

    /** Opens a subfolder of the current folder; false when it is not a child of it. */
    boolean enterFolder(DocumentFile documentFile);

    /** The folder shown now (the last one opened). */
    DocumentFile getCurrentFolder();

    /** The drive's top folder. */
    DocumentFile getRootFolder();

    /** Goes up one folder; false when already at the top folder. */
    boolean back();

    void setOnMountListener(Function1<? super DocumentFile, Unit> listener);
}
