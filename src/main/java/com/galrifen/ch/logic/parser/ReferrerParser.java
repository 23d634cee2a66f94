/*
 * Base class for referrer parsers: it holds the raw referrer and a params map that subclasses fill
 * in parse(). getParam triggers parse() on first use, and each subclass maps parameter keys to
 * channel and sub-channel.
 */
package com.galrifen.ch.logic.parser;

import android.text.TextUtils;

import com.galrifen.ch.logic.info.AbstractInstallInfo;

import java.util.Map;

public abstract class ReferrerParser extends AbstractInstallInfo {

    public Map<String, String> params;

    public String referrer;


    public ReferrerParser(String referrer) {
        this.referrer = referrer;
    }

    public abstract void parse();

    public String getParam(String key) {
        // A null or empty map triggers parse on every call, so a referrer that yields no pairs is
        // parsed again each time.
        if (params == null || params.isEmpty()) {
            // Parse lazily
            parse();
        }

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (params == null) {
            return null;
        }
        return params.get(key);
    }

    @Override
    public String getReferrer() {
        return referrer;
    }
}
