/*
 * Splits an ampersand-separated referrer into params and serves utm_source and utm_campaign as
 * channel and sub-channel. The install code is supplied by the caller rather than fixed. When the
 * raw referrer contains the word youtubeads, that word is stored under its own key so it can stand
 * in as the channel.
 */
package com.galrifen.ch.logic.parser;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;

import java.util.HashMap;

public class UtmReferrerParser extends ReferrerParser {

    public int code;

    public UtmReferrerParser(int code, String referrer) {
        super(referrer);
        this.code = code;
    }

    @Override
    public String getChannel() {
        String source = getParam("utm_source");
        // Falls back only when utm_source is missing or empty; for example, a referrer with no
        // utm_source that contains youtubeads yields the channel youtubeads.
        return TextUtils.isEmpty(source) ? getParam("youtubeads") : source;
    }

    @Override
    public int getInstallCode() {
        return code;
    }

    @Override
    public String getSubChannel() {
        return getParam("utm_campaign");
    }

    @Override
    public void parse() {
        if (!TextUtils.isEmpty(referrer)) {
            String decoded = referrer;
            if (b.isUrlEncoded(decoded)) {
                decoded = b.urlDecode(referrer);
            }
            params = b.splitToMap(decoded, '&', '=', true, new HashMap<>());
            String source = "";
            // The check runs on the raw referrer, not the decoded text.
            if (referrer.contains("youtubeads")) {
                source = "youtubeads";
            }
            if (!TextUtils.isEmpty(source)) {
                // Guards against a null result from b.splitToMap before the extra entry is added.
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put("youtubeads", source);
            }
        }
    }
}
