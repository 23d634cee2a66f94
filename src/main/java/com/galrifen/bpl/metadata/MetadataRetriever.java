/*
 * Reads a fixed list of metadata values for a path into a MetadataInfo using one of two
 * retrievers. Encrypted sources are opened with lengths from EncryptIndex plus a packed key. Each
 * name in MetadataKeys.KEYS is then queried and copied into its field, and the retriever is
 * destroyed in a finally block.
 */
package com.galrifen.bpl.metadata;

import android.content.Context;
import android.util.Log;

import com.galrifen.library.encrypt.EncryptIndex;

public class MetadataRetriever {
    public final static String TAG = "b";

    /**
     * Synchronized on the class, so concurrent calls run one at a time. Null or empty paths give
     * null; a failure while reading still returns the MetadataInfo, with unread fields left empty.
     */
    public synchronized static MetadataInfo retrieve(Context context, String uriPath, EncryptIndex encryptIndex) {
        if (uriPath == null || "".equals(uriPath)) {
            return null;
        }

        MetadataInfo metadataInfo = new MetadataInfo();
        com.google.android.exoplayer2.ext.a retriever;
        // Use the FFmpeg retriever when it can be loaded, else fall back to the default one
        try {
            // Loading by name lets this compile and run without the FFmpeg extension; any
            // exception, such as a missing class or constructor, selects the fallback.
            Class<?> retrieverClass = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.metadata.FFmpegMetadataRetriever");
            retriever = (com.google.android.exoplayer2.ext.a) retrieverClass.getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            retriever = new com.google.android.exoplayer2.ext.SystemMetadataRetriever();
        }
        try {
            if (encryptIndex != null ) {
                // Packs the low byte of key, type and version into bits 16-23, 8-15 and 0-7: key
                // 5, type 2, version 1 give 0x050201, which is 328193.
                long key = (encryptIndex.getKey()&0xFF) << 16 | (encryptIndex.getType()&0xFF) << 8 | (encryptIndex.getEncryptVersion()&0xFF);
                retriever.setDataSource(uriPath, encryptIndex.getEncryptVideoLen(), encryptIndex.getVideoLen(), encryptIndex.getAudioAddLen(), key);
            }else
                retriever.setDataSource(uriPath);
            for (int i = 0; i < MetadataKeys.KEYS.length; i++) {
                String key = MetadataKeys.KEYS[i];
                String keyValue;
                // A null value leaves the field at its empty default.
                if ((keyValue = retriever.extractMetadata(key))!= null){
                    switch (key){
                        case "mime_type":
                            metadataInfo.mimeType = keyValue;
                            break;
                        case "video_codec":
                            metadataInfo.videoCodec = keyValue;
                            break;
                        case "audio_codec":
                            metadataInfo.audioCodec = keyValue;
                            break;
                        case "duration":
                            metadataInfo.duration = keyValue;
                            break;
                        case "video_height":
                            metadataInfo.videoHeight = keyValue;
                            break;
                        case "video_width":
                            metadataInfo.videoWidth = keyValue;
                            break;
                        case "rotate":
                            metadataInfo.videoRotation = keyValue;
                            break;
                        case "filesize":
                            metadataInfo.fileSize = keyValue;
                            break;
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Log.e(TAG, "MetadataRetriever error="+ex.toString());
        }finally {
            retriever.destroy();
        }
        return metadataInfo;
    }
}
