/*
 * Declares an empty final class with no fields or methods.
 */
package com.galrifen.tl.translator;

public final class ChannelKt {
}
