/*
 * Shows each ChatListData as a row with its title and intro, and passes the tapped row's item to
 * the block given to setClickItem. setList replaces the whole list reference and redraws every
 * row. The click block does nothing by default, so taps before setClickItem are ignored.
 */
package com.teldarex.qilix.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldarex.qilix.R
import com.teldarex.qilix.model.ChatListData

/** One row per character: title and intro; a click hands the character to setClickItem's block. */
class ChatListAdapter : RecyclerView.Adapter<ChatListAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var list: List<ChatListData> = emptyList()
    private var clickItem: (ChatListData) -> Unit = {}

    fun setClickItem(click: (ChatListData) -> Unit) {
        clickItem = click
    }

    fun setList(list: List<ChatListData>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list, parent, false))

    /**
     * The listener captures this position's item when the row is bound, so a recycled row reports
     * the character it is showing now.
     */
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val data = list[position]
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = data.title
        holder.itemView.findViewById<TextView>(R.id.tv_intro).text = data.intro
        holder.itemView.setOnClickListener { clickItem(data) }
    }
}
