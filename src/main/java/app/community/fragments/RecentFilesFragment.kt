/*
 * Lists the files of one channel using the ChannelViewModel shared with the activity.
 * onViewCreated sends a LoadFiles event with the channel id from the arguments. renderState reacts
 * only to a successful RecentFilesResult: it hides the Progress indicator, sets an AssetAdapter
 * for the returned files and shows or hides the empty view. Loading, error and null results leave
 * the screen unchanged.
 */
package app.community.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.attachment.Progress
import app.community.adapters.AssetAdapter
import bindings.FragmentRecentFilesBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.ChannelModel
import core.BaseFragment
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent
import core.RecentFilesResult
import app.R

class RecentFilesFragment : BaseFragment<ChannelViewState, ChannelEvent, ChannelViewModel>() {

    companion object Factory {

        fun newInstance(channelModel: ChannelModel): RecentFilesFragment {
            val fragment = RecentFilesFragment()
            val args = Bundle()
            args.putParcelable("CHANNEL", channelModel)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var binding: FragmentRecentFilesBinding

    /**
     * Scoped to the activity, so this fragment shares its state with the activity and any other
     * fragment that uses the same view model.
     */
    override val viewModel: ChannelViewModel by activityViewModels()

    override fun renderState(viewState: ChannelViewState) {

        when (val data = viewState.recentFilesResult) {
            is RecentFilesResult.Success -> {

                Progress.hide()

                // The files list can be null. In that case no new adapter is set and any earlier
                // adapter stays.
                val response = data.response?.files

                response?.let {
                    binding.recyclerView.adapter =
                        AssetAdapter(
                            (requireActivity() as AppCompatActivity),
                            response as ArrayList<Assets>
                        )
                }

                // The empty view is hidden only when an adapter exists and its list has at least
                // one file. A null or empty list shows it.
                if (binding.recyclerView.adapter != null &&
                    (binding.recyclerView.adapter as AssetAdapter).filesList?.isNotEmpty() == true
                ) {
                    binding.emptyView.visibility = View.GONE
                } else {
                    binding.emptyView.visibility = View.VISIBLE
                }
            }
            is RecentFilesResult.Loading -> {
            }

            is RecentFilesResult.Error -> {
            }

            null -> {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_recent_files, container, false
        )
        super.onCreateView(inflater, container, savedInstanceState)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments hold no channel, the event is still sent, with a null id.
        viewModel.processEvent(
            ChannelEvent.LoadFiles(
                (arguments?.getParcelable(
                    "CHANNEL"
                ) as ChannelModel?)?.id
            )
        )
    }

}
