/*
 * Parses a referrer made of backtick-separated key=value pairs and serves the pub and subpub keys
 * as channel and sub-channel. Before splitting, the text is URL-decoded when needed and an NMTP:
 * prefix is removed. Parsing runs lazily through ReferrerParser.getParam, and the install code is
 * the fixed value 60000.
 */
package com.galrifen.ch.logic.parser;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.sharedpreferences.io.b;
import java.util.HashMap;

public class BacktickReferrerParser extends ReferrerParser {
    public BacktickReferrerParser(String referrer) {
        super(referrer);
    }

    @Override
    public String getChannel() {
        return getParam("pub");
    }

    @Override
    public int getInstallCode() {
        return 60000;
    }

    @Override
    public String getSubChannel() {
        return getParam("subpub");
    }

    @Override
    public void parse() {
        if (!TextUtils.isEmpty(referrer)) {
            String decoded = referrer;
            if (b.isUrlEncoded(decoded)) {
                decoded = b.urlDecode(referrer);
            }
            String prefix = "NMTP:";
            // String.replace removes every occurrence of the prefix, not only the leading one.
            if (decoded.startsWith(prefix)) {
                decoded = decoded.replace(prefix, "");
            }
            params = b.splitToMap(decoded, '`', '=', true, new HashMap<>());
        }
    }
}
