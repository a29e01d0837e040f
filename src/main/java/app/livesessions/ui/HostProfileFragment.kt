/*
 * Shows one host's bio, name, designation and profile picture. The host travels as a parcelable
 * argument written by the factory, is read back in onCreate, and is bound to the inflated views in
 * onCreateView. The fragment lifecycle runs onCreate before onCreateView, so the host is in place
 * before binding. A null host or null field shows as empty text.
 */
package app.livesessions.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.databinding.FragmentHostProfileBinding
import com.galridex.reader.models.Host
import com.galridex.reader.utility.BundleKeys
import com.galridex.reader.utility.ImagePickerHelper
import org.json.JSONObject
import com.galridex.reader.R.drawable as AppResources

class HostProfileFragment : Fragment() {

    private var host: Host? = null
    /**
     * Set only in onCreateView, so reading it before the view exists throws.
     */
    lateinit var binding: FragmentHostProfileBinding

    private var jsonData: JSONObject = JSONObject()


    companion object HostProfileFactory {

        // Putting the host in the arguments bundle rather than a field lets the framework restore
        // it when the fragment is recreated.
        fun newInstance(host: Host?): HostProfileFragment {

            val fragment = HostProfileFragment()

            val args = Bundle().apply {
                putParcelable(BundleKeys.ArgumentKeys.hostKey(), host)
            }
            fragment.arguments = args

            return fragment
        }
    }

    private fun bindHostDetails() {
        // Each text falls back to an empty string, so a missing host clears the views instead of
        // showing stale text.
        binding.tvBio.text = host?.bio ?: ""
        binding.tvName.text = host?.name ?: ""
        binding.tvDesignation.text = host?.designation ?: ""
        ImagePickerHelper.loadImage(
            binding.profilePic,
            ImagePickerHelper.resolveImageUrl(host?.profilePicPath),
            AppResources.avatar
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        arguments?.let {
            host = it.getParcelable(BundleKeys.ArgumentKeys.hostKey())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHostProfileBinding.inflate(inflater, container, false)

        bindHostDetails()
        return binding.root
    }
}
