/*
 * Closed set of list events. Six cases carry a ParticipantBase or one of its subtypes, Labeled
 * carries a string, and three are data-free singletons. Each case passes a distinct code from 0 to
 * 9 to the private constructor, so only these nested cases can extend it.
 */
package app.bralebex

sealed class ParticipantAction private constructor(val code: Int) {
    class Pinned(val participant: ParticipantBase) : ParticipantAction(7)

    class Selected(val participant: ParticipantBase) : ParticipantAction(3)

    class Removed(val participant: RemovedParticipant) : ParticipantAction(5)

    class Added(val participant: AddedParticipant) : ParticipantAction(1)

    class Joined(val participant: JoinedParticipant) : ParticipantAction(6)

    class Left(val participant: MeetingParticipantItem) : ParticipantAction(8)

    class Labeled(val label: String) : ParticipantAction(0)

    object Dismiss : ParticipantAction(2)

    object Cancelled : ParticipantAction(4)

    object Reset : ParticipantAction(9)
}
