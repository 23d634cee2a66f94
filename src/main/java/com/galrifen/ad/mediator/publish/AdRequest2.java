/*
 * Pairs an ad unit id with request parameters kept sorted by key.
 */
package com.galrifen.ad.mediator.publish;

import java.util.Map;
import java.util.TreeMap;

public class AdRequest2 {
    public String unitId;
    public Map<String, String> params = new TreeMap<>();
}
