/*
 * Shows a member's profile in a bottom sheet: picture, full name, optional headline and join date.
 * The values come from the arguments Bundle that newInstance fills, which onViewCreated reads back
 * under the same keys. After filling the views it reports an analytics event with the channel, the
 * course fields and the message uuid.
 */
package app.community.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import app.attachment.Analytics2
import app.attachment.ChannelUtils
import app.attachment.MediaPicker
import app.res.LayoutRes
import bindings.DialogChannelMemberBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.CourseDetail
import com.galridex.reader.community.Member

class MemberDetailDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Stores the member under USER, the channel under CHANNEL and messageUuid, which may be
         * null, under messageUuid.
         */
        fun newInstance(
            member: Member,
            channelModel: ChannelModel?,
            messageUuid: String? = null
        ): MemberDetailDialog {
            val args = Bundle()
            args.putParcelable("USER", member)
            args.putString("messageUuid", messageUuid)
            args.putParcelable("CHANNEL", channelModel)
            val fragment = MemberDetailDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * The clicked view is ignored; any call just dismisses the dialog.
         */
        private fun dismissDialog(dialog: MemberDetailDialog, v: View?) {
            dialog.dismiss()
        }
    }

    lateinit var binding: DialogChannelMemberBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, LayoutRes.dialog_channel_member, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = arguments?.getParcelable<Member>("USER")
        // newInstance puts no COURSE_DETAIL key, so for dialogs built by it courseDetail is null,
        // and so are courseId and courseName.
        val courseDetail = arguments?.getParcelable<CourseDetail>("COURSE_DETAIL")
        val channelModel = arguments?.getParcelable<ChannelModel>("CHANNEL")

        val messageUuid = arguments?.getString("messageUuid")

        // When no member is present, the views keep their layout defaults and the close button
        // gets no click listener.
        user?.let {
            val pictureUrl = it.pictureUrl
            MediaPicker.loadImage(binding.ivProfile, pictureUrl)
            // An empty or null last name shows the first name alone; "Ana" and "Lee" give "Ana
            // Lee".
            if (it.lastName.isNullOrEmpty()) {
                binding.tvName.text = it.firstName
            } else {
                binding.tvName.text = it.firstName + " " + it.lastName
            }
            // Only null hides the headline; an empty string still leaves the view visible.
            if (it.headline != null) {
                binding.tvHeadline.visibility = View.VISIBLE
                binding.tvHeadline.text = it.headline
            } else {
                binding.tvHeadline.visibility = View.GONE
            }
            binding.ivClose.setOnClickListener { v: View? ->
                dismissDialog(
                    this,
                    v
                )
            }

            if (it.joinedAt != null) {
                binding.tvJoined.visibility = View.VISIBLE
                val joinedDate = it.joinedAt
                // The non-null assertion holds because joinedAt was checked for null just above.
                binding.tvJoined.text = "joined " + ChannelUtils.formatDate(joinedDate!!)
            } else binding.tvJoined.visibility = View.GONE
        }

        val courseId = courseDetail?.courseId
        val courseName = courseDetail?.courseName


        var categoryValue:String? = null

        if (activity is  AppCompatActivity )  categoryValue = "message"
            else if( activity is AppCompatActivity) categoryValue = "channel_details"


        // Sends the channel, course name and id, and message uuid from the arguments along with
        // the chosen category.
        Analytics2.trackEvent(
            channelModel,
            courseName = courseName,
            courseId = courseId,
            category = categoryValue,
            messageUuid = messageUuid,
        )
    }

}
