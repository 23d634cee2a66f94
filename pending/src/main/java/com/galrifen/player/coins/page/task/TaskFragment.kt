package com.galrifen.player.coins.page.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder
import com.lib.valuebinding.ui.AbstractBindableView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.player.coins.base.BaseFragment
import com.galrifen.player.coins.bean.TaskDetail
import com.galrifen.player.coins.bean.TaskTitle
import com.galrifen.player.coins.dialog.CollectRewardDialog
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.manager.TaskManager
import com.galrifen.player.coins.util.CoinsUtils
import com.galrifen.player.coins.util.SpUtils
import com.galrifen.player.coins.views.CheckInItemView
import com.galrifen.player.coins.views.NestedScrollableHost

/**
 * Task center page; from is reported as page_from in the impression event.
 */
class TaskFragment(val from: String = "") : BaseFragment<TaskViewModel>() {
    lateinit var recyclerViewBinding: RecyclerViewBinder

    override fun getLayoutId() = R.layout.n5

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<NestedScrollableHost>(R.id.anq)
            .configure(1, 3f, 1f)
        requireView().findViewById<NestedScrollableHost>(R.id.anq).disallowIntercept = true
        val builder = RecyclerViewBinder.Builder()
        builder.recyclerView = requireView().findViewById(R.id.aqv)
        builder.owner = viewLifecycleOwner
        //task binder
        bindCheckInHeader(builder)
        bindTitle(builder)
        bindDetail(builder)
        //click listener
        bindItemClick(builder)
        //build
        recyclerViewBinding = builder.build()

        val viewModel = vm()
        // The key must match the one TaskViewModel.observerTaskList writes with setBindingValue.
        viewModel.bind("task_list_data", recyclerViewBinding)

