package com.galrifen.nw

import com.galrifen.nw.publish.RequestConfig

/** The registry's RequestConfig service: AppJoint builds services with newInstance, which the NetworkParams object can't give, so this hands each call to it. */
class NetworkParamsService : RequestConfig by NetworkParams
