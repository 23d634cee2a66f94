/*
 * Makes a RequestBuilder for a given url.
 */
package com.galrifen.feature.base.host;

public interface RequestBuilderFactory {
	RequestBuilder newBuilder(String url);

}
