package com.teldarex.qilix.model

/** A character; gender 1 is male and 0 female. Goes to ChatActivity as Gson JSON under "DATA". */
data class ChatListData(val title: String, val intro: String, val gender: Int)
