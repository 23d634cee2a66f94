package com.galrifen.act.publish.config;

/**
 * 配置扩展
 */
public interface ConfigExtras<T> {
}
