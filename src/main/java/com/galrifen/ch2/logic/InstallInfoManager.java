/*
 * Holds install info taken from extra data in the APK signing block and wraps it in a
 * JsonReferrerParser. The constructor restores the last saved copy. setListener then rereads the
 * APK, saves the text, replaces the parser when the text differs and notifies the listener.
 * getInstallInfo returns null until some data has been found.
 */
package com.galrifen.ch2.logic;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.c;
import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import com.galrifen.base.log.VLog;
import com.galrifen.ch.host.WalleHost;
import com.galrifen.ch.logic.info.AbstractInstallInfo;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.logic.parser.JsonReferrerParser;
import com.galrifen.ch.publish.InstallListener;

import java.io.File;

public class InstallInfoManager implements WalleHost {
    public AbstractInstallInfo current;
    public InstallListener listener;

    public InstallInfoManager() {
        // Restores data saved by an earlier loadFromFile, so getInstallInfo has a value before any
        // listener is set.
        String str = c.getInstallReferrerString("key_v2_intact_info", "");
        if (!TextUtils.isEmpty(str)) {
            parseInfo(str);
        }
    }

    @Override
    public void setListener(InstallListener listener) {
        this.listener = listener;
        loadFromFile();
    }

    public final void loadFromFile() {
        String filePath = b.getApkPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        String extraInfo = b.readSigningBlockInfo(file);
        if (TextUtils.isEmpty(extraInfo)) {
            return;
        }
        c.putInstallReferrerString("key_v2_intact_info", extraInfo);
        VLog.warnTagged("Walle", " Save V2 extraInfo = " + extraInfo);
        parseInfo(extraInfo);
        // current is non-null here because extraInfo was non-empty; the listener is told even when
        // parseInfo kept the existing parser.
        if (listener != null) {
            listener.onInstallInfo(current);
        }
    }

    @Override
    public InstallInfo getInstallInfo() {
        return current;
    }

    public final void parseInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // The case-insensitive comparison uses getReferrer, which returns the decoded text once
        // the parser has run, so an encoded copy of the same data still creates a new parser.
        if (current != null && data.equalsIgnoreCase(current.getReferrer())) {
            return;
        }
        current = new JsonReferrerParser(data);
    }
}
