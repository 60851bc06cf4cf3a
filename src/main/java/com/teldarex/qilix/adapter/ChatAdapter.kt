/*
 * Shows a chat as one list: an optional intro row at position 0, then the messages in stored
 * order. The intro is kept outside the message list, and offset() shifts every message position by
 * one while it is set. The user's own messages get the mine bubble and end alignment; the intro
 * and the character's lines use the other bubble at the start.
 */
package com.teldarex.qilix.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.teldarex.qilix.R
import com.teldarex.qilix.model.ChatMessage

/** Chat lines: the character's intro row (if set) first, then the messages; the user's on the right. */
class ChatAdapter : RecyclerView.Adapter<ChatAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tvContent: TextView = view.findViewById(R.id.tv_content)
    }

    private var intro: String? = null
    private val data = mutableListOf<ChatMessage>()

    /** The intro row shown ahead of the messages. */
    fun setSecondDefaultData(text: String) {
        intro = text
        notifyDataSetChanged()
    }

    fun setList(list: List<ChatMessage>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(message: ChatMessage) {
        data.add(message)
        // itemCount already counts the new message, so itemCount - 1 is its adapter position,
        // intro included. With an intro and 2 messages, a third message lands at position 3.
        notifyItemInserted(itemCount - 1)
    }

    private fun offset() = if (intro == null) 0 else 1

    override fun getItemCount() = data.size + offset()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Positions below offset() are the intro row. With an intro set, position 0 maps to no
        // message and position 1 maps to data[0].
        val message = if (position < offset()) null else data[position - offset()]
        val mine = message?.mine == true
        // A null message falls back to the intro text; a real message always has non-null content,
        // so the intro never replaces it.
        holder.tvContent.text = message?.content ?: intro
        holder.tvContent.setBackgroundResource(if (mine) R.drawable.bubble_mine_bg else R.drawable.bubble_other_bg)
        (holder.itemView as LinearLayout).gravity = if (mine) Gravity.END else Gravity.START
    }
}
