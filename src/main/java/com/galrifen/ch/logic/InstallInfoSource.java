/*
 * Empty class implementing PublishTag; it declares no members of its own.
 */
package com.galrifen.ch.logic;

import com.galrifen.ch.publish.PublishTag;

public class InstallInfoSource implements PublishTag {
}
