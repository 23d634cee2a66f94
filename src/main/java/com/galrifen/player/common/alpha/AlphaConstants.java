/*
 * Empty holder class with no constants or behaviour declared.
 */
package com.galrifen.player.common.alpha;

public class AlphaConstants {

}
