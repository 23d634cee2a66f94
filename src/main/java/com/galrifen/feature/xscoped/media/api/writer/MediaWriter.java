/*
 * insertMedia takes a file path, new name, directory and isCopy flag and resumes with a Uri,
 * reporting progress through two Longs; pickMedia takes a FragmentActivity and MediaStoreData and
 * resumes with a String.
 */
package com.galrifen.feature.xscoped.media.api.writer;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.galrifen.feature.xscoped.publish.MediaStoreData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface MediaWriter {

    /**
     * @param onProgressListener 更新进度
     */
    Object insertMedia(String filePath, String newName, String imageDir, boolean isCopy, Function2<? super Long, ? super Long, Unit> onProgressListener, Continuation<? super Uri> continuation);


    Object pickMedia(FragmentActivity context, MediaStoreData intent, String imageDir, Continuation<? super String> continuation);

}
