/*
 * Serializable wrapper around a map of extra string ad parameters.
 */
package com.galrifen.ad.mediator.publish;

import java.io.Serializable;
import java.util.HashMap;

public class AdExtras implements Serializable {
    public HashMap<String, String> values;
}
