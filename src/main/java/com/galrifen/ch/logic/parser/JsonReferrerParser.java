/*
 * Parses a referrer holding a JSON object into params and serves the pub and subpub keys as
 * channel and sub-channel. The text is URL-decoded first unless it already starts with { and ends
 * with }. The install code is the fixed value 60001.
 */
package com.galrifen.ch.logic.parser;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import java.util.HashMap;

public class JsonReferrerParser extends ReferrerParser {
    public JsonReferrerParser(String referrer) {
        super(referrer);
    }

    @Override
    public String getChannel() {

        return getParam("pub");
    }

    @Override
    public int getInstallCode() {
        return 60001;
    }

    @Override
    public String getSubChannel() {
        return getParam("subpub");
    }

    @Override
    public void parse() {
        if (!TextUtils.isEmpty(referrer)) {
            // The decoded form replaces the stored referrer
            if (!referrer.startsWith("{") || !referrer.endsWith("}")) {
                referrer = b.urlDecode(referrer);
            }
            params = b.jsonToMap(referrer, true, new HashMap<>());
        }
    }
}
