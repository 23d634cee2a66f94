package com.galrifen.nw.publish.config;

/**
 * Builder argument of PublishRequest; the fields are set on the request itself.
 */
public class PublishRequestBuilder {
}
