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

    boolean canRead(DocumentFile documentFile);

    boolean canWrite(DocumentFile documentFile);

    DocumentFile getCurrentFolder();

    DocumentFile getRootDocument();

    boolean isConnected();

    void setOnMountListener(Function1<? super DocumentFile, Unit> listener);
}
