/*
 * Abstract base class for install info; it adds no members to InstallInfo.
 */
package com.galrifen.ch.logic.info;

public abstract class AbstractInstallInfo implements InstallInfo {
}
