package com.galrifen.act.publish.config;

/**
 * 配置源
 */
public interface ConfigSource<T> {
}
