/*
 * Lets the user report a post, a comment or another user by picking a reason from a list. onCreate
 * picks the mode from the IS_REPORT_POST, IS_REPORT_COMMENT and IS_REPORT_USER extras, checked in
 * that order so the first true flag wins, and sets the texts and submit handler to match. Each
 * handler checks that a reason is selected and that its required id extra is present. It then runs
 * the matching report task on AsyncTask's thread pool. setSubmitEnabled is public, so other code
 * can toggle the submit button's state and tint.
 */
package com.galridex.reader.activity

import AppResources.ArrayRes
import AppResources.ColorRes
import AppResources.StringRes
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.adapters.ReportBlockAdapter
import app.databinding.ActivityReportBlockBinding
import com.galridex.reader.home.activities.BaseActivity
import com.galridex.reader.utility.ReportCommentTask
import com.galridex.reader.utility.ReportPostTask
import com.galridex.reader.utility.ReportUserTask
import com.galridex.reader.utility.enableEdgeToEdge

class ReportBlockActivity : BaseActivity() {

    lateinit var binding: ActivityReportBlockBinding

    private var reasonAdapter: ReportBlockAdapter? = null
    private var isReportingPost = false
    private var isReportingComment = false
    private var isReportingUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReportBlockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val _root = binding.rlMain
        enableEdgeToEdge(_root, false)
        isReportingPost = intent.getBooleanExtra("IS_REPORT_POST", false)
        isReportingComment = intent.getBooleanExtra("IS_REPORT_COMMENT", false)
        isReportingUser = intent.getBooleanExtra("IS_REPORT_USER", false)
        binding.btnClose.setOnClickListener { onCloseClicked() }

        // When none of the three flags is set, the texts keep their layout values and the submit
        // button gets no click listener.
        if (isReportingPost) {
            binding.tvTitle.text = mApp.getLocalizedString(StringRes.report_post, "report_post")
            binding.tvDescription.text = mApp.getLocalizedString(StringRes.report_post_description, "report_post_description")
            binding.btnSubmit.text = mApp.getLocalizedString(StringRes.report_post, "report_post")
            binding.btnSubmit.setOnClickListener { onPostReportClicked() }

        } else if (isReportingComment) {
            binding.tvTitle.text = getString(StringRes.report_comment)
            binding.tvDescription.text = getString(StringRes.report_comment_description)
            binding.btnSubmit.text = mApp.getLocalizedString(StringRes.report_comment, "report_comment")
            binding.btnSubmit.setOnClickListener { onCommentReportClicked() }

        } else if (isReportingUser) {
            binding.tvTitle.text = mApp.getLocalizedString(StringRes.report_an_issue, "report_an_issue")
            binding.tvDescription.text = mApp.getLocalizedString(StringRes.report_member_reason, "report_member_reason")
            binding.btnSubmit.text = mApp.getLocalizedString(StringRes.report_member, "report_member")
            binding.btnSubmit.setOnClickListener { onUserReportClicked() }
        }

        // The reason list is built from the report_reasons string array resource.
        val reasons = resources.getStringArray(ArrayRes.report_reasons)
        reasonAdapter = ReportBlockAdapter(this, reasons)
        binding.rvReasons.adapter = reasonAdapter
    }

    private fun onCloseClicked() = finish()

    /**
     * With no reason selected a toast is shown; a missing or empty COMMENT_ID extra makes the
     * method return without any message. FEED_ID may be null and is passed on unchanged.
     */
    private fun onCommentReportClicked() {
        val selected = reasonAdapter?.selectedValue

        if (selected.isNullOrEmpty()) {
            Toast.makeText(this, getString(StringRes.please_select_reason), Toast.LENGTH_LONG).show()
            return
        }

        val commentId = intent.getStringExtra("COMMENT_ID")
        if (commentId.isNullOrEmpty()) return

        val feedId = intent.getStringExtra("FEED_ID")
        val reason = reasonAdapter?.selectedValue!!

        sendCommentReport(feedId, commentId, reason)
    }

    private fun sendCommentReport(feedId: String?, commentId: String?, reason: String?) {
        // The task receives its varargs as comment id, feed id, reason, which is not this method's
        // parameter order.
        ReportCommentTask(this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            commentId, feedId, reason
        )
    }

    /**
     * Runs the same checks as the comment flow, but here FEED_ID is the required extra and
     * COURSE_ID is optional.
     */
    private fun onPostReportClicked() {
        val selected = reasonAdapter?.selectedValue

        if (selected.isNullOrEmpty()) {
            Toast.makeText(this, getString(StringRes.please_select_reason), Toast.LENGTH_LONG).show()
            return
        }

        val feedId = intent.getStringExtra("FEED_ID")
        if (feedId.isNullOrEmpty()) return

        val courseId = intent.getStringExtra("COURSE_ID")
        val reason = reasonAdapter?.selectedValue!!

        sendPostReport(feedId, courseId, reason)
    }

    private fun sendPostReport(feedId: String?, courseId: String?, reason: String?) {
        ReportPostTask(this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            feedId, courseId, reason
        )
    }

    private fun sendUserReport(userId: String?, courseId: String?, reason: String?) {
        ReportUserTask(this).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            userId, courseId, reason
        )
    }

    /**
     * The user id comes from the "userID" extra, named in a different style from the other keys;
     * the toast text here comes from the app's localized string lookup rather than getString.
     */
    private fun onUserReportClicked() {
        val selected = reasonAdapter?.selectedValue

        if (selected.isNullOrEmpty()) {
            Toast.makeText(
                this,
                mApp.getLocalizedString(StringRes.please_select_reason, "please_select_reason"),
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val userId = intent.getStringExtra("userID")
        if (userId.isNullOrEmpty()) return

        val courseId = intent.getStringExtra("COURSE_ID")
        val reason = reasonAdapter!!.selectedValue!!

        sendUserReport(userId, courseId, reason)
    }




    /**
     * The enabled state uses the colorPrimary tint and the disabled state uses colorDisabled, so
     * the button's look follows its enabled flag.
     */
    fun setSubmitEnabled(isEnabled: Boolean) = with(binding) {
        btnSubmit.isEnabled = isEnabled
        if (isEnabled) {
            btnSubmit.backgroundTintList = ContextCompat.getColorStateList(this@ReportBlockActivity, ColorRes.colorPrimary)
        } else {
            btnSubmit.backgroundTintList = ContextCompat.getColorStateList(this@ReportBlockActivity, ColorRes.colorDisabled)
        }
    }
}
