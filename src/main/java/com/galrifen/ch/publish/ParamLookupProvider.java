/*
 * Supplies a list of ParamLookup instances.
 */
package com.galrifen.ch.publish;

import java.util.List;

public interface ParamLookupProvider {
    List<ParamLookup> get();
}
