package com.community.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api2.ApiClient
import app.attachment.ChannelUtils
import app.attachment.MessageFilter
import app.community.adapters.ChannelListAdapter
import app.community.fragments.MessageFragment
import bindings.ActivityBinding
import com.community.retrofit.ApiError
import com.community.retrofit.ApiInterface
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.ChannelMainResponse
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.EntitiesResponse
import com.galridex.reader.community.Entity
import kotlinx.coroutines.launch
import unnamed.SocketManager

/**
 * The community home: a drawer of groups (entities) and their channels, the chat of the open
 * channel, and the search, mentions and bookmarks lists over it.
 */
class MessageActivity : AppCompatActivity() {

    lateinit var binding: ActivityBinding
    private var channelAdapter: ChannelListAdapter? = null
    private var entity: Entity? = null
    private var channel: ChannelModel? = null
    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    private val messageFragment: MessageFragment?
        get() = supportFragmentManager.findFragmentById(binding.flContainer.id) as? MessageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ChannelUtils.setup(this)
        SocketManager.connect()

        val drawerList = RecyclerView(this)
        drawerList.layoutManager = LinearLayoutManager(this)
        channelAdapter = ChannelListAdapter(this, ArrayList())
        drawerList.adapter = channelAdapter
        binding.frameDrawer.addView(drawerList)

        binding.ibMenu.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        binding.ibBack.setOnClickListener { finish() }
        binding.ibSearch.setOnClickListener { openList(MessageFilter.SEARCH) }
        binding.ibInfo.setOnClickListener {
            startActivity(Intent(this, ChannelDetailsActivity::class.java).putExtra("CHANNEL", channel))
        }
        binding.searchHeader.onBackClickListener = { closeList() }
        showSearchHeader(false)
        loadChannels()
    }

    /** Loads every group with its channels into the drawer and opens the first channel. */
    private fun loadChannels() {
        showLoading(true)
        lifecycleScope.launch {
            val response = api.getEntities()
            val entities = ((response as? NetworkResponse.Success)?.body as EntitiesResponse?)?.results.orEmpty()
            for (entity in entities) {
                val uuid = entity.uuid ?: continue
                val channels = api.getChannels(uuid)
                entity.channels = ((channels as? NetworkResponse.Success)?.body as ChannelMainResponse?)?.results?.toMutableList()
            }
            channelAdapter?.items = ArrayList(entities)
            channelAdapter?.notifyDataSetChanged()
            showLoading(false)
            val first = entities.firstOrNull { !it.channels.isNullOrEmpty() } ?: return@launch
            ChannelUtils.setSelectedEntity(first)
            ChannelUtils.setSelectedChannel(first.channels!![0])
            launchChannel(first, first.channels!![0])
        }
    }

    /** Opens the chat of [channel] in [entity], closing the drawer. */
    fun launchChannel(entity: Entity, channel: ChannelModel) {
        this.entity = entity
        this.channel = channel
        binding.txtEntity.text = entity.title
        binding.txtChannel.text = "#${channel.name ?: channel.title}"
        supportFragmentManager.beginTransaction()
            .replace(binding.flContainer.id, MessageFragment.newInstance(entity, channel))
            .commit()
        binding.drawerLayout.closeDrawer(GravityCompat.START)
    }

    /** Shows the search, mentions or bookmarks list over the chat. */
    fun openList(type: MessageFilter) {
        val fragment = messageFragment ?: return
        showSearchHeader(true)
        fragment.showList(MentionSearchFragment.newInstance(type, channel?.id, entity?.uuid, channel?.name))
    }

    private fun closeList() {
        messageFragment?.closeList()
        showSearchHeader(false)
    }

    fun showLoading(show: Boolean) {
        binding.shimmerLayout?.root?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showSearchHeader(show: Boolean) {
        binding.searchHeader.visibility = if (show) View.VISIBLE else View.GONE
        binding.normalHeader.visibility = if (show) View.GONE else View.VISIBLE
    }
}
