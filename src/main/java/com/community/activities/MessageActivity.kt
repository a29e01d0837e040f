package com.community.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.attachment.MessageFilter
import bindings.ActivityBinding
import chat.CommunityChannelFragment

/**
 * The community's own screen: the community chat (CommunityChannelFragment) with its channel
 * drawer, and the search, mentions and bookmarks lists over the chat. The screens that open it
 * may pass no extras; the first channel then opens.
 */
class MessageActivity : AppCompatActivity() {

    private val community: CommunityChannelFragment
        get() = supportFragmentManager.findFragmentById(android.R.id.content) as CommunityChannelFragment

    /** The community's views (header, search header, drawer, chat container). */
    val binding: ActivityBinding
        get() = community.binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, CommunityChannelFragment.newInstance(intent.extras))
                .commitNow()
        }
    }

    fun openList(type: MessageFilter) = community.openList(type)

    fun showLoading(show: Boolean) = community.showLoading(show)

    fun showSearchHeader(show: Boolean) = community.showSearchHeader(show)
}
