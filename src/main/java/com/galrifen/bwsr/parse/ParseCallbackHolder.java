/*
 * Mutable holder for one ParseDialogCallback, which stays null until set.
 */
package com.galrifen.bwsr.parse;

/**
 * desc: ParseDialogCallback的持有者
 */
public final class ParseCallbackHolder {

    public ParseDialogCallback callback;
}
