package com.galrifen.feature.base.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** For tests: the statistics registry entry, keeping each event the program builds as "name {key=value, ...}". */
public class RecordedEvents implements RequestBuilderFactory {
  public final List<String> events = Collections.synchronizedList(new ArrayList<>());

  @Override
  public RequestBuilder newBuilder(String name) {
    Map<String, String> params = new TreeMap<>();
    return new RequestBuilder() {
      @Override public void build() { events.add(name + " " + params); }
      @Override public RequestBuilder put(String key, String val) { params.put(key, val); return this; }
      @Override public RequestBuilder putAll(Map<String, String> fields) { if (fields != null) params.putAll(fields); return this; }
      @Override public void setMode(int mode) { }
    };
  }
}
