/*
 * Shows the shop as a two-column product grid with a header, backed by `ShopViewModel`. `initView`
 * builds a `RecyclerViewBinder` that adds the header, a product item binder routed by
 * `ProductFilter`, and a click handler. It then binds the binder to the view model's list key, so
 * each `loadData` result fills the grid. Clicking a product hands it to the `showTask` flow of
 * `CoinsUtils.getProduct()`. Depending on the result, the flow either reloads the list or sets the
 * coin LiveData to 0.
 */
package com.galrifen.player.coins.page.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.galrifen.player.coins.base.BaseFragment
import com.galrifen.player.coins.bean.Product
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.views.NestedScrollableHost

/**
 * `from` is passed as `page_from` in the impression report.
 */
class ShopFragment(
	val from: String = "",
) : BaseFragment<ShopViewModel>() {
    private lateinit var recyclerViewBinding: RecyclerViewBinder
	override fun getLayoutId(): Int = R.layout.n4

	override fun initView(view: View, savedInstanceState: Bundle?) {
        getView()!!.findViewById<NestedScrollableHost>(R.id.anq)
            .configure(RecyclerView.VERTICAL, 3f, 1f)

        // 构造
		recyclerViewBinding = RecyclerViewBinder.Builder().let {
			it.recyclerView = getView()!!.findViewById(R.id.aq2)
			it.owner = viewLifecycleOwner
			it.layoutManager = GridLayoutManager(requireContext(), 2)
			bindProductHeader(it)
		}.let {
			bindProduct(it)
		}.let {
			bindItemClick(it)
		}.build()
        // Must run after `build()`. After this, every value the view model sets under this key is
        // pushed into the grid.
        vm().bind(ShopViewModel.BINDING_SHOP_LIST_DATA, recyclerViewBinding)

		// Runs once, when the fragment first reaches the resumed state. It loads the list and
		// reports a single impression.
		lifecycleScope.launchWhenResumed {
            vm().loadData()
			CoinsUtils.reportCoinsAction(
                "object" to "shop_center",
                "act" to "imp",
                "page_from" to from
            )
        }
    }

    private fun bindItemClick(b: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        b.itemClickListener = object : RecyclerViewBinder.OnItemClickListener<Any> {
            override fun onItemClick(view: View?, data: Any?, position: Int) {
                // Clicks on the header or on any non-Product item are ignored.
                if (data !is Product) {
                    return
                }
				CoinsUtils.getProduct()
					.showTask(data, childFragmentManager) { enough ->
						if (enough) {
							lifecycleScope.launchWhenResumed {
								vm().loadData()
							}
						} else {
                            CoinsUtils.coinsLiveData.value = 0
                        }
                    }
            }
        }
        return b
    }

    /**
     * Routes only Product items to the `o6` product layout.
     */
    object ProductFilter : RecyclerViewBinder.ItemDataTypeTeller<Any> {
        override fun matches(data: Any?): Boolean {
            return data is Product
        }
    }

    private fun bindProduct(b: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        val requestOptions = RequestOptions().placeholder(R.drawable.xg).error(R.drawable.xg)
            .centerCrop()
        b.register(R.layout.o6, null, object : RecyclerViewBinder.ItemDataBinder<Any> {
            override fun bind(rv: RecyclerView?, vh: RecyclerViewBinder.ItemHolder?, item: Any?, position: Int) {

                // This cast relies on `ProductFilter` sending only Product items to this binder.
                val data = item as Product
                val holder = vh as RecyclerViewBinder.BinderViewHolder
                val ivIcon = holder.getView<ImageView>(R.id.n9)
                // A remote banner URL takes priority, and the placeholder and error images cover
                // loading and failure. Without a URL, the bundled `bannerRes` is shown.
                if (data.remoteBannerUrl != null) {
					Glide.with(ivIcon).load(data.remoteBannerUrl).apply(requestOptions)
						.into(ivIcon)
                } else {
                    ivIcon.setImageResource(data.bannerRes)
                }
                holder.getView<TextView>(R.id.yv).text = data.name
                holder.getView<TextView>(R.id.yu).let {
                    it.text = data.price.toString()
                }
                holder.getView<TextView>(R.id.yt).let {
                    // Function items show the price without the coin icon.
                    it.text = data.price.toString()
					// 功能位 不加金币icon
					it.setCompoundDrawablesWithIntrinsicBounds(
						if (data.isFunction) 0 else R.drawable.u_,
						0,
						0,
						0
					)
					// The selected look applies only to function items that are selected.
					it.isSelected = data.isSelected && data.isFunction
                }

                holder.getView<TextView>(R.id.e0).let {
                    // Unselected items use the `h9` background and label. Selected items use `b_`,
                    // with a different label for function and non-function items.
                    if (!data.isSelected) {
                        it.setBackgroundResource(R.drawable.h9)
                        it.setText(R.string.vh)
                    } else {
                        it.setBackgroundResource(R.drawable.b_)
						it.setText(if (data.isFunction) R.string.l_ else R.string.q0)
                    }
                }
                // Selected items stop taking clicks, so they cannot be chosen again.
                holder.itemView.isClickable = !data.isSelected
            }
        }, ProductFilter)
        return b
    }

    private fun bindProductHeader(b: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        b.addHeader(object : AbstractBindableView() {
			override fun createView(container: ViewGroup): View {
				val inflate = LayoutInflater.from(this@ShopFragment.context).inflate(
					R.layout.o7,
					container,
					false
				)
                return inflate
            }
        }, true)
        return b
    }
}
