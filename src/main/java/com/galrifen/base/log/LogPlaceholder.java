/*
 * Empty class with no fields or methods; it only declares a type.
 */
package com.galrifen.base.log;

public class LogPlaceholder {
}
