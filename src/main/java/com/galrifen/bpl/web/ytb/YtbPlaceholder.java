/*
 * Empty class with no fields or methods; it only declares a type.
 */
package com.galrifen.bpl.web.ytb;

public class YtbPlaceholder {
}
