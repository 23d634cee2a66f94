/*
 * One step run as a Kotlin suspend function returning Unit.
 */
package com.galrifen.bwsr.parse;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ParseStep {

    Object execute(Continuation<? super Unit> continuation);
}
