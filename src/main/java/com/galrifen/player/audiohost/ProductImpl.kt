/*
 * Builds the list of products that can be bought with coins, and runs the dialogs that redeem one.
 * The list holds two fixed function products plus one product per VIP skin read from the database.
 * After the list is built, each product is marked as redeemed or not, and function products get a
 * countdown text. Redeemed ids are kept in the "redeem_product" preference list, and their expiry
 * is kept in RedeemManager. "popup_play" and "transform" also count as active while "vip" is
 * active.
 */
package com.galrifen.player.audiohost

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.coins.bean.Product
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.task.TaskController
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.manager.RedeemManager
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.player.turntable.dialog.RedeemConfirmDialog
import com.galrifen.player.turntable.dialog.TurntableLoadingDialog
import com.galrifen.player.turntable.dialog.TurntableStatusDialog
import kotlin.math.ceil
import kotlin.math.roundToInt

import kotlinx.coroutines.delay
class ProductImpl : TaskController {

    override suspend fun fetchTasks(ctx: Context): List<Product> {
        val des_vip = ctx.getString(R.string.product_vip)
        val des_transform = ctx.getString(R.string.fun_convert)
        val list = mutableListOf<Product>()
        val vip = Product(
            "vip",
            R.drawable.ic_product_vip,
            des_vip,
            5000,
            true
        ).apply {
            // Here localPath holds display text: the free-trial string with 7. If the product is
            // already redeemed, updateProductStates replaces it with the remaining days.
            localPath = ctx.getString(R.string.free_trail, 7)
        }
        val newTransform = Product(
            "transform",
            R.drawable.ic_product_transform,
            des_transform,
            500,
            true
        ).apply {
            // DIY 转换
            localPath = ctx.getString(R.string.free_trail, 1)
        }
        list.add(vip)
        list.add(newTransform)
        list.addAll(
            (DatabaseManager.getInstance().skinDao.getVipSkins().also { c.d1(it) }.mapIndexed { index, it ->
                Product(it.realName, 0, it.displayName, it.price,false,it.remoteSourceUrl,it.remoteSourceMd5,it.smallPreviewUrl).apply {
                    // Example: price 2000 at index 0 gives 64000 - 0 - (10..99), which is
                    // 63901..63990. Any result below 50000 is replaced by a random value in
                    // [40000, 50000).
                    var temp = it.price * 32 - 1000 * index - randomInt(10, 100) // 提价
                    if(temp < 50000) {
                        temp = randomInt(40000, 50000)
                    }
                    // Example: price 300 at index 2 gives 750 - 200 = 550. That is below 1000, so
                    // it becomes a random value in [500, 1000).
                    var skinTemp = (it.price * 2.5).toInt() - (index * 100) // 转化
                    if (skinTemp < 1000) {
                        skinTemp = randomInt(500, 1000);
                    }
                    val appEnterCount = AudioPreferences.getInt2("enter_app_count", 0)
                    // Example: temp 63950, app-enter count 3 and 62 coins give 3 + 2.0 = 5, so the
                    // value is 63950 + 5 * skinTemp. It is rounded and stored as text in
                    // localPath.
                    val change = temp.toDouble() + (appEnterCount + (CoinManager.coinsCount / 31.0)) * skinTemp;
                    localPath = change.roundToInt().toString();
                }
            })
        )
        // 刷新一次
        updateProductStates(ctx,list)
        return list
    }

    override fun showTask(product: Product, fm: FragmentManager, onRedeem: (Boolean) -> Unit) {
        // A balance exactly equal to the price goes on to the confirm dialog.
        if (CoinManager.coinsCount < product.price) {
            TurntableStatusDialog().showCreditsNoEnough(fm, NoCoinsCallback(onRedeem))
        } else {
            RedeemConfirmDialog(product.price).show(fm, RedeemCallback(onRedeem))
        }
    }

    override suspend fun claimTask(task: Product, fm: FragmentManager, onDone: () -> Unit) {
        val start = System.currentTimeMillis()
        val loading = TurntableLoadingDialog()
        loading.show(fm, NoOpCallback)
        // Delta is measured right after show(), so it is almost always under 1500 ms. The delay
        // then tops the loading dialog up to about 1.5 s in total.
        val delta = System.currentTimeMillis() - start
        if (delta < 1500L) {
            val end = start + 1500L
            val waitTime = end - System.currentTimeMillis()
            delay(waitTime);
        }
        loading.cancelLoading()
        val result = TurntableStatusDialog()
        result.showRedeemSuc(fm, task.id, RedeemResultHandler(onDone, task))
    }