        // launchWhenResumed runs this block once, starting when the fragment first resumes, so the
        // list observer and the impression report are set up once per view.
        lifecycleScope.launchWhenResumed {
            vm().observerTaskList(this@TaskFragment)
            CoinsUtils.reportCoinsAction(
                "object" to "task_center",
                "act" to "imp",
                "page_from" to from
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Stores the server time of every entry into the page, including returns from other
        // screens.
        SpUtils.saveToSp("enter_task_page_time", CoinManager.getServerTime())
        // Re-posts the current value unchanged so observers of allTasks run again on each resume.
        TaskManager.getAllTasks().postValue(TaskManager.getAllTasks().value)
    }

    private fun bindCheckInHeader(builder: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        builder.addHeaderView(object : AbstractBindableView() {

            override fun bindView(view: View) {
                val canCheckIn = vm().canCheckIn()
                val tvCheckIn = view.findViewById<TextView>(R.id.afu)
                tvCheckIn.isEnabled = canCheckIn
                // Seven day slots; index 0..6 matches the range of position below.
                val listItems = listOf<CheckInItemView>(
                    view.findViewById(R.id.h4),
                    view.findViewById(R.id.h5),
                    view.findViewById(R.id.h6),
                    view.findViewById(R.id.h7),
                    view.findViewById(R.id.h8),
                    view.findViewById(R.id.h9),
                    view.findViewById(R.id.h_)
                )
                // Zero-based slot of the last checked-in day. A count of 0 gives -1, and Kotlin %
                // keeps the sign, so it is dropped. A count of 7 gives slot 6, which is dropped
                // when a new check-in is possible, so a finished week shows empty. Example: count
                // 8 gives slot 0 again.
                val position = ((vm().getCheckInDay() - 1) % 7)
                    .takeIf { it >= 0 }?.takeIf { it != 6 || !canCheckIn }
                if (position != null && position >= 0) {
                    // Mark every day up to the current one as checked in
                    for (index in 0..position) {
                        val item = listItems[index]
                        item.findViewById<View>(R.id.af5).isSelected = true
                        item.findViewById<TextView>(R.id.atq).visibility = View.GONE
                        item.findViewById<AppCompatImageView>(R.id.aku).visibility = View.VISIBLE
                    }
                }
            }

            override fun createView(parent: ViewGroup): View {
                val view = LayoutInflater.from(this@TaskFragment.context).inflate(R.layout.ns, parent, false)
                view.findViewById<TextView>(R.id.afu).setOnSafeClickListener {
                    vm().checkIn()
                    // Rebinds the header only if adapter position 0 is the header, so the button
                    // state and slots reflect the new check-in.
                    recyclerViewBinding.wrapperAdapter?.takeIf { it.isHeaderView(0) }
                        ?.notifyItemChanged(0)
                }

                // Long-press is only registered when canGoBack() is true. It moves the last
                // check-in time back a day and redraws the header.
                if (CoinsUtils.getCoinsCenter().canGoBack()) {
                    view.findViewById<TextView>(R.id.ar3).setOnLongClickListener {
                        vm().forwardSignIn()
                        recyclerViewBinding.wrapperAdapter?.takeIf { it.isHeaderView(0) }
                            ?.notifyItemChanged(0)
                        true
                    }
                }
                return view
            }
        }, true)
        return builder
    }

    private fun bindTitle(builder: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        builder.bind(
            R.layout.o9,
            null,
            RecyclerViewBinder.ItemDataBinder<TaskTitle> { _, holder, data, position ->
                val viewHolder = holder as RecyclerViewBinder.BinderViewHolder
                // View ar2 is hidden only on the item at position 0.
                viewHolder.getView<View>(R.id.ar2).isVisible = position != 0
                viewHolder.getView<TextView>(R.id.atx).setText(data.titleRes)
                viewHolder.getView<ImageView>(R.id.al3).setImageResource(data.iconRes)
            },
            TaskTitleFilter
        )
        return builder
    }

    private fun bindDetail(builder: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        builder.bind(
            R.layout.o8,
            null,
            object : RecyclerViewBinder.ItemDataBinder<Any> {
                override fun bind(
                    recyclerView: RecyclerView,
                    holder: RecyclerViewBinder.ItemHolder,
                    data: Any,
                    position: Int
                ) {
                    // TaskDetailFilter lets only TaskDetail items reach this binder, so the cast
                    // holds.
                    val data = data as TaskDetail
                    val viewHolder = holder as RecyclerViewBinder.BinderViewHolder
                    viewHolder.getView<ImageView>(R.id.al2).setImageResource(data.iconRes)
                    viewHolder.getView<TextView>(R.id.atw).setText(data.titleRes)
                    viewHolder.getView<View>(R.id.aqd).isInvisible = data.completed
                    viewHolder.getView<ImageView>(R.id.akw).apply {
                        setImageResource(
                            if (data.id == "game_task_earn_life")
                                R.drawable.a0o
                            else R.drawable.a0h
                        )
                    }
                    viewHolder.getView<TextView>(R.id.atv).apply {
                        text = "+" + data.coinsReward
                    }
                    viewHolder.getView<TextView>(R.id.ati).apply {
                        if (data.id == "game_task_invite_friend") {
                            isVisible = true
                            text = context.getString(
                                R.string.ac1,
                                vm().getInviteCount()
                            )
                        } else {
                            isVisible = false
                        }
                    }
                    viewHolder.getView<TextView>(R.id.ag1).apply {
                        // progress 2 disables the button, and the click handler ignores it.
                        // progress 1 selects it, and any other value leaves it neither selected
                        // nor disabled.
                        isEnabled = data.progress != 2
                        isSelected = data.progress == 1
                        setText(
                            when (data.progress) {
                                2 -> R.string.a89
                                1 -> R.string.a5v
                                else -> R.string.a5w
                            }
                        )
                        // A drawable is drawn at the start only when the button is disabled
                        // (progress 2). Resource id 0 means no drawable.
                        setCompoundDrawablesWithIntrinsicBounds(
                            if (isEnabled) 0 else R.drawable.a2t, 0, 0, 0
                        )
                    }
                }
            },
            TaskDetailFilter
        )
        return builder
    }

    /**
     * Routes items to layouts by type; an item matching neither filter gets no binder here.
     */
    object TaskDetailFilter : RecyclerViewBinder.ItemDataTypeTeller<Any> {
        override fun matches(data: Any?): Boolean {
            return data is TaskDetail
        }
    }

    object TaskTitleFilter : RecyclerViewBinder.ItemDataTypeTeller<Any> {
        override fun matches(data: Any?): Boolean {
            return data is TaskTitle
        }
    }

    private fun bindItemClick(builder: RecyclerViewBinder.Builder): RecyclerViewBinder.Builder {
        // Long click resets the task's progress
        if (CoinsUtils.getCoinsCenter().canGoBack()) {
            // Only registered when canGoBack() is true. It resets progress only for tasks
            // canResetTask accepts.
            builder.itemLongClickListener =
                RecyclerViewBinder.OnItemLongClickListener<Any> { _, data, position ->
                    val detail = data as? TaskDetail
                    detail?.takeIf { CoinsUtils.getTask().canClaim(it) }?.let {
                        it.progress = 0
                        // Saves the status with a time 86400000 ms (24 h) before server time.
                        CoinsUtils.saveStatus(it, CoinManager.getServerTime() - 86400000L)
                        recyclerViewBinding.refreshItem(position)
                    }
                    // Consumes every long click, even when nothing was reset.
                    true
                }
        }
        builder.itemClickListener =
            RecyclerViewBinder.OnItemClickListener<Any> { _, data, _ ->
                if (data is TaskDetail) {
                    when {
                        data.id == "game_task_earn_coins" -> {
                            // These three ids skip the progress handling below. Coins and vitality
                            // use fixed amounts of 100 and 5.
                            CollectRewardDialog(requireContext()).setCoinsValue(this@TaskFragment, 100).show()
                        }
                        data.id == "game_task_earn_life" -> {
                            CollectRewardDialog(requireContext()).setVitalityValue(this@TaskFragment, 5).show()
                        }
                        data.id == "game_task_invite_friend" -> {
                            CoinsUtils.getCoinsCenter().openCoinCenter(requireContext())
                        }
                        else -> {
                            // progress 0 starts the task, 2 does nothing, and any other value
                            // collects the reward.
                            when (data.progress) {
                                0 -> {
                                    vm().onTaskSelect(requireContext(), data)
                                }
                                2 -> {
                                }
                                else -> vm().collectReward(
                                    data
                                )
                            }
                        }
                    }
                    // Runs after the handler above, so type reads progress as it stands once the
                    // click is handled.
                    CoinsUtils.reportCoinsAction(
                        "object" to "task_center",
                        "act" to "click",
                        "page" to data.id,
                        "type" to if (data.progress == 0) {
                            "go"
                        } else {
                            "finish"
                        }
                    )
                }
            }
        return builder
    }
}
