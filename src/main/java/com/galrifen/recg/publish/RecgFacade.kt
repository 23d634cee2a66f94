package com.galrifen.recg.publish

typealias RecgFacade = com.galrifen.recg.RemoteConfig
