/*
 * Holds process-wide life, coin and invite counts, each loaded from SpUtils and mirrored into a
 * LiveData pair of (life, coins). Every setter writes the field, saves it and posts the pair;
 * setCoins also pushes coins and invites into the invite provider. The object also supplies
 * turntable probabilities from remote config and a clock aligned to the server. First access runs
 * ApiServer.refreshData.
 */
package com.galrifen.player.coins.manager

import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.player.coins.net.ApiServer
import com.galrifen.player.coins.task.InviteInfoProvider
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.recg.RemoteConfig

object CoinManager {
    /**
     * 生命值 默认值为 10
     */
    var lifeCount = SpUtils.getFromSp("life_count", 10) as Int

    /**
     * 金币值
     */
    var coinsCount =
        SpUtils.getFromSp("coins_count", loadCoinsRecord()?.coin ?: 0) as Int

    /**
     * Falls back to the invite record's count; within this object it is only read, by setCoins.
     */
    var inviteCount =
        SpUtils.getFromSp("invite_count", loadCoinsRecord()?.invite ?: 0) as Int

    /**
     * Property initialisers run in order, so lifeCount and coinsCount are already loaded here.
     */
    private val coinsLiveData =
        MutableLiveData<Pair<Int, Int>>(Pair(lifeCount, coinsCount))

    /**
     * Eight turntable rewards; the probability list is matched to them by index.
     */
    val rewardSlots = listOf(500, 10, 100, 30, 200, 50, 300, 20)

    /**
     * Lazy, so remote config is read on the first getProbabilities call and the result is kept for
     * the life of the process.
     */
    private val probabilityList by lazy(ProbabilityConfigLoader)

    init {
        ApiServer.refreshData()
    }

    private object ProbabilityConfigLoader : Function0<List<Float>> {
        override fun invoke(): List<Float> {
            val cfg = RemoteConfig.instance.getSection("turntable", "probability").getString("probability_value", "")
            val list: List<Float> = cfg.split(",").mapNotNull { it.toFloatOrNull() }
            // Unparsable entries are dropped, so one bad value among eight leaves seven and
            // selects the default list. The default weights sum to 100, and slot 300 gets 0.
            return if (list.size == rewardSlots.size) list else listOf(
                1f, 10f, 17f, 31f, 1f, 30f, 0f, 10f
            )
        }
    }

    fun getProbabilities() = probabilityList

    /**
     * Elapsed time since the last refresh is added to serverTime, so changes to the device clock
     * do not move it. For example, with serverTime 1,000,000, base 50,000 and elapsedRealtime
     * 60,000, the result is 1,010,000. base must therefore be an elapsedRealtime reading.
     */
    fun getServerTime(): Long =
        if (CoinsUtils.getCoinsCenter().canGoBack()) {
            System.currentTimeMillis()
        } else {
            val base = ApiServer.lastRefreshTime
            if (base == null) {
                System.currentTimeMillis()
            } else {
                SystemClock.elapsedRealtime() - base + ApiServer.serverTime
            }
        }

    /**
     * count is not range-checked, so a negative count lowers the balance.
     */
    fun addCoins(count: Int, fromAction: String) {
        setCoins(coinsCount + count)
        CoinsUtils.reportCoinsAction(
            "object" to "coin_action",
            "act" to "get",
            "page" to fromAction
        )
    }

    fun addLife(count: Int, fromAction: String) {
        setLife(lifeCount + count)
        CoinsUtils.reportCoinsAction("object" to "vitality_action", "act" to "get", "page" to fromAction)
    }

    fun loadCoinsRecord(): InviteInfoProvider.DataInfo? {
        return (CoinsUtils.getCoinsCenter().inviteProvider?.getInviteInfo())
    }

    fun getCoinsLiveData(): LiveData<Pair<Int, Int>> {
        // A zero balance is re-read from the invite record and written back through setCoins.
        if (coinsCount == 0) {
            setCoins(loadCoinsRecord()?.coin ?: 0)
            postCoins()
        }

        return coinsLiveData
    }

    fun postCoins() {
        // postValue can be called from any thread; observers get the new pair later, on the main
        // thread.
        coinsLiveData.postValue(Pair(lifeCount, coinsCount))
    }

    fun setCoins(count: Int) {
        coinsCount = count
        SpUtils.saveToSp("coins_count", coinsCount)
        postCoins()
        // Keeps the invite record in step with the saved coin count; setLife does not touch it.
        CoinsUtils.getCoinsCenter().inviteProvider?.setInviteInfo(
            InviteInfoProvider.DataInfo(
                coinsCount,
                inviteCount
            )
        )
    }

    fun setLife(count: Int) {
        lifeCount = count
        SpUtils.saveToSp("life_count", lifeCount)
        postCoins()
    }
}
