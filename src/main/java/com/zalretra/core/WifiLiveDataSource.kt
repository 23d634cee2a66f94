package com.zalretra.core

import com.elvino.common.SafeMutableLiveData
import com.zalretra.AndroidQState
import com.zalretra.core.model.WifiConnectInfo

/**
 * The connection LiveData WifiController publishes.
 */
interface WifiLiveDataSource {
    fun getAndroidQStateLiveData(): SafeMutableLiveData<AndroidQState>
    fun getConnectInfoLiveData(): SafeMutableLiveData<WifiConnectInfo>
}

class WifiLiveDataImpl : WifiLiveDataSource {
    override fun getAndroidQStateLiveData() = WifiConnectHelper.androidQStateLiveData
    override fun getConnectInfoLiveData() = WifiConnectHelper.connectInfoLiveData
}
