/*
 * Empty class; it declares no fields, methods or constructors of its own.
 */
package com.galrifen.nw.utils;

public class UtilsHolder {
}
