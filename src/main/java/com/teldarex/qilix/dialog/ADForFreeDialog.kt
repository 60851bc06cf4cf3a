/*
 * A dialog fragment with two buttons that forward to a Callback: one to onAD, the other to onVip.
 */
package com.teldarex.qilix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.teldarex.qilix.R

/** Offers a locked character for a reward video, or the VIP page. */
class ADForFreeDialog : DialogFragment() {
    interface Callback {
        fun onAD()
        fun onVip()
    }

    /**
     * Nullable, so a tap before setCallback does nothing instead of failing.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_ad_for_free, container, false).apply {
            findViewById<View>(R.id.tv_watch_ad).setOnClickListener { callback?.onAD() }
            findViewById<View>(R.id.tv_open_vip).setOnClickListener { callback?.onVip() }
        }
}
