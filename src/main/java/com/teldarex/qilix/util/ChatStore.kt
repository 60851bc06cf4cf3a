package com.teldarex.qilix.util

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teldarex.qilix.model.ChatMessage

/**
 * Saved chats: every message of every character, oldest first, as one Gson JSON list in SharedPreferences.
 */
object ChatStore {
    private const val KEY = "messages"

    fun save(context: Context, title: String, content: String, mine: Boolean): ChatMessage {
        val message = ChatMessage(title, content, mine, System.currentTimeMillis())
        prefs(context).edit().putString(KEY, Gson().toJson(all(context) + message)).apply()
        return message
    }

    fun load(context: Context, title: String): List<ChatMessage> = all(context).filter { it.title == title }

    /** Characters with saved chats, the one with the newest message first. */
    fun titles(context: Context): List<String> = all(context).asReversed().map { it.title }.distinct()

    private fun all(context: Context): List<ChatMessage> {
        val json = prefs(context).getString(KEY, null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<ChatMessage>>() {}.type)
    }

    private fun prefs(context: Context) = context.getSharedPreferences("chat_store", Context.MODE_PRIVATE)
}
