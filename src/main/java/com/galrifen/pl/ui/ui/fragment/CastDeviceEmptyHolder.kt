/*
 * A plain view holder for adapter rows that need no binding.
 */
package com.galrifen.pl.ui.ui.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CastDeviceEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
