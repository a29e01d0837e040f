package com.mireto.realtimekit.ui.view

import errors.MeetingError
import utils.Dimens
import core.MeetingRoomEventListener
import app.participant.RealtimeKitMeeting
import com.galridex.reader.R.string as ResourceStrings
import com.mireto.realtimekit.ui.view.button.RtkButton
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

/**
 * A [RtkButton] that joins the bound meeting when clicked.
 * While joining, the label shows the joining text and the button is not clickable;
 * once the meeting is joined or joining fails, the default label returns.
 *
 * Usage:
 * - Bind after creating your client:
 * `joinButton.bindMeeting(rtkClient, nameInput)`
 */
internal class RtkJoinButton : RtkButton {

    private val clickListener = View.OnClickListener {
        onJoinClick(this, it)
    }

    /**
     * Joining makes the button unclickable and shows the joining label. Joined and join-failed
     * both restore the default label and clickability.
     */
    private val meetingListener = object : MeetingRoomEventListener {
        override fun onMeetingRoomConnecting() {
            super.onMeetingRoomConnecting()
            text = context.getString(ResourceStrings.rtkjoinbutton_label_joining)
            isClickable = false
        }

        override fun onMeetingRoomJoinCompleted(meetingRoom: RealtimeKitMeeting) {
            super.onMeetingRoomJoinCompleted(meetingRoom)
            isClickable = true
            text = context.getString(ResourceStrings.rtkjoinbutton_label)
        }

        override fun onMeetingRoomJoinError(exception: MeetingError) {
            super.onMeetingRoomJoinError(exception)
            isClickable = true
            text = context.getString(ResourceStrings.rtkjoinbutton_label)

        }
    }
    
    /**
     * Null until bindMeeting and again after detach, so every use goes through a safe call.
     */
    private var meeting: RealtimeKitMeeting? = null
    private var nameInput: EditText? = null

    /**
     * Binds a [RealtimeKitMeeting] instance to this button, listens to its join events
     * and updates the enabled state once.
     */
    fun bindMeeting(meeting: RealtimeKitMeeting, nameInput: EditText?) {
        this.nameInput=nameInput
        this@RtkJoinButton.meeting = meeting
        // Each bind adds the listener again; it is removed only on detach.
        this.meeting?.addMeetingRoomEventListener(meetingListener)
        setOnClickListener(clickListener)
        updateEnabledState()
    }

    /**
     * Drops the meeting and input references, so after detach the button does nothing until it is
     * bound again.
     */
    override fun onDetachedFromWindow() {
        setOnClickListener(null)
        nameInput=null
        meeting?.removeMeetingRoomEventListener(meetingListener)
        meeting=null
        super.onDetachedFromWindow()
    }

     @JvmOverloads
     constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs){
         text = getContext().getString(ResourceStrings.rtkjoinbutton_label)
     }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        text = getContext().getString(ResourceStrings.rtkjoinbutton_label)
    }

    companion object {
           private fun onJoinComplete(button: RtkJoinButton) {
               button.isClickable = true
           }

           private fun onJoinError(button: RtkJoinButton,it: MeetingError) {
               button.isClickable = true
           }

           /**
            * Checks that a name was entered when one is required, then joins the meeting.
            * Disables the button to prevent double taps; re-enables on completion or error.
            */
           private fun onJoinClick(button: RtkJoinButton,it:  View) {
               // The name check runs only when a name input was given and every link of the
               // permissions chain is non-null. Otherwise the join goes ahead unchecked. Blank
               // covers empty and whitespace-only text.
               val edittext=button.nameInput


               edittext?.let { input ->
                   val meeting=button.meeting
                   meeting?.selfService?.let { self->
                       self.permissions?.let { permissions->
                           permissions.miscellaneous?.let { miscellaneous->
                               if(miscellaneous.isVisible()){
                                   if(input.text.isNullOrBlank()){
                                       Dimens.showMessage(button.context,button,"Please enter name")
                                       return
                                   }
                               }
                           }
                       }
                   }
               }

               // Blocks double taps until joinRoom reports back. The callbacks restore only
               // clickability; the label is restored by meetingListener.
               button.isClickable = false
               button.meeting?.joinRoom(
                   onSuccess = { onJoinComplete(button) },
                   onFailure = { onJoinError(button,it) }
               )
           }
    }

    /**
     * Disables the button when the bound meeting's self service reports that self video is enabled.
     */
    private fun updateEnabledState() {

        // This only ever sets isEnabled to false. Nothing here turns it back on.
        meeting?.let {
            if (it.selfService.isVideoEnabled()) {
                this.isEnabled = false
                return
            }

        }
    }
}
