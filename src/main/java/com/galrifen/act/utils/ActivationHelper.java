/*
 * Empty class; BinderFuture takes an instance in its constructor.
 */
package com.galrifen.act.utils;

public class ActivationHelper {
}
