/*
 * Holds one mutable static boolean, false until some code sets it.
 */
package com.galrifen.pl.ui.publish;

public final class PublishFlags {
    public static boolean isPublishEnabled;
}
