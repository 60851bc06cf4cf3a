/*
 * Lists the characters of one gender from ChatListDataPool and passes the VIP and mine buttons to
 * ChatListVM. setView puts the view model's adapter into the RecyclerView and gives the model this
 * activity. setData fills that same adapter using the intent's gender. The placement id, scenario
 * id and ad switch all come from the application's "热启动开屏1" slot.
 */
package com.teldarex.qilix.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calbevik.common.CApplication
import com.calbevik.common.base.BaseActivity
import com.teldarex.qilix.R
import com.teldarex.qilix.model.ChatListDataPool
import com.teldarex.qilix.vm.ChatListVM

/** The characters of one gender (extra "gender": 1 male, 0 female) as a list; a click runs ChatListVM.jump. */
class ChatListActivity : BaseActivity() {
    private lateinit var chatListVM: ChatListVM

    override fun setLayout() = R.layout.activity_chat_list

    override fun setView() {
        chatListVM = ViewModelProvider(this)[ChatListVM::class.java]
        chatListVM.chatListActivity = this
        fvbi<RecyclerView>(R.id.rv_chat_list).apply {
            layoutManager = LinearLayoutManager(this@ChatListActivity)
            adapter = chatListVM.mAdapter
        }
    }

    override fun setData() {
        // A missing extra defaults to 1, the male list. Any other value shows the female title,
        // and byGender keeps only exact matches: gender 2 shows "女友列表" over an empty list.
        val gender = intent.getIntExtra("gender", 1)
        fvbi<TextView>(R.id.tv_list_title).text = if (gender == 1) "男友列表" else "女友列表"
        chatListVM.mAdapter.setList(ChatListDataPool.byGender(gender))
    }

    override fun setClick() {
        fvbi<View>(R.id.tv_to_vip).setOnClickListener { chatListVM.onClickToVip() }
        fvbi<View>(R.id.tv_to_mine).setOnClickListener {
            chatListVM.onClickToMine()
            // finish() takes this list off the back stack once the mine action has run.
            finish()
        }
    }

    override fun getPlacementId(): String = CApplication.getInstance().getPlacementId("热启动开屏1")

    override fun getScenarioId(): String = CApplication.getInstance().getSceneId("热启动开屏1")

    override fun isShowAd() = CApplication.getInstance().isShowAd("热启动开屏1")
}
