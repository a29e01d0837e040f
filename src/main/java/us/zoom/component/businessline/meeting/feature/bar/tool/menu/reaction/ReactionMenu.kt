/*
 * Shows the meeting toolbar's reaction menu as a popup and sends each tap back to the reaction
 * controller. MainPage wraps MenuContent in a ZMMenu sized and coloured by ToolbarMenuStyle.
 * MenuContent reads the controller's state flows and shows up to four panels in a fixed order:
 * dynamic emoji, normal emoji, NVF and raise hand, each gated by a flag in the menu state. Every
 * click handler first forwards the action to ReactionController, then asks ZmToolbarPageController
 * to dismiss this menu, so one tap both acts and closes the popup.
 */
package us.zoom.component.businessline.meeting.feature.bar.tool.menu.reaction

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import us.zoom.component.businessline.meeting.feature.bar.tool.controller.ZmToolbarPageController
import us.zoom.prism.compose.widgets.menu.ZMMenu
import us.zoom.proguard.ToolbarMenu
import us.zoom.proguard.ToolbarMenuStyle
import us.zoom.proguard.ReactionController

/**
 * A toolbar menu that only draws and routes clicks. ReactionController supplies the state and
 * handles the reactions, while baseController owns whether the menu is shown.
 */
class ReactionMenu(
    private val baseController: ZmToolbarPageController,
    private val controller: ReactionController,
    override val tag: String
) : ToolbarMenu {

    companion object {
        private const val TAG = "ReactionMenu"
    }

    @Composable
    override fun MainPage() {
        // expanded is fixed to true, so the menu never hides itself. It closes only when
        // baseController drops it after a dismissMenu(this) call.
        ZMMenu(
            modifier = Modifier
                .width(ToolbarMenuStyle.menuWidth())
                .background(ToolbarMenuStyle.menuBackground()),
            expanded = true,
            onDismissRequest = ::onClickDismiss
        ) {
            MenuContent()
        }
    }

    @Composable
    private fun MenuContent() {
        // Each flow is collected with lifecycle awareness, so any new emission recomposes this
        // content. Collection pauses while the lifecycle is below STARTED.
        val dataMenuState = controller.menuState().collectAsStateWithLifecycle()
        val dataNormalSkinTone = controller.elementState().collectAsStateWithLifecycle()
        val dataDynamicSkinTone = controller.skinTone().collectAsStateWithLifecycle()
        val dataMirrorMyVideo = controller.mirrorMyVideo().collectAsStateWithLifecycle()

        Column(
            modifier = Modifier.padding(4.dp)
        ) {
            // The panels appear in this fixed order. A 10 dp spacer follows each of the first
            // three, so two visible panels are always separated by one gap.
            if (dataMenuState.value.isDynamicEmojiVisible()) {
                DynamicEmojiPanel(
                    skinTone = dataDynamicSkinTone.value,
                    onClickBalloon = ::onClickDynamicBalloon,
                    onClickRocket = ::onClickDynamicRocket,
                    onClickThumbup = ::onClickDynamicThumbup,
                    onClickJoy = ::onClickDynamicJoy,
                    onClickTada = ::onClickDynamicTada,
                    onClickHeart = ::onClickDynamicHeart
                )
                Spacer(modifier = Modifier.height(10.dp))
            }

            if (dataMenuState.value.isNormalEmojiVisible()) {
                // The normal panel takes its skin tone from the same skinTone() flow as the
                // dynamic panel, not from elementState().
                NormalEmojiPanel(
                    skinTone = dataDynamicSkinTone.value,
                    onClickClap = ::onClickNormalClap,
                    onClickThumbup = ::onClickNormalThumbup,
                    onClickHeart = ::onClickNormalHeart,
                    onClickJoy = ::onClickNormalJoy,
                    onClickOpenMouth = ::onClickNormalOpenMouth,
                    onClickTada = ::onClickNormalTada
                )
                Spacer(modifier = Modifier.height(10.dp))
            }

            if (dataMenuState.value.isNvfVisible()) {
                // All five selected flags are read from the elementState() value. A highlighted
                // NVF item therefore reflects the controller's state, not a local toggle.
                NVFPanel(
                    yesSelected = dataNormalSkinTone.value.isYesEnabled(),
                    noSelected = dataNormalSkinTone.value.isNoEnabled(),
                    slowSelected = dataNormalSkinTone.value.isSlowEnabled(),
                    fastSelected = dataNormalSkinTone.value.isFastEnabled(),
                    coffeeSelected = dataNormalSkinTone.value.isCoffeeEnabled(),
                    onClickYes = ::onClickNVFYes,
                    onClickNo = ::onClickNVFNo,
                    onClickSlow = ::onClickNVFSlow,
                    onClickFast = ::onClickNVFFast,
                    onClickCoffee = ::onClickNVFCoffee
                )
                Spacer(modifier = Modifier.height(10.dp))
            }

            // Raise hand is the last panel and has no trailing spacer. Its selected state comes
            // from isHandRaised() on the same elementState() value.
            if (dataMenuState.value.isRaiseHandVisible()) {
                RaiseHandPanel(
                    skinTone = dataDynamicSkinTone.value,
                    selected = dataNormalSkinTone.value.isHandRaised(),
                    onClickRaiseHand = ::onClickRaiseHand
                )
            }
        }
    }

    /**
     * Every click handler below follows this pattern: call the matching controller action first,
     * then dismiss. Passing this tells baseController which menu to close. If a new handler left
     * out the dismiss call, the menu would stay open after the tap.
     */
    private fun onClickDynamicBalloon() {
        controller.onClickDynamicBalloon()
        baseController.dismissMenu(this)
    }

    private fun onClickDynamicHeart() {
        controller.onClickDynamicHeart()
        baseController.dismissMenu(this)
    }

    private fun onClickDynamicJoy() {
        controller.onClickDynamicJoy()
        baseController.dismissMenu(this)
    }

    private fun onClickDynamicRocket() {
        controller.onClickDynamicRocket()
        baseController.dismissMenu(this)
    }

    private fun onClickDynamicTada() {
        controller.onClickDynamicTada()
        baseController.dismissMenu(this)
    }

    private fun onClickDynamicThumbup() {
        controller.onClickDynamicThumbup()
        baseController.dismissMenu(this)
    }

    private fun onClickNVFCoffee() {
        controller.onClickNVFCoffee()
        baseController.dismissMenu(this)
    }

    private fun onClickNVFFast() {
        controller.onClickNVFFast()
        baseController.dismissMenu(this)
    }

    private fun onClickNVFNo() {
        controller.onClickNVFNo()
        baseController.dismissMenu(this)
    }

    private fun onClickNVFSlow() {
        controller.onClickNVFSlow()
        baseController.dismissMenu(this)
    }

    private fun onClickNVFYes() {
        controller.onClickNVFYes()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalClap() {
        controller.onClickNormalClap()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalHeart() {
        controller.onClickNormalHeart()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalJoy() {
        controller.onClickNormalJoy()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalOpenMouth() {
        controller.onClickNormalOpenMouth()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalTada() {
        controller.onClickNormalTada()
        baseController.dismissMenu(this)
    }

    private fun onClickNormalThumbup() {
        controller.onClickNormalThumbup()
        baseController.dismissMenu(this)
    }

    private fun onClickRaiseHand() {
        controller.onClickRaiseHand()
        baseController.dismissMenu(this)
    }

    /**
     * Used as onDismissRequest for taps outside the menu or a back press. It closes the menu
     * without sending any reaction.
     */
    private fun onClickDismiss() {
        baseController.dismissMenu(this)
    }
}
