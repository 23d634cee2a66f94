/*
 * Global mutable holder for a single UrlResolver, shared through one static field.
 */
package com.galrifen.dl.model;

import com.galrifen.dl.publish.UrlResolver;

public final class PublishServiceHolder {
   public static UrlResolver publishService;
}
