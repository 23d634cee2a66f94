/*
 * Contract for any type that reports a numeric install code.
 */
package com.galrifen.ch.logic.info;

public interface InstallCodeProvider {
    int getInstallCode();
}
