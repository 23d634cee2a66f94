/*
 * Fetches an invite list and turns growth in its size into coins. refreshData calls the service in
 * a coroutine through doWithRetry, then stores the server's time and the local elapsed-realtime of
 * that success. The previous invite count is read from CoinManager and is also saved under
 * invite_count.
 */
package com.galrifen.player.coins.net

import android.os.SystemClock
import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ApiServer {

    /**
     * Built on first access, so the base URL is whatever the coins center reports at that moment.
     */
    private val apiService by lazy {
        RetrofitClient(CoinsUtils.getCoinsCenter().pageUrl).create(
            InviteApi::class.java)
    }

    var lastRefreshTime: Long? = null

    var serverTime = System.currentTimeMillis()

    /**
     * Runs [func] on the IO dispatcher, retrying up to [retryCount] times with [interval] ms
     * between attempts while it fails or returns null.
     */
    suspend fun <T : Any?, K> doWithRetry(
        param: T,
        retryCount: Int,
        interval: Long,
        func: suspend (T) -> K?
    ): K? {
        return if (retryCount > 0) {
            try {
                val result = withContext(Dispatchers.IO) {
                    func(param)
                }
                if (result != null) {
                    return result
                }
            } catch (ignored: Throwable) {
            }

            // Reached after a null result or a swallowed exception; the last failed attempt also
            // waits here before the zero-count call returns null.
            delay(interval)
            doWithRetry(param, retryCount - 1, interval, func)
        } else {
            null
        }
    }

    fun refreshData() {
        GlobalScope.launch {
            // With three attempts 2000 ms apart, a full failure returns null after about 6 seconds
            // and changes no state.
            val response = doWithRetry(apiService, 3, 2000) {
                it.fetchInviteList(0)
            }
            response?.let {
                serverTime = it.serverTime
                lastRefreshTime = SystemClock.elapsedRealtime()
                // A missing list counts as zero; a count below the stored one updates nothing.
                val inviteCount = response.data?.size ?: 0
                val lastCount = CoinManager.inviteCount
                // Reward 1000 coins for every newly accepted invite
                if (inviteCount > lastCount) {
                    CoinManager.inviteCount = inviteCount
                    SpUtils.saveToSp("invite_count", inviteCount)
                    // For example, a stored count of 2 and a new count of 5 add 3000 coins to the
                    // balance.
                    CoinManager.setCoins((inviteCount - lastCount) * 1000 + CoinManager.coinsCount)
                }
            }
        }
    }
}
