package com.elvino.hotspot.controller

/**
 * API 25 (7.1): the base controller's calls; HotspotControllerApi26 builds on it.
 */
open class HotspotControllerApi25 : BaseHotspotController()
