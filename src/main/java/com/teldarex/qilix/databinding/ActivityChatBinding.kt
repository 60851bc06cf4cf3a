package com.teldarex.qilix.databinding

import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.teldarex.qilix.R
import com.teldarex.qilix.vm.ChatVM

/** Hand-written binding for layout activity_chat: only the views and the variable ChatActivity uses. */
class ActivityChatBinding private constructor(val root: View) {
    /** Setting it wires the layout's back button to vm.onClickBack(). */
    var vm: ChatVM? = null
        set(value) {
            field = value
            root.findViewById<View>(R.id.iv_back)?.setOnClickListener { value?.onClickBack() }
        }
    val rvList: RecyclerView = root.findViewById(R.id.rv_list)
    val imgStartWebView: WebView = root.findViewById(R.id.img_start_web_view)

    companion object {
        @JvmStatic
        fun bind(view: View) = ActivityChatBinding(view)
    }
}
