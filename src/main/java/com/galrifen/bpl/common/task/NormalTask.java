/*
 * Base type for runnables posted through NormalTaskRunner.
 */
package com.galrifen.bpl.common.task;

public abstract class NormalTask implements Runnable {
}
