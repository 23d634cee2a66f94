/*
 * Empty class; it declares no fields, methods or constructors of its own.
 */
package com.galrifen.pl.audio;

public class AudioHolder {

}
