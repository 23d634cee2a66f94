/*
 * A ViewHolder with no binding logic, for rows that only show their view.
 */
package com.galrifen.pl.ui.ui.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
