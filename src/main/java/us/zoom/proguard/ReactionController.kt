/*
 * Builds the reaction menu's state from the SDK's flows and turns each click into one SDK call.
 * Panel visibility follows sdk.videoStarted. Feedback highlighting and the raised hand combine
 * sdk.nonverbalFeedback and sdk.handUp. Both are shared in the controller's own main scope while
 * there are subscribers and start from the SDK's current values. The skin tone starts at 1 and
 * mirroring starts at false.
 */
package us.zoom.proguard

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The reaction menu's model: which panels show, the nonverbal feedback and raised hand that the
 * SDK holds, and the skin tone. Every click sends its reaction or feedback through the SDK.
 */
class ReactionController(private val sdk: MeetingSdk) {

    /** Panels shown; the dynamic emoji panel needs video, which animates them. */
    data class MenuState(private val dynamic: Boolean) {
        fun isDynamicEmojiVisible() = dynamic
        fun isNormalEmojiVisible() = true
        fun isNvfVisible() = true
        fun isRaiseHandVisible() = true
    }

    /**
     * Each check compares the one feedback value, so at most one of the five feedback buttons
     * reads enabled; a null or unknown feedback enables none of them.
     */
    data class ElementState(private val feedback: String?, private val handRaised: Boolean) {
        fun isYesEnabled() = feedback == YES
        fun isNoEnabled() = feedback == NO
        fun isSlowEnabled() = feedback == SLOW
        fun isFastEnabled() = feedback == FAST
        fun isCoffeeEnabled() = feedback == COFFEE
        fun isHandRaised() = handRaised
    }

    companion object {
        /**
         * ElementState compares the feedback against these same strings, so feedback sent by an
         * NVF click enables its button once the SDK's flow reports it.
         */
        const val YES = "yes"
        const val NO = "no"
        const val SLOW = "slow"
        const val FAST = "fast"
        const val COFFEE = "coffee"
    }

    private val scope = MainScope()
    private val tone = MutableStateFlow(1)
    private val mirror = MutableStateFlow(false)
    /**
     * The SDK's current value is the initial state, so a reader sees the right panels before the
     * first emission. For example, a started video gives MenuState(true), which shows the dynamic
     * panel.
     */
    private val menu: StateFlow<MenuState> = sdk.videoStarted.map(::MenuState)
        .stateIn(scope, SharingStarted.WhileSubscribed(), MenuState(sdk.videoStarted.value))
    /**
     * combine emits again whenever either flow changes and pairs the latest feedback with the
     * latest hand state.
     */
    private val element: StateFlow<ElementState> = combine(sdk.nonverbalFeedback, sdk.handUp, ::ElementState)
        .stateIn(scope, SharingStarted.WhileSubscribed(), ElementState(sdk.nonverbalFeedback.value, sdk.handUp.value))

    fun menuState(): StateFlow<MenuState> = menu
    fun elementState(): StateFlow<ElementState> = element
    fun skinTone(): StateFlow<Int> = tone
    fun mirrorMyVideo(): StateFlow<Boolean> = mirror

    fun onClickDynamicBalloon() = sdk.sendReaction("balloon")
    fun onClickDynamicRocket() = sdk.sendReaction("rocket")
    fun onClickDynamicThumbup() = sdk.sendReaction("thumbsup")
    fun onClickDynamicJoy() = sdk.sendReaction("joy")
    fun onClickDynamicTada() = sdk.sendReaction("tada")
    fun onClickDynamicHeart() = sdk.sendReaction("heart")
    fun onClickNormalClap() = sdk.sendReaction("clap")
    /**
     * The normal and dynamic thumbs-up send the same reaction name, as do heart, joy and tada, so
     * the SDK cannot tell which panel was clicked.
     */
    fun onClickNormalThumbup() = sdk.sendReaction("thumbsup")
    fun onClickNormalHeart() = sdk.sendReaction("heart")
    fun onClickNormalJoy() = sdk.sendReaction("joy")
    fun onClickNormalOpenMouth() = sdk.sendReaction("openmouth")
    fun onClickNormalTada() = sdk.sendReaction("tada")
    fun onClickNVFYes() = sdk.sendFeedback(YES)
    fun onClickNVFNo() = sdk.sendFeedback(NO)
    fun onClickNVFSlow() = sdk.sendFeedback(SLOW)
    fun onClickNVFFast() = sdk.sendFeedback(FAST)
    fun onClickNVFCoffee() = sdk.sendFeedback(COFFEE)
    /**
     * Flips the SDK's current hand state: a raised hand is lowered and a lowered hand is raised.
     */
    fun onClickRaiseHand() = sdk.setHandRaised(!sdk.handUp.value)
}
