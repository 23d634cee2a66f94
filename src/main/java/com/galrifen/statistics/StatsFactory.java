/*
 * Supplies a new StatEvent, as the RequestBuilder, on every newBuilder call for the given event
 * name.
 */
package com.galrifen.statistics;

import com.galrifen.feature.base.host.RequestBuilder;
import com.galrifen.feature.base.host.RequestBuilderFactory;
import com.galrifen.statistics.inside.StatEvent;

public class StatsFactory implements RequestBuilderFactory {

    @Override
    public RequestBuilder newBuilder(String eventName) {
        return new StatEvent(eventName);
    }
}
