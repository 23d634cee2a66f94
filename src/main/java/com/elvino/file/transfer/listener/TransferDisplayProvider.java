/*
 * Supplies what is shown for one entry: title and subtitle text, version, visibility and enabled
 * flags, package name, icon and badge drawables loaded from a URL at a given size, and label and
 * extra handling.
 */
package com.elvino.file.transfer.listener;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Map;

public interface TransferDisplayProvider {
    String getTitle();
    String getSubtitle();
    int getVersion();
    boolean isVisible();
    boolean isEnabled();
    String getPackageName();
    Drawable loadIcon(Context context, String url, int sizeDp, int sizePx);
    Drawable loadBadge(Context context, String url, int sizeDp, int sizePx);
    String resolveLabel(String str);
    void applyExtras(String str, Map<String, String> map);
}
