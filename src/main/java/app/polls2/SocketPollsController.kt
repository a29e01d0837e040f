/*
 * Carries polls over the socket service. subscribe registers one listener for create and update
 * events; it decodes each payload into a Poll and upserts it with notification. loadPolls fetches
 * the full list once and upserts each poll silently before a single showPolls. Outgoing creates
 * and votes are encoded requests, and the local list changes only when the server's events or list
 * come back.
 */
package app.polls2

import app.preset.PollPermissions
import kotlin.coroutines.cancellation.CancellationException
import observability.MeetingLogger
import proto.CreatePollRequest
import proto.PollDto
import proto.PollEventMessage
import proto.PollListMessage
import proto.VotePollRequest
import socket2.EventListener
import socket2.SocketService

class SocketPollsController(
        permissions: PollPermissions,
        private val socket: SocketService
) : AbstractPollsController(permissions) {

    /**
     * One listener serves both registered events; it ignores events with no payload and any other
     * event id.
     */
    private val socketListener =
            object : EventListener {
                override fun onEvent(
                        event: Int,
                        eventName: String?,
                        payload: ByteArray?
                ) {
                    if (payload == null) {
                        MeetingLogger.warn("PollsSocketServiceController::socketEvent " +
                                  "$event::received payload is null")
                        return
                    }
                    when (event) {
                        PollEvent.CREATE_POLL.id, PollEvent.UPDATE_POLL.id -> {
                            MeetingLogger.info("RealtimeKitPolls::onEvent::event $event")
                            val pollEvent = PollEventMessage.ADAPTER.decode(payload)
                            // An event whose message carries no poll is dropped without any log.
                            pollEvent.poll?.let { pollDto ->
                                val poll = toPoll(pollDto)
                                upsertPoll(poll, true)
                            }
                        }
                    }
                }
            }

    override fun subscribe() {
        MeetingLogger.info("RealtimeKitPolls::using socket-service polls::")
        socket.addListener(PollEvent.CREATE_POLL.id, socketListener)
        socket.addListener(PollEvent.UPDATE_POLL.id, socketListener)
    }

    override suspend fun sendCreatePoll(
            question: String,
            options: List<String>,
            anonymous: Boolean,
            hideVotes: Boolean
    ) {
        MeetingLogger.info("RealtimeKitPolls::sendPoll::")
        val request =
                CreatePollRequest(
                        question,
                        options,
                        anonymous
                )
        socket.send(
                PollEvent.CREATE_POLL.id,
                CreatePollRequest.ADAPTER.encode(request)
        )
    }

    override suspend fun sendVote(poll: Poll, option: PollOption) {
        MeetingLogger.info("RealtimeKitPolls::sendVote::")
        // The vote is sent as the option's position in poll.options, found by full data-class
        // equality; an option that is not in the list gives -1.
        socket.send(
                PollEvent.VOTE_POLL.id,
                VotePollRequest.ADAPTER.encode(
                        VotePollRequest(poll.id, poll.options.indexOf(option))
                )
        )
    }

    override suspend fun loadPolls() {
        MeetingLogger.debug("RealtimeKitPolls::loadPolls::")
        // Cancellation is rethrown so that coroutine cancellation still propagates; any other
        // failure is logged and leaves the list as it was.
        val payload = try {
            socket.request(PollEvent.GET_POLLS.id, null) as ByteArray?
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MeetingLogger.warn("RealtimeKitPolls::loadPolls::request failed ${e.message}")
            return
        }
        try {
            // A null reply is treated as having no polls to add.
            payload?.let {
                // Upserting without notice avoids one callback per poll; the single showPolls
                // below covers them all.
                PollListMessage.ADAPTER.decode(it).polls.forEach { poll ->
                    upsertPoll(toPoll(poll), false)
                }
                // Nothing is shown when the list is empty, for example in a meeting with no polls
                // yet.
                if (polls.isNotEmpty()) {
                    notifyListeners { it.showPolls(polls) }
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            MeetingLogger.warn("RealtimeKitPolls::loadPolls::decode failed ${e.message}")
            return
        }
    }

    /**
     * Flattens the DTO and collects every voter id across all options into voted, with duplicates
     * removed. For example, option A with votes u1 and u2 plus option B with u1 gives voted [u1,
     * u2]. A missing count becomes 0.
     */
    private fun toPoll(dto: PollDto): Poll {
        val options = mutableListOf<PollOption>()
        val votedOptions = mutableListOf<String>()
        dto.options.forEach {
            val votes = mutableListOf<PollVote>()
            val option = PollOption(it.text, votes, it.count?.toInt() ?: 0)
            it.votes.forEach { vote ->
                votes.add(PollVote(vote.id, vote.name))
                votedOptions.add(vote.id)
            }
            options.add(option)
        }
        return Poll(
                id = dto.pollId,
                question = dto.question,
                anonymous = dto.anonymous,
                hideVotes = dto.hideVotes,
                createdBy = dto.createdBy,
                options = options,
                voted = votedOptions.distinct()
        )
    }
}
