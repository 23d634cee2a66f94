/*
 * Carries the four attribution fields pub, subpub, clickid and deepid, and converts them to and
 * from two text forms. parseV1 and toV1String use the backtick form `key=value` joined by
 * backticks, which is read by BacktickReferrerParser. parseV2 and toV2String use a JSON object,
 * which is read by JsonReferrerParser. setData merges new values into an existing instance without
 * clearing fields it is not given. getByKey gives string-keyed access to the same four fields.
 */
package com.galrifen.ch.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galrifen.ch.logic.parser.JsonReferrerParser;
import com.galrifen.ch.logic.parser.BacktickReferrerParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallEntity implements Serializable {
    private static final long serialVersionUID = -2622816596196686670L;
    /**
     * The Gson names match the map keys used by getByKey, toV1String and toV2String, so all forms
     * share one key set.
     */
    @SerializedName("clickid")
    private String clickid;
    @SerializedName("deepid")
    private String deepid;
    @SerializedName("pub")
    private String pub;
    @SerializedName("subpub")
    private String subpub;

    public InstallEntity(String pub, String subpub, String clickid, String deepid) {
        this.pub = pub;
        this.subpub = subpub;
        this.clickid = clickid;
        this.deepid = deepid;
    }

    /**
     * pub comes from the parser's channel, not from a "pub" parameter; the other three fields are
     * read as named parameters.
     */
    public static InstallEntity parseV1(String referrer) {
        BacktickReferrerParser backtickReferrerParser = new BacktickReferrerParser(referrer);
        InstallEntity installEntity = new InstallEntity(backtickReferrerParser.getChannel(), backtickReferrerParser.getParam("subpub"), backtickReferrerParser.getParam("clickid"), backtickReferrerParser.getParam("deepid"));
        if (TextUtils.isEmpty(backtickReferrerParser.getChannel())) {
        }
        return installEntity;
    }

    /**
     * Same mapping as parseV1, but the input is read as JSON: the channel becomes pub and subpub,
     * clickid and deepid are parameter lookups.
     */
    public static InstallEntity parseV2(String referrer) {
        JsonReferrerParser jsonReferrerParser = new JsonReferrerParser(referrer);
        InstallEntity installEntity = new InstallEntity(jsonReferrerParser.getChannel(), jsonReferrerParser.getParam("subpub"), jsonReferrerParser.getParam("clickid"), jsonReferrerParser.getParam("deepid"));
        if (TextUtils.isEmpty(jsonReferrerParser.getChannel())) {
        }
        return installEntity;
    }

    /**
     * Unknown keys give "" rather than null, while a known key whose field was never set gives
     * null. Callers should therefore not treat "" as proof that the key exists.
     */
    public String getByKey(String key) {
        if ("pub".equals(key)) {
            return this.pub;
        }
        if ("subpub".equals(key)) {
            return this.subpub;
        }
        if ("clickid".equals(key)) {
            return this.clickid;
        }
        if ("deepid".equals(key)) {
            return this.deepid;
        }
        return "";
    }

    public String getClickid() {
        return this.clickid;
    }

    public String getDeepid() {
        return this.deepid;
    }

    public String getPub() {
        return this.pub;
    }

    public String getSubpub() {
        return this.subpub;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }

    /**
     * Each argument overwrites its field only when non-empty, so null or "" keeps the current
     * value. For example, setData(null, "s2", "", "d2") changes only subpub and deepid.
     */
    public void setData(String pub, String subpub, String clickid, String deepid) {
        if (!TextUtils.isEmpty(pub)) {
            setPub(pub);
        }
        if (!TextUtils.isEmpty(subpub)) {
            setSubpub(subpub);
        }
        if (!TextUtils.isEmpty(clickid)) {
            setClickid(clickid);
        }
        if (!TextUtils.isEmpty(deepid)) {
            setDeepid(deepid);
        }
    }

    public void setDeepid(String deepid) {
        this.deepid = deepid;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public void setSubpub(String subpub) {
        this.subpub = subpub;
    }

    /**
     * Iteration follows HashMap order, which is unspecified, so the pairs may appear in any order.
     * Only entries whose value is non-empty are written.
     */
    public String toV1String() {
        HashMap hashMap = new HashMap();
        hashMap.put("pub", getPub());
        hashMap.put("subpub", getSubpub());
        hashMap.put("clickid", getClickid());
        hashMap.put("deepid", getDeepid());
        if (!hashMap.isEmpty()) {
            StringBuilder sb = null;
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())
                        && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    // sb stays null until the first kept pair, so a backtick goes only between
                    // pairs and never leads. With pub="a" and clickid="c" the result is
                    // "NMTP:pub=a`clickid=c", or the same two pairs in the other order.
                    if (sb == null) {
                        sb = new StringBuilder();
                    } else {
                        sb.append('`');
                    }
                    sb.append((String) entry.getKey());
                    sb.append('=');
                    sb.append((String) entry.getValue());
                }
            }
            // The prefix is inserted after the loop, so it appears once, at the front.
            if (sb != null && !TextUtils.isEmpty("NMTP:")) {
                sb.insert(0, "NMTP:");
            }
            // If every field is null or empty, sb is still null and the method falls through to
            // "".
            if (sb != null) {
                return sb.toString();
            }
        }
        return "";
    }

    /**
     * Builds a JSON object from only the non-empty fields. With all four empty, the result is "{}"
     * rather than "".
     */
    public String toV2String() {
        HashMap hashMap = new HashMap();
        hashMap.put("pub", getPub());
        hashMap.put("subpub", getSubpub());
        hashMap.put("clickid", getClickid());
        hashMap.put("deepid", getDeepid());
        String result;
        if (hashMap.isEmpty()) {
            result = "";
        } else {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                if (!TextUtils.isEmpty((CharSequence) entry.getKey())
                        && !TextUtils.isEmpty((CharSequence) entry.getValue())) {
                    // A JSONException is logged and that key is left out; the remaining keys are
                    // still added.
                    try {
                        jsonObject.putOpt((String) entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            result = jsonObject.toString();
        }
        return result;
    }
}
