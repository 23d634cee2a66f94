package com.galrifen.library.encrypt;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.galrifen.base.utils.CommonUtils;
import com.galrifen.library.encrypt.decryption.DataSourceUtils;

import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads the EncryptIndex of a file path or content uri; null when the file carries none.
 */
public class EncryptIndexHelper {

    // The flag is passed as false by every caller and does not change the read.
    public static EncryptIndex getEncryptIndex(String path, boolean flag, Context context) {
        if (DataSourceUtils.isContentUri(path)) {
            AssetFileDescriptor descriptor = DataSourceUtils.openAssetDescriptor(path, context);
            if (descriptor == null) {
                return null;
            }
            InputStream stream = null;
            try {
                stream = descriptor.createInputStream();
                return DataSourceUtils.parseIndexFromStream(stream);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                CommonUtils.closeQuietly(stream);
                DataSourceUtils.closeQuietly(descriptor);
            }
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            return DataSourceUtils.parseIndexFromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CommonUtils.closeQuietly(file);
        }
    }
}
