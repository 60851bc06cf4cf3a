package com.teldarex.qilix.model

/** One chat line with a character; mine = sent by the user. */
data class ChatMessage(val title: String, val content: String, val mine: Boolean, val time: Long)
