/*
 * Read-only accessors for one target's link, md5, size, version strings, texts, package name,
 * TargetVersion bean and enabled, forced and silent flags.
 */
package com.galrifen.up.publish.option;

import com.galrifen.up.bean.TargetVersion;

public interface PublishOption {
    TargetVersion getBean();

    String getLink();

    boolean isEnabled();

    String getMd5();

    long getSize();

    boolean isForced();

    String getVersion();

    String getDescription();

    String getPackageName();

    String getTitle();

    String getVersionName();

    boolean isSilent();
}
