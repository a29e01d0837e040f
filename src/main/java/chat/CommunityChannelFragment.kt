package chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api2.ApiClient
import api2.CommunityManager
import app.attachment.ChannelUtils
import app.attachment.MessageFilter
import app.community.adapters.ChannelListAdapter
import app.community.fragments.MessageFragment
import bindings.ActivityBinding
import com.community.activities.ChannelDetailsActivity
import com.community.activities.MentionSearchFragment
import com.community.activities.MessageActivity
import com.community.retrofit.ApiInterface
import com.community.retrofit.NetworkResponse
import com.galridex.reader.community.ChannelMainResponse
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.EntitiesResponse
import com.galridex.reader.community.Entity
import kotlinx.coroutines.launch
import unnamed.SocketManager

/**
 * The community chat: a drawer of groups (entities) with their channels, the header of the open
 * channel and its chat (MessageFragment). MessageActivity shows it alone, with the search,
 * mentions and bookmarks lists over the chat; CommunityActivity shows it as its chat tab.
 */
class CommunityChannelFragment : Fragment() {

    companion object {
        /** [extras] are those of the screen that opened the community (a notification's), kept as arguments. */
        fun newInstance(extras: Bundle?): CommunityChannelFragment =
            CommunityChannelFragment().apply { arguments = extras }
    }

    lateinit var binding: ActivityBinding
    private var channelAdapter: ChannelListAdapter? = null
    var entity: Entity? = null
        private set
    var channel: ChannelModel? = null
        private set
    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    /** The chat of the open channel, once one is open. */
    val messageFragment: MessageFragment?
        get() = if (view == null) null else childFragmentManager.findFragmentById(binding.flContainer.id) as? MessageFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ActivityBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ChannelUtils.setup(requireContext())
        SocketManager.connect()

        val drawerList = RecyclerView(requireContext())
        drawerList.layoutManager = LinearLayoutManager(requireContext())
        channelAdapter = ChannelListAdapter(requireActivity(), ArrayList(), ::launchChannel)
        drawerList.adapter = channelAdapter
        binding.frameDrawer.addView(drawerList)

        binding.ibMenu.setOnClickListener { binding.drawerLayout.openDrawer(GravityCompat.START) }
        binding.ibBack.setOnClickListener { requireActivity().finish() }
        // The search, mentions and bookmarks lists work in the community's own screen.
        binding.ibSearch.visibility = if (activity is MessageActivity) View.VISIBLE else View.GONE
        binding.ibSearch.setOnClickListener { openList(MessageFilter.SEARCH) }
        binding.ibInfo.setOnClickListener {
            startActivity(Intent(requireContext(), ChannelDetailsActivity::class.java).putExtra("CHANNEL", channel))
        }
        binding.searchHeader.onBackClickListener = { closeList() }
        showSearchHeader(false)
        loadChannels()
    }

    /** Loads every group with its channels into the drawer and opens the first channel. */
    private fun loadChannels() {
        showLoading(true)
        viewLifecycleOwner.lifecycleScope.launch {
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

    /** Opens the chat of [channel] in [entity], closing the drawer; its details feed the audio-room controls. */
    fun launchChannel(entity: Entity, channel: ChannelModel) {
        this.entity = entity
        this.channel = channel
        binding.txtEntity.text = entity.title
        binding.txtChannel.text = "#${channel.name ?: channel.title}"
        childFragmentManager.beginTransaction()
            .replace(binding.flContainer.id, MessageFragment.newInstance(entity, channel))
            .commit()
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        CommunityManager.fetchChannelDetail(entity.uuid, channel.id)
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
