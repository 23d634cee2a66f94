/*
 * Binds H5 game entries into a recommendation pager whose item count is inflated so the list can
 * loop. Each bind maps the virtual position back onto the real list, loads the banner twice with
 * rounded-corner cropping, and shows the name and a player count randomised around the reported
 * online count. Clicks go to the supplied callback. Nothing is bound once `activityAlive` returns
 * false.
 */
package com.galrifen.player.coins.page.game

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseViewHolder
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.player.coins.bean.H5GameInfo

class RecommendAdapter(
	val corner: Int,
	private val onItemClick: (item: H5GameInfo, position: Int) -> Unit,
	private val activityAlive: () -> Boolean
) : RecyclerView.Adapter<BaseViewHolder>() {

	/**
	 * Crops the image to fill its view, then rounds the corners by `corner`; both banner views
	 * share this transformation.
	 */
	private val imageTransformer = MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(corner))
    private var data: List<H5GameInfo> = emptyList()

    /**
     * Returns 0 for an empty or non-numeric count, and for one too large for Long. Otherwise it
     * returns a value in [0.8, 1.2) times the count. For example, "1000" gives 800 to 1199,
     * because `Math.random()` is below 1.
     */
    private fun getRandomPlayers(onlineCount: String): Int {
        if (onlineCount.isEmpty() || !onlineCount.all { it.isDigit() }) {
            return 0
        }
        val onlinePlayers = runCatching {
            onlineCount.toLong()
        }.onFailure {
            c.logInfo("getRandomPlayers", "invali online num")
        }.getOrElse {
            return 0
        }
        return (onlinePlayers * 0.8f + Math.random() * onlinePlayers * 0.4f).toInt()
    }

	override fun onBindViewHolder(holder: BaseViewHolder, postition: Int) {
		if (!activityAlive()) {
			return
		}
        // Folds the virtual position into the real list. For example, with 5 items, position 7
        // maps to index 2.
        val position = if (data.isEmpty()) postition else postition % data.size
        // Returns here when the list is empty, because `getOrNull` gives null for any index.
        val item = data.getOrNull(position) ?: return
        val banner = holder.getView<ImageView>(R.id.aks)
        banner.let {
			Glide.with(it).load(item.banner).transform(imageTransformer)
				.placeholder(R.drawable.zy).into(it)
        }
        // The second image view shows the same banner without a placeholder.
        holder.getView<ImageView>(R.id.akz).let {
			Glide.with(banner).load(item.banner).transform(imageTransformer).into(it)
        }
        holder.getView<TextView>(R.id.aco).let {
            it.text = item.name
        }
		holder.getView<TextView>(R.id.atc).let {
			// The player count is newly randomised on every bind, so the same item can show
			// different numbers as it scrolls back into view.
			it.text = CommonEnv.getContext().getString(
				R.string.a8e,
				getRandomPlayers(item.count)
			)
        }
        holder.itemView.setOnClickListener {
            // The callback receives the folded real index, not the adapter position.
            onItemClick(item, position)
        }
    }

	override fun getItemCount(): Int {
		if (data.size > 1) {
			return 1200  // large fixed count so the list can be scrolled around in a loop
		} else {
			// With zero or one item the count is not inflated, so a single game is shown once and
			// does not loop.
			return data.size
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
		return BaseViewHolder(
			LayoutInflater.from(parent.context)
				.inflate(R.layout.nu, parent, false)
		)
    }

    fun setData(data: List<H5GameInfo>) {
        // Replaces the whole list and rebinds everything, since no per-item diff is computed.
        this.data = data
        notifyDataSetChanged()
    }

}
