/*
 * Entry that can build an Intent for an activity, launch itself from one, and supply a display
 * title.
 */
package com.galrifen.player.opensource;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Serializable, so implementations can be stored in a Bundle or Intent extra; createIntent may
 * return null.
 */
public interface OpenSourceItem extends Serializable {
    @Nullable
    Intent createIntent(@NonNull Activity activity);

    void launch(@NonNull Activity activity);

    String getTitle();
}
