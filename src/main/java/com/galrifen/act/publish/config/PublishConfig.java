/*
 * Holds activation settings as public fields: the host and three request paths read by
 * ActivationRequestFactory, boolean switches that start true, and a key prefix that starts as an
 * empty string.
 */
package com.galrifen.act.publish.config;

/**
 * Activation配置
 */
public class PublishConfig {

    public ConfigSource<?> source;

    public ConfigExtras<?> extras;

    public boolean debugEnabled = true;

    public boolean cacheEnabled = true;

    public String keyPrefix = "";

    public boolean retryEnabled = true;

    public boolean secure = true;

    public boolean autoRetry = true;

    public boolean reportEnabled = true;

    public String baseUrl;

    public String didUrl;

    public String secondaryDidUrl;

    public String signinUrl;

    public PublishConfig(Builder builder) {
    }

    public static class Builder {
    }
}
