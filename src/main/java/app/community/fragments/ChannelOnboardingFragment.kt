/*
 * Shows a welcome screen for one channel. The ChannelModel given to newInstance is carried in the
 * arguments bundle and read back once the view exists. It then fills a greeting and a list built
 * by ChannelGrouping.buildChannelInfo. The view model is shared with the host activity, and
 * renderState draws nothing from its state.
 */
package app.community.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import app.R
import app.attachment.ChannelGrouping
import app.community.adapters.IconLabelAdapter
import bindings.ChannelOnboardingBinding
import com.galridex.reader.community.ChannelModel
import core.BaseFragment
import core.ChannelViewModel
import core.ChannelViewState
import core.ChannelEvent

class ChannelOnboardingFragment : BaseFragment<ChannelViewState, ChannelEvent, ChannelViewModel>() {

    /**
     * The view model is scoped to the activity, so every fragment of that activity that asks this
     * way gets the same ChannelViewModel instance.
     */
    private val sharedViewModel: ChannelViewModel by activityViewModels()
    override val viewModel: ChannelViewModel
        get() = sharedViewModel

    lateinit var binding: ChannelOnboardingBinding

    companion object {
        /**
         * Arguments survive fragment recreation, which a constructor parameter would not. The key
         * "CHANNEL" must match the one read in onViewCreated.
         */
        fun newInstance(channelModel: ChannelModel): ChannelOnboardingFragment {
            val bundle = Bundle()
            bundle.putParcelable("CHANNEL", channelModel)
            val fragment = ChannelOnboardingFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun renderState(viewState: ChannelViewState) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channels_onboarding,container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If there are no arguments or no parcel under "CHANNEL", channelModel is null. The
        // greeting then reads "Welcome to null" and buildChannelInfo receives null.
        val channelModel = arguments?.getParcelable<ChannelModel>("CHANNEL")
        binding.welcomeText.text = "Welcome to ${channelModel?.name}"

        binding.recyclerView.adapter = IconLabelAdapter((requireActivity() as AppCompatActivity),
                                                ChannelGrouping.buildChannelInfo(
                                                    channelModel))
    }
}
