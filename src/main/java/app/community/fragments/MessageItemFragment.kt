/*
 * Shows a single chat message that arrives as a MessageModel in the fragment arguments under the
 * key "MESSAGE". newInstance packs the model into a Bundle, onCreateView inflates the item layout
 * into binding, and onViewCreated reads the model back and passes it through the parent
 * MessageFragment's adapter applyDisplayFlags. The result then fills the name, markdown text with
 * mentions, avatar, time, reactions and asset list. The fragment must be hosted as a child of
 * MessageFragment, because every parentFragment cast fails otherwise.
 */
package app.community.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.attachment.MediaPicker
import app.attachment.formatMessage
import app.attachment.formatTime
import app.attachment.getDisplayName
import app.community.adapters.MessageFileAdapter
import app.res.LayoutRes
import bindings.ItemMessageBinding
import com.galridex.reader.community.Assets
import com.galridex.reader.community.MessageModel
import io.noties.markwon.Markwon

class MessageItemFragment : Fragment() {
    /**
     * Set in onCreateView and read in onViewCreated, so using it before inflation throws.
     */
    lateinit var binding: ItemMessageBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater,LayoutRes.item_message,container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key must match the one newInstance writes.
        val message = arguments?.getParcelable<MessageModel>("MESSAGE")

        // If the parent's adapter is null, displayMessage stays null and the null-safe calls below
        // leave the name and text unset and skip reactions and assets.
        val displayMessage = (parentFragment as MessageFragment).messageAdapter?.applyDisplayFlags(message!!)

        // Members of user type 1 get their name highlighted
        if ((displayMessage?.member?.userType ?: 0) == 1) {
            // The surrounding spaces pad the name inside the coloured background.
            binding.txtUserName.text = " ${displayMessage?.member?.getDisplayName()} "
            binding.txtUserName.setBackgroundColor(Color.parseColor("#F8D372"))
        } else {
            binding.txtUserName.text = displayMessage?.member?.getDisplayName()
            binding.txtUserName.setBackgroundColor(Color.TRANSPARENT)
        }

        val msgView = (parentFragment as MessageFragment).messageAdapter
        // Inside run, setMentionText resolves on the adapter.
        msgView?.run {
            val ctx = this@MessageItemFragment.activity as AppCompatActivity
            val target = binding.txtMessage
            val messageText = displayMessage?.text.formatMessage()
            val renderer = Markwon.create(ctx)
            messageText?.let { messageText ->
                renderer.setMarkdown(target, messageText)
                if (displayMessage != null) {
                // setMentionText runs after setMarkdown on the same view, with a space put before
                // each newline, so "a\nb" becomes "a \nb".
                setMentionText(displayMessage, messageText.replace("\n", " \n"), target)
                }
            }
        }

        MediaPicker.loadImage(binding.imgAvatar, displayMessage?.member?.avatar,binding.txtInitials,displayMessage?.member.getDisplayName(), displayMessage?.member?.thumbnailUrl)
        binding.txtTime.text = displayMessage?.time?.formatTime()
        displayMessage?.let { message ->
            binding.flowReactions.visibility = View.VISIBLE
            (parentFragment as MessageFragment).renderReactions(message,binding.flowReactions)
            // The asset list is shown only when it is non-empty, and it is cast to
            // java.util.ArrayList for the adapter.
            if (!message.metadata?.assets.isNullOrEmpty()) {
                binding.rvAssets.visibility = View.VISIBLE
                binding.rvAssets.adapter = MessageFileAdapter(
                    requireActivity() as AppCompatActivity, parentFragment as MessageFragment,
                    message,message.metadata?.assets as java.util.ArrayList<Assets>
                )
            } else {
                binding.rvAssets.visibility = View.GONE
            }
        }
        // Reply controls are hidden for every message shown here.
        binding.replyBar.visibility = View.GONE
        binding.replyCount.visibility = View.GONE
        binding.replyPreview.visibility = View.GONE
    }

    companion object {
        fun newInstance(message: MessageModel): MessageItemFragment {
            val fragment = MessageItemFragment()
            val args = Bundle()
            args.putParcelable("MESSAGE", message)
            fragment.arguments = args
            return fragment
        }
    }
}