    fun getExpireTime(id: String): Long {
        // For "popup_play" and "transform", the later of their own expiry and the "vip" expiry
        // counts.
        return when (id) {
            "popup_play", "transform" -> maxOf(RedeemManager.getExpireTime(id), RedeemManager.getExpireTime("vip"))
            else -> RedeemManager.getExpireTime(id)
        }
    }

    // Random value in [start, end)
    fun randomInt(start: Int, end: Int): Int {
        // Math.random() is in [0, 1), so after truncation the result lies in [start, end) when
        // start < end.
        return (Math.random() * (end - start) + start).toInt()
    }

    fun updateProductStates(ctx:Context,items: List<Product>) {
        // This copy is loaded once and edited as expired ids are removed. The check below re-reads
        // the stored list for each item.
        val redeemProducts: ArrayList<String> = AudioPreferences.getSerializableList("redeem_product") ?: ArrayList()
        items.forEach {
            it.isSelected = AudioPreferences.getSerializableList<String>("redeem_product")?.let { value ->
                when (it.id) {
                    "popup_play", "transform" -> value.contains(it.id).or(
                        value.contains(
                            "vip"
                        ))
                    else -> value.contains(it.id)
                }
            } == true

            // Only function products run the countdown. A redeemed skin stays selected with no
            // expiry check.
            if (it.isFunction && it.isSelected) {
                if (isCountdownActive(it.id)) {
                    // 有效期中
                    val leftTime = getExpireTime(it.id) - System.currentTimeMillis()
                    // Rounded up: 1.2 days left shows as 2.
                    val leftDay = ceil(leftTime * 1.0 / (24 * 3600 * 1000)).toInt()
                    val desc = ctx.getString(R.string.remain_day, leftDay)
                    it.localPath = desc
                } else {
                    // 失效
                    it.isSelected = false
                    // The trimmed list is written back at once, each time an expired item is
                    // found.
                    redeemProducts.remove(it.id); // 从redeem记录缓存中移除失效的
                    AudioPreferences.putSerializableList("redeem_product", redeemProducts);
                }
            }

            // An active subscription marks every item selected, even one just found expired.
            if (BillingManager.instance.hasSubscription()) {
                it.isSelected = true
            }
        }
    }

    /**
     * This uses the same grouping as getExpireTime, so vip status also unlocks "popup_play" and
     * "transform".
     */
    fun isCountdownActive(id: String): Boolean {
        return when (id) {
            "popup_play", "transform" -> RedeemManager.isActive(id) || RedeemManager.isActive("vip")
            else -> RedeemManager.isActive(id)
        }
    }

    private class NoCoinsCallback(
        private val onRedeem: (Boolean) -> Unit
    ) : () -> Unit {
        override fun invoke() {
            onRedeem(false)
        }
    }

    private class RedeemCallback(
        private val onRedeem: (Boolean) -> Unit
    ) : () -> Unit {
        override fun invoke() {
            onRedeem(true)
        }
    }

    private object NoOpCallback : () -> Unit {
        override fun invoke() {
        }
    }

    private class RedeemResultHandler(
        private val onComplete: () -> Unit,
        private val product: Product
    ) : (Boolean) -> Unit {
        override fun invoke(changeSkin: Boolean) {
            onComplete()
            val list = AudioPreferences.getSerializableList<String>("redeem_product") ?: ArrayList()
            list.add(product.id)
            AudioPreferences.putSerializableList("redeem_product", list)
            // Only these three ids get expiry days; skins are recorded with no expiry.
            when (product.id) {
                "popup_play" -> {
                    RedeemManager.addExpireDays(product.id, 1)
                }
                "transform" -> {
                    RedeemManager.addExpireDays(product.id, 1)
                }
                "vip" -> {
                    RedeemManager.addExpireDays(product.id, 7)
                }
            }
            // A skin is applied right away only when the success dialog reports changeSkin as
            // true.
            if (!product.isFunction && changeSkin) {
                // 立即使用
                SkinManager.getInstance().changeSkin(product.id, from = "redeem");
            }
        }
    }
}
