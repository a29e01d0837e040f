package com.community.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import api2.ApiClient
import app.attachment.ChannelUtils
import com.community.retrofit.ApiInterface
import com.galridex.reader.R
import com.galridex.reader.community.AudioRoom
import com.galridex.reader.community.ChannelModel
import com.galridex.reader.community.Member
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A channel's audio room (extra CHANNEL) for this user's member (extra USER): joins the room that
 * is live, or starts one, and lists the user in it; leaving the room that the user started ends
 * it. The sound itself runs on the device's audio engine, which is not part of this program.
 */
class AudioRoomsActivity : AppCompatActivity() {

    private val api: ApiInterface by lazy { ApiClient.factory.createClient().create(ApiInterface::class.java) }

    /** Whether this user started the room (no room was live), and so ends it on leaving. */
    var startedHere = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_rooms)
        val channel = intent.getParcelableExtra<ChannelModel>("CHANNEL")
        val user = intent.getParcelableExtra<Member>("USER")
        val entityUuid = ChannelUtils.currentEntity()?.uuid
        val status = findViewById<TextView>(R.id.txt_status)
        val users = findViewById<LinearLayout>(R.id.ll_users)
        findViewById<TextView>(R.id.txt_title).text = "#${channel?.name}"

        startedHere = channel?.isAudioRoomActive != true
        val call = if (startedHere) api.createAudioRoom(entityUuid, channel?.id, AudioRoom(isActive = true))
            else api.joinAudioRoom(entityUuid, channel?.id)
        call.enqueue(object : Callback<AudioRoom> {
            override fun onResponse(call: Call<AudioRoom>, response: Response<AudioRoom>) {
                if (response.body()?.isActive != true) return onFailure(call, IllegalStateException("no room"))
                status.text = getString(R.string.audio_room_live)
                val row = layoutInflater.inflate(R.layout.item_audio_room_user, users, false)
                row.findViewById<TextView>(R.id.txt_name).text = ChannelUtils.getFullName(user)
                users.addView(row)
            }

            override fun onFailure(call: Call<AudioRoom>, t: Throwable) {
                status.text = getString(R.string.audio_room_unavailable)
            }
        })
        findViewById<View>(R.id.btn_leave).setOnClickListener {
            if (startedHere) Thread { runCatching { api.endAudioRoom(entityUuid, channel?.id).execute() } }.start()
            finish()
        }
    }
}
