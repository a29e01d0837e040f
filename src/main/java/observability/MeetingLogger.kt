/*
 * MeetingLogger queues log entries in memory and posts them in batches through the controller's
 * API client. attach must run first: it stores the controller, builds the meeting metadata on the
 * controller's scope, and then flushes every seven seconds for as long as that scope runs. Until a
 * controller is attached, log calls only print to the console, because queueing and metadata
 * updates are launched on a scope that does not exist yet. The queue is guarded by a mutex. An
 * error-level entry triggers an extra flush that sends everything queued.
 */
package observability

import app.config.SdkConfig
import controller.Controller
import io.ktor.utils.io.core.toByteArray
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.format.format
import kotlinx.datetime.toLocalDateTime
import network.api.JsonHolder
import kotlinx.atomicfu.atomic

object MeetingLogger {

    /**
     * Null until attach runs, so every scope launch below is skipped.
     */
    private var controller: Controller? = null
    private lateinit var meetingMetaData: MeetingMetaData

    @OptIn(FormatStringsInDatetimeFormats::class)
    private val formatter = DateTimeComponents.Format {
        // The trailing 'Z' is a literal character, which is correct only because buildTimestamp
        // converts to UTC first.
        byUnicodePattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'")
    }

    private val mutex = Mutex()
    /**
     * Gives each entry a unique, increasing id, starting at 0.
     */
    private val idGenerator = atomic(0)
    private val pendingEntries = mutableListOf<RtkLog>()

    private fun buildTimestamp(): String {
        return formatter.format {
            setDateTime(Clock.System.now().toLocalDateTime(TimeZone.UTC))
        }
    }

    fun attach(c: Controller) {

        controller = c
        val platform = c.platformUtilsProvider.platformUtils
        val meetingInfo = c.metaController

        // The metadata is assigned inside the coroutine, so setMeetingIds and setSdkInfo rely on
        // running after it on the same scope.
        c.scope.launch {
            meetingMetaData = MeetingMetaData(
                osVersion = platform.sdkVersion,
                batteryLevel = platform.batteryLevel,
                deviceModel = platform.deviceModel,
                deviceInfo = platform.manufacturerModel,
                sdkType = platform.coreName,
                deviceType = platform.deviceType,
                peerId = meetingInfo.peerId,
                user = meetingInfo.participantId,
                sdkVersion = SdkConfig.sdkVersion,
                meetingId = meetingInfo.meetingId,
                organizationId = meetingInfo.organizationId,
                isMobile = true,
            )

            // Never returns, so this coroutine lives as long as the controller scope.
            delayThenFlush(7000L)
        }
    }

    private suspend fun delayThenFlush(timeout: Long) {
        while (true) {
            // Flushes before the first wait, so entries logged before attach completes go out
            // right away.
            flushPendingEntries()
            delay(timeout)
        }
    }

    fun setMeetingIds(
        organizationId: String,
        meetingId: String
    ) {
        controller?.scope?.launch {
            meetingMetaData = meetingMetaData.copy(
                organizationId = organizationId,
                meetingId = meetingId,
            )
        }
    }

    fun setSdkInfo(
        sdkName: String,
        sdkVersion: String
    ) {
        controller?.scope?.launch {
            meetingMetaData = meetingMetaData.copy(
                uiKitSdkName = sdkName,
                uiKitSdkVersion = sdkVersion
            )
        }
    }

    private suspend fun flushPendingEntries(forceSend: Boolean = false) {
        try {
            var batch = mutex.withLock {
                // A periodic flush sends at most the 500 oldest entries. A forced flush sends the
                // whole queue.
                val maxSize = if (forceSend) Int.MAX_VALUE else 500
                pendingEntries.take(maxSize)
            }
            if (batch.isEmpty()) return
            // A snapshot, so later metadata updates do not affect this payload.
            val metaData1 = meetingMetaData
            var payload = PostRtkLogs(
                meetingMetadata = metaData1,
                logs = batch.flatMap { it.toMap().entries },
                serviceName = "mobile-core"
            )
            val serialized = JsonHolder.json.encodeToString(
                PostRtkLogs.serializer(),
                payload
            )
            // Integer division rounds down. For example, 154,624 bytes gives 151 KB and triggers
            // filtering, while 153,599 bytes gives 149 KB and does not.
            val sizeInKB = (serialized.toByteArray().size / 1024)
            if (sizeInKB > 150) {
                // Oversized payloads only carry warnings and errors
                batch = batch.filter { it.level == LogLevel.Warn || it.level == LogLevel.Error }
                // The payload is rebuilt from the filtered batch, and the size is not checked
                // again.
                payload = PostRtkLogs(
                    meetingMetadata = meetingMetaData,
                    logs = batch.flatMap { it.toMap().entries },
                    serviceName = "mobile-core"
                )
            }
            // Entries are removed only after sendLogs returns. If it throws, the catch keeps them
            // queued for the next flush.
            controller?.apiClient?.sendLogs(payload)
            mutex.withLock {
                // Entries added while the send was in progress are not in the batch, so they stay
                // queued.
                pendingEntries.removeAll(batch)
            }
        } catch (e: Exception) {
            // Failed flushes are dropped; entries not removed stay queued
        }
    }

    private fun log(message: String, level: LogLevel, attachments: Map<String, Any?>?) {
        // Console output does not depend on attach.
        if (SdkConfig.isLoggingEnabled()) println("RTKitLog:: $level $message")
        controller?.scope?.launch {

            // The lock keeps ids, timestamps and queue order consistent across concurrent log
            // calls.
            mutex.withLock {
                val msg = RtkLog(
                    id = idGenerator.getAndIncrement(),
                    message = message,
                    loggedAt = buildTimestamp(),
                    level = level,
                    attrs = attachments?.mapValues { it.value?.toString() }
                )
                pendingEntries.add(msg)
            }

            // Runs after the lock is released, because the flush takes the same mutex.
            if (level == LogLevel.Error) launchForcedFlush()
        }
    }

    private fun launchForcedFlush() {
        controller?.scope?.launch {
            try {
                flushPendingEntries(forceSend = true)
            } catch (e: Exception) {
                // Ignored
            }
        }
    }

    fun debug(message: String, attachments: Map<String, Any?>? = null) {
        log(message, LogLevel.Debug, attachments)
    }

    fun info(message: String, attachments: Map<String, Any?>? = null) {
        log(message, LogLevel.Info, attachments)
    }

    fun warn(message: String, attachments: Map<String, Any?>? = null) {
        log(message, LogLevel.Warn, attachments)
    }

    fun warnWithCause(message: String, cause: Throwable) {
        // Represents the throwable as string attributes; the message may be null.
        log(message, LogLevel.Warn, mapOf(
            "error.message" to cause.message,
            "error.stack" to cause.stackTraceToString(),
            "error.isException" to "true"
        ))
    }

    fun error(message: String, attachments: Map<String, Any?>? = null) {
        log(message, LogLevel.Error, attachments)
    }

    fun errorWithCause(message: String, cause: Throwable) {
        log(message, LogLevel.Error, mapOf(
            "error.message" to cause.message,
            "error.stack" to cause.stackTraceToString(),
            "error.isException" to "true"
        ))
    }

}
