package app.bralebex

import android.view.View
import app.participant.Participant
import utils.AttributeReader

/** A row of the participant list ([ParticipantAdapter]); its view type picks the holder that shows it. */
sealed class Deferred(val viewType: Int)

/** What a row shows of its participant; [showDivider] hides the row's divider when set (the last row of its group). */
class ParticipantRow(
    val participant: Participant,
    val displayName: String = participant.name,
    val showDivider: Boolean = false,
    val isPinned: Boolean = participant.isPinned(),
    val isHighlighted: Boolean = false,
    val isHost: Boolean = participant.isHost,
) {
    val id: String get() = participant.id
}

class LabelItem(val label: String) : Deferred(0)

/** One who waits in the waiting room. */
class WaitlistedRequestItem(val metadata: ParticipantRow) : Deferred(1)

/** Admits everyone in the waiting room. */
object AcceptAllItem : Deferred(2)

class ParticipantItem(val metadata: ParticipantRow) : Deferred(3)

object SearchItem : Deferred(4)

class LivestreamRequestItem(val metadata: ParticipantRow) : Deferred(5)

/** One who asks to join the stage. */
class StageAccessRequestItem(val metadata: ParticipantRow) : Deferred(6)

class ParticipantDetailItem(val metadata: ParticipantRow) : Deferred(7)

class CompactParticipantItem(val metadata: ParticipantRow) : Deferred(8)

/** Lets everyone who asks onto the stage. */
class AcceptAllWaitlistedItem : Deferred(9)

internal fun View.show() = AttributeReader.show(this)

internal fun View.hide() = AttributeReader.hide(this)
