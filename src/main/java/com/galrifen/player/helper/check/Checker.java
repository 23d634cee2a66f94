/*
 * Contract for objects that serialize to JSON, where toJson may throw JSONException, and that can
 * be released.
 */
package com.galrifen.player.helper.check;

import org.json.JSONException;
import org.json.JSONObject;

public interface Checker {

    JSONObject toJson() throws JSONException;

    void destroy();

}
