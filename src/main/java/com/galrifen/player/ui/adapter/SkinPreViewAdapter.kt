/*
 * Shows skin previews in a list with more than one view type. A Skin goes to type 1002 when
 * SkinFileHelper counts it as custom, and to 1001 otherwise; each type has its own registered
 * provider and layout. Both paths load one ImageView through Glide with shared options. Custom
 * skins load previewUrl. Normal skins load previewUrl when not local, or a remote-config URL when
 * local.
 */
package com.galrifen.player.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.imageload.glide.transform.RoundedCornersTransform
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.helper.SkinFileHelper
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

class SkinPreViewAdapter(skinList: List<Skin>) :
    MultipleItemRvAdapter<Skin, BaseViewHolder>(skinList) {

    /**
     * These options are built once and applied to every request, so both types share the
     * placeholder, the error drawable and a corner transform sized by dpToPx(6).
     */
    private val option: RequestOptions = RequestOptions()
        .placeholder(R.drawable.xh)
        .error(R.drawable.xh)
        .transform(RoundedCornersTransform(b.dpToPx(6)))

    init {
        // finishInitialize is the base-class step that calls registerItemProvider, so the
        // providers exist before the first bind.
        finishInitialize()
    }

    override fun getViewType(t: Skin): Int {
        return if (SkinFileHelper.isCustomSkin(t))
            1002
        else
            1001
    }

    override fun registerItemProvider() {
        mProviderDelegate.registerProvider(object : BaseItemProvider<Skin>(){
            override fun viewType(): Int {
                return 1001
            }

            override fun layout(): Int {
                return R.layout.g_
            }

            override fun convert(helper: BaseViewHolder?, data: Skin, position: Int) {
                convertNormalSkin(helper!!, data)
            }
        })
        mProviderDelegate.registerProvider(object : BaseItemProvider<Skin>(){
            override fun viewType(): Int {
                return 1002
            }

            override fun layout(): Int {
                return R.layout.fq
            }

            override fun convert(helper: BaseViewHolder?, data: Skin, position: Int) {
                convertCustomSkin(helper!!, data)
            }
        })
    }

    fun convertCustomSkin(helper: BaseViewHolder, item: Skin) {
        val preViewIv = helper.getView<ImageView>(R.id.p5)

        Glide.with(preViewIv).asBitmap().load(item.previewUrl)
            .apply(option)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(preViewIv)
    }

    fun convertNormalSkin(helper: BaseViewHolder, item: Skin) {
        val preViewIv = helper.getView<ImageView>(R.id.p5)

        val requestBuilder = if (item.local) {
            // Local skins ignore previewUrl. A realName of "white_light" reads the
            // skin_preview_light key, and any other name reads skin_preview, both from the app_ui
            // remote_img_url config, each with a fallback URL.
            when(item.realName){
                "white_light" -> {
                    // The RemoteConfig read is guarded by a non-null check on its context.
                    FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
                    Glide.with(preViewIv)
                        .load(RemoteConfig.getConfig("app_ui", "remote_img_url").getString("skin_preview_light", "http://static-res.example/client/res/remoteres/img_skin_preview2.webp"))
                }else -> {
                FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
                Glide.with(preViewIv)
                    .load(RemoteConfig.getConfig("app_ui", "remote_img_url").getString("skin_preview", "http://static-res.example/client/res/remoteres/img_skin_preview1.webp"))
            }
            }
        } else {
            Glide.with(preViewIv)
                .load(item.previewUrl)
        }
        requestBuilder.apply(option)
            .into(preViewIv)
    }

    companion object
}
