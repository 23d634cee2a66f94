package com.galrifen.player.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * The share sheet: an ACTION_SEND of the builder's type, text and stream in the system chooser under its title, limited
 * to sharePackage's targets when one is named.
 */
public final class ShareDialog {
    private final ShareBuilder builder;

    private ShareDialog(ShareBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(builder.mimeType) ? "*/*" : builder.mimeType);
        if (builder.text != null) intent.putExtra(Intent.EXTRA_TEXT, builder.text);
        if (builder.uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, builder.uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!TextUtils.isEmpty(builder.sharePackage)) intent.setPackage(builder.sharePackage);
        try {
            builder.activity.startActivity(Intent.createChooser(intent, builder.title));
        } catch (ActivityNotFoundException e) {
            Log.w("Share", "no app takes the share", e);
        }
    }

    public static final class ShareBuilder {
        private final Activity activity;
        public String title;
        public String mimeType;
        public String text;
        public Uri uri;
        public String sharePackage;

        public ShareBuilder(Activity activity) {
            this.activity = activity;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setData(Uri uri) {
            this.uri = uri;
        }

        public ShareDialog build() {
            return new ShareDialog(this);
        }
    }
}
