/*
 * Builds Jetpack Compose subscription screens from a State<SubscriptionUiState> owned by the
 * caller. No function here changes that state: every tap, back press and API request goes back out
 * through a callback, and the next state value drives the next recomposition. The overload that
 * takes explicit Dp values draws a fixed-height scrolling page with background art, a toast bar, a
 * loading overlay, two plan buttons and a checkout button. The shorter overload resolves its own
 * dimensions. It then shows either a spinner, which also calls onCallApi, or the SelectPlansA
 * radio list. The parameterless functions at the end pass fixed states to the shorter overload.
 */
package com.belrozo.videobox.billing

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button as MaterialButton
import androidx.compose.material.ButtonDefaults as MaterialButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme as MaterialTheme2
import androidx.compose.material.Surface as MaterialSurface
import androidx.compose.material.Text as MaterialText
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import us.zoom.videomeetings.R
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import kotlinx.coroutines.flow.MutableStateFlow
import us.zoom.proguard.SubscriptionUiState

/**
 * Layout overload: the caller supplies every margin and the header height, and no value is read
 * from dimension resources here. Kotlin picks this overload only when headerHeight, bigMargin,
 * bigMargin24dp and normalMargin are passed. None of the sample functions pass them, so they all
 * reach the other overload.
 */
@Composable
fun SubscriptionDetailScreenA(
    modifier: Modifier,
    headerHeight: Dp,
    bigMargin: Dp,
    bigMargin24dp: Dp,
    normalMargin: Dp,
    onBackPressed: () -> Unit,
    onUiStateChanged: State<SubscriptionUiState>,
    onCallApi: () -> Unit,
    onMonthlyClicked: () -> Unit,
    onAnnualClicked: () -> Unit,
    onSubscribeClicked: () -> Unit
) {
    // A Material 2 surface wraps the header and the scrolling content, so their colors and text
    // defaults come from the Material 2 theme and not from Material 3.
    MaterialSurface {
        Column {
            // header
            Row(
                modifier = Modifier
                    .height(headerHeight)
                    .fillMaxWidth()
                    .background(color = colorResource(id = R.color.zm_v1_gray_F500)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the close icon goes straight to onBackPressed; no state is checked
                // first.
                IconButton(onClick = onBackPressed) {
                    ZMosaicIcon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = null,
                        tintColor = Color.White
                    )
                }
                // the end padding balances the back button so the title stays centered
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 0.dp, end = headerHeight),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The title is the only child of a centered column whose end padding equals
                    // headerHeight, so it is centered across the width left after that padding.
                    MaterialText(
                        text = stringResource(id = R.string.zm_subscription_title_378649),
                        color = colorResource(id = R.color.zm_v1_white),
                        fontSize = 18.sp,
                        style = MaterialTheme2.typography.h6
                    )
                }
            }

            // content
            Column(modifier = Modifier.verticalScroll(state = rememberScrollState())) {
                val screenHeightDp = LocalConfiguration.current.screenHeightDp
                // The fixed 780dp height gives the constraint layout a bounded size inside
                // verticalScroll. That modifier measures children with unbounded height, so links
                // to parent.bottom would have no edge to attach to without it.
                val contentHeight = 780
                ConstraintLayout(
                    modifier = Modifier.fillMaxWidth().height(contentHeight.dp)
                ) {
                    // Reading value here subscribes this layout to the state, so any new
                    // SubscriptionUiState recomposes the whole content block.
                    val uiState = onUiStateChanged.value
                    // createRefs hands out one reference per destructured name; each constrainAs
                    // below attaches a composable to one of these references.
                    val (monthly, deact, mask, close, submit, imgBg, imgCancel, text, toastRoot) = createRefs()

                    // background
                    Row(modifier = Modifier
                        .constrainAs(imgBg) {
                            // Only the bottom edge is linked, so the background row sits at the
                            // bottom of the 780dp area and keeps its own measured height.
                            bottom.linkTo(parent.bottom)
                        }
                    ) {
                        ZMosaicImage(
                            alignment = androidx.compose.ui.Alignment.Center,
                            mPainter = painterResource(R.drawable.v1_subscription_detail_bg),
                            backImg = painterResource(R.drawable.v1_subscription_detail_bg),
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxWidth()
                        )
                        // The vertical padding of normalMargin is added above and below the bottom
                        // image, inside the background row.
                        Image(
                            painter = painterResource(R.drawable.v1_subscription_detail_bottom_imgs),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 0.dp, vertical = normalMargin)
                        )
                    }

                    // cancel icon img
                    Image(
                        painter = painterResource(R.drawable.v1_subscription_detail_cancel),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(color = Color.White),
                        modifier = Modifier
                            .width(230.dp)
                            .height(130.dp)
                            .constrainAs(close) {
                                // All four edges of the cancel image are linked to the disclaimer
                                // text, so the 230x130dp image is centered on the text both ways,
                                // whatever size the text has.
                                end.linkTo(text.end)
                                start.linkTo(text.start)
                                top.linkTo(text.top)
                                bottom.linkTo(text.bottom)
                            }
                    )

                    // cancel disclaimer
                    MaterialText(
                        text = stringResource(id = R.string.zm_subscription_disclaimer_378649),
                        textAlign = TextAlign.Center,
                        fontSize = 14.sp,
                        color = colorResource(id = R.color.zm_v1_font_color_gray_80),
                        modifier = Modifier
                            .width(320.dp)
                            .padding(horizontal = 16.dp, vertical = bigMargin24dp)
                            .constrainAs(text) {
                                // Linking both horizontal edges to the parent centers the
                                // 320dp-wide disclaimer text across the layout.
                                end.linkTo(parent.end)
                                start.linkTo(parent.start)

                                // The text sits between the top of the background row and the top
                                // of the monthly reference, and is centered between those two
                                // edges.
                                top.linkTo(imgBg.top)
                                bottom.linkTo(monthly.top)
                            }
                    )

                    // toast container
                    Row(modifier = Modifier
                        .widthIn(max = 600.dp)
                        .constrainAs(toastRoot) {
                            // The toast container is centered horizontally and vertically between
                            // the parent top and the bottom of the disclaimer text. Its width is
                            // capped at 600dp.
                            end.linkTo(parent.end)
                            start.linkTo(parent.start)

                            top.linkTo(parent.top)
                            bottom.linkTo(text.bottom)
                        }) {
                        // pro tips
                        MaterialText(
                            text = stringResource(id = R.string.zm_subscription_pro_tips_378649),
                            textAlign = TextAlign.Center,
                            color = colorResource(id = R.color.zm_v1_font_color_yellow),
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 18.sp,
                            modifier = Modifier
                                .padding(horizontal = 16.dp, vertical = bigMargin)
                        )
                        // toast bar
                        AnimatedVisibility(
                            visible = uiState.isToastVisible,
                            modifier = Modifier.width(640.dp),
                            enter = fadeIn(),
                            exit = fadeOut(),
                        ) {
                            // ToastRow gets the same visibility flag that drives the fade. A null
                            // showToastText reaches it as -1.
                            ToastRow(
                                isToastVisible = uiState.isToastVisible,
                                isProductLoading = uiState.isProductLoading,
                                showToastText = uiState.showToastText ?: -1,
                                onCallApi = onCallApi
                            )
                        }
                    }

                    // loading mask
                    if (uiState.isSubmitLoading) {
                        // The mask links all four edges to the parent and uses fillToConstraints.
                        // So it stretches over the whole 780dp area, not just the visible part of
                        // the scroll.
                        Box(modifier = Modifier
                            .constrainAs(mask) {
                                start.linkTo(parent.start)
                                top.linkTo(parent.top)
                                end.linkTo(parent.end)
                                bottom.linkTo(parent.bottom)

                                width = Dimension.fillToConstraints
                                height = Dimension.fillToConstraints
                            }
                            .background(
                                color = colorResource(id = R.color.zm_v1_black)
                                    .copy(alpha = 0.5f), RoundedCornerShape(0)
                            )
                        )
                        // The spinner uses the same four parent links without fillToConstraints,
                        // so it keeps its own size and is centered in the content area. It exists
                        // only while isSubmitLoading is true.
                        ZMosaicIndefiniteProgressIndicator(
                            color = Color.White,
                            modifier = Modifier
                                .constrainAs(submit) {
                                    start.linkTo(parent.start)
                                    top.linkTo(parent.top)
                                    end.linkTo(parent.end)
                                    bottom.linkTo(parent.bottom)
                                }
                        )
                    }

                    // uncancel icon
                    Image(
                        painter = painterResource(R.drawable.v1_subscription_detail_uncancel),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .size(90.dp)
                            .alpha(1f)
                            .constrainAs(imgCancel) {
                                // Like the cancel image, the 90dp icon is centered on the
                                // disclaimer text. It is declared later, so with equal z-order it
                                // is drawn on top of the cancel image.
                                end.linkTo(text.end)
                                start.linkTo(text.start)

                                top.linkTo(text.top)
                                bottom.linkTo(text.bottom)
                            }

                    )

                    // subscription container
                    Column(modifier = modifier.constrainAs(deact) {
                        // This column uses the caller's modifier, not a fresh Modifier, so padding
                        // or size passed to the screen applies here. Its bottom is linked to the
                        // parent's bottom.
                        bottom.linkTo(parent.bottom)
                    }) {
                        // SelectableSubscriptionButton
                        Row(
                            modifier = Modifier
                                .height(90.dp)
                                .padding(horizontal = 0.dp, vertical = bigMargin)
                        ) {
                            // monthly
                            Column(modifier = Modifier.fillMaxHeight()
                                .weight(1f)
                            ) {
                                // Both plan buttons take their price from
                                // currentSelectedSubscriptionType when it is set. Only when it is
                                // null does each fall back to its own constant's duration price.
                                SelectableSubscriptionButton(
                                    title = stringResource(id = R.string.zm_subscription_monthly_title_378649),
                                    wasPurchased = uiState.isMonthlyPurchased,
                                    enabled = uiState.isMonthlyPurchaseEnable,
                                    price = (uiState.currentSelectedSubscriptionType
                                        ?: MONTHLY_SUBSCRIPTION_TYPE).duration.price,
                                    startDate = uiState.monthlyStartDate,
                                    expireDate = uiState.monthlyExpiredDate,
                                    modifier = Modifier,
                                    onClick = onMonthlyClicked
                                )
                            }

                            // The two weighted columns split the row width that is left after this
                            // 32dp gap. For example, a 400dp row gives each button 184dp.
                            Spacer(modifier = Modifier.width(32.dp))

                            // annual
                            Column(modifier = Modifier.fillMaxHeight()
                                .weight(1f)
                            ) {
                                // Annual counterpart of the monthly button: purchase flags, start
                                // and expiry dates come from the annual fields, and taps go to
                                // onAnnualClicked.
                                SelectableSubscriptionButton(
                                    title = stringResource(id = R.string.zm_subscription_annual_title_378649),
                                    wasPurchased = uiState.isAnnualPurchased,
                                    enabled = uiState.isAnnualPurchaseEnable,
                                    price = (uiState.currentSelectedSubscriptionType
                                        ?: ANNUAL_SUBSCRIPTION_TYPE).duration.price,
                                    startDate = uiState.annualStartDate,
                                    expireDate = uiState.annualExpiredDate,
                                    modifier = Modifier,
                                    onClick = onAnnualClicked
                                )
                            }
                        }

                        // "Checkout" button
                        MaterialButton(
                            onClick = onSubscribeClicked,
                            colors = MaterialButtonDefaults.buttonColors(
                                backgroundColor = colorResource(id = R.color.zm_v1_sky_blue),
                                disabledBackgroundColor = colorResource(id = R.color.zm_v1_sky_blue_60)
                            ),
                            modifier = Modifier
                                .padding(horizontal = normalMargin, vertical = bigMargin24dp)
                                .fillMaxWidth()
                                .height(60.dp)
                                .align(Alignment.CenterHorizontally),
                        ) {
                            // The checkout button gets no enabled argument, so the default applies
                            // and every tap reaches onSubscribeClicked. The label is cut off with
                            // an ellipsis if it does not fit on the 60dp button.
                            MaterialText(
                                text = stringResource(id = R.string.zm_subscription_checkout_378649),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.align(Alignment.CenterVertically)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the supplied content, then invokes callApi during that same composition, not from a side
 * effect.
 */
@Composable
private fun LoadingContent(
    loadingContent: @Composable () -> Unit,
    callApi: () -> Unit,
) {
    loadingContent()
    // The api is requested every time this content is composed
    callApi()
}

/**
 * Plan picker. It shows an annual row and a monthly row as a radio group, a discount label on the
 * annual row, and a subscribe button whose label names the selected plan. Selection is read from
 * isAnnualSelected, and row taps are only reported through the callbacks.
 */
@Composable
fun SelectPlansA(
    onUiStateChanged: State<SubscriptionUiState>,
    onMonthlyClicked: () -> Unit,
    onAnnualClicked: () -> Unit,
    onSubscribeClicked: () -> Unit,
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(dimensionResource(id = R.dimen.zm_margin_medium))
    ) {
        val subscriptionUiState = onUiStateChanged.value
        // The discount percent is derived from annualValue and monthlyValue. It is recomputed on
        // each recomposition of this layout.
        val percent = DiscountUtils.getDiscountPercent(
            subscriptionUiState.annualValue,
            subscriptionUiState.monthlyValue
        )
        // The percent fills the format argument of the discount string resource, and the next line
        // adds a literal percent sign to the end of the formatted result.
        val discountTextPlaceHolder = stringResource(
            id = R.string.zm_subscription_btn_pro_discount_287238,
            percent
        )
        val discount = "$discountTextPlaceHolder%"

        // isAnnualSelected is the single source of selection: true marks the annual row, false
        // marks the monthly row. Nothing here can leave both rows unmarked.
        val hasSelected = subscriptionUiState.isAnnualSelected
        val annualSelection = stringResource(id = R.string.zm_subscription_annual_501873)
        val monthlySelection = stringResource(id = R.string.zm_subscription_monthly_501873)
        // Annual comes first, so it is drawn above monthly. Rows are told apart by their text, so
        // the two labels must differ, or both rows would be treated as annual.
        val plans = listOf(annualSelection, monthlySelection)

        val (monthlyOrAnnualTab, subscribeButton) = createRefs()
        val smallMargin = dimensionResource(id = R.dimen.zm_margin_small)
        val margin = dimensionResource(id = R.dimen.zm_margin_normal)
        val height = dimensionResource(id = R.dimen.zm_item_height_normal)
        // The plan list and the subscribe button link to each other's edges with the same margin.
        // This keeps the list above the button with a gap between them.
        Column(modifier = Modifier
            .constrainAs(monthlyOrAnnualTab) {
                top.linkTo(parent.top)
                bottom.linkTo(subscribeButton.top, margin)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
            .clip(RoundedCornerShape(smallMargin))
            .background(MaterialTheme.colorScheme.surface)
        ) {
            // selectableGroup, together with Role.RadioButton on each row, exposes the rows to
            // accessibility services as one set of radio choices.
            Column(modifier = Modifier.selectableGroup()) {
                plans.forEach { text ->
                    val itemSelected = text == annualSelection
                    // itemSelected only marks the annual row and sets its click handler and
                    // discount label. rowSelected reflects the current choice. For example, when
                    // isAnnualSelected is false, the annual row has itemSelected true and
                    // rowSelected false, and tapping it calls onAnnualClicked.
                    val rowSelected = if (hasSelected) (text == annualSelection) else (text == monthlySelection)
                    // The whole row is the click target. Taps call the plan's callback and do not
                    // change selection here; the marked row changes only when the caller updates
                    // isAnnualSelected.
                    ConstraintLayout(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(id = R.dimen.zm_margin_64dp))
                            .selectable(
                                selected = rowSelected,
                                role = Role.RadioButton,
                                onClick = if (itemSelected) onAnnualClicked else onMonthlyClicked
                            )
                    ) {
                        val (radioButton, planName, discountLabel) = createRefs()
                        // checked follows the same rule as rowSelected, so the radio dot and the
                        // row's selected semantics agree.
                        val checked = if (onUiStateChanged.value.isAnnualSelected) {
                            text == annualSelection
                        } else {
                            text == monthlySelection
                        }
                        // onClick is null so the radio button does not take clicks itself, and a
                        // tap anywhere on the row goes to the row's selectable handler.
                        RadioButton(
                            selected = checked,
                            onClick = null,
                            modifier = Modifier.constrainAs(radioButton) {
                                start.linkTo(parent.start, smallMargin)
                                centerVerticallyTo(parent)
                            }
                        )
                        Text(
                            text = text,
                            modifier = Modifier.constrainAs(planName) {
                                // The plan name starts one normal margin after the radio button
                                // and is vertically centered in the row.
                                start.linkTo(radioButton.end, margin)
                                centerVerticallyTo(parent)
                            }
                        )
                        // Only the annual row gets the discount label, pinned to the row's end,
                        // whether or not annual is the current selection.
                        if (itemSelected) {
                            Text(
                                text = discount,
                                modifier = Modifier.constrainAs(discountLabel) {
                                    end.linkTo(parent.end, margin)
                                    centerVerticallyTo(parent)
                                }
                            )
                        }
                    }
                }
            }
        }
        // enabled is always true, so the subscribe button is active even while no state has
        // loaded.
        Button(
            onClick = onSubscribeClicked,
            modifier = Modifier
                .constrainAs(subscribeButton) {
                    top.linkTo(monthlyOrAnnualTab.bottom, margin)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Width fills the space between the parent's start and end edges. Height is
                    // fixed to the zm_item_height_normal dimension, not measured from the label.
                    width = Dimension.fillToConstraints
                    this.height = Dimension.value(height)
                },
            enabled = true,
            shape = RoundedCornerShape(margin),
            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
        ) {
            // The label repeats the selected plan's name, so it changes with isAnnualSelected.
            Text(
                text = if (hasSelected) annualSelection else monthlySelection,
            )
        }
    }
}

/**
 * Resource-driven overload, and the one the sample functions call. It shows a tappable header
 * strip and a spacer, then either the loading branch or the plan picker, depending on the state's
 * flags.
 */
@Composable
fun SubscriptionDetailScreenA(
    onUiStateChanged: State<SubscriptionUiState>,
    onCallApi: () -> Unit,
    onAnnualClicked: () -> Unit,
    onMonthlyClicked: () -> Unit,
    onSubscribeClicked: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dimension resources are resolved against the current configuration on every composition, so
    // the margins follow the device's resource qualifiers.
    val normalMargin = dimensionResource(id = R.dimen.zm_margin_normal)
    val bigMargin = dimensionResource(id = R.dimen.zm_margin_32dp)
    val bigMargin24dp = dimensionResource(id = R.dimen.zm_margin_largest)
    val headerHeight = dimensionResource(id = R.dimen.zm_view_height_40dp)

    Theme {
        Surface(
            color = MaterialTheme.colorScheme.background
        ) {
            // The state is read once, outside the column, so a change to isLoading or isError
            // recomposes this surface and switches the branch below.
            val uiState = onUiStateChanged.value
            Column(modifier = modifier.padding(horizontal = normalMargin)) {
                // The whole header-height strip is an empty clickable box, so a tap anywhere
                // across it calls onBackPressed.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(headerHeight)
                        .clickable(onClick = onBackPressed)
                )
                Spacer(modifier = Modifier.height(bigMargin24dp))
                // isLoading is checked first and wins over isError. If isError is true and
                // isLoading is false, no branch matches, and only the header strip and the spacer
                // are shown.
                when {
                    // The spinner is padded down by bigMargin. Each composition of this branch
                    // calls onCallApi again, so repeated calls are expected while isLoading stays
                    // true.
                    uiState.isLoading -> LoadingContent(
                        loadingContent = {
                            CircularProgressIndicator(modifier = Modifier.padding(top = bigMargin))
                        },
                        callApi = onCallApi
                    )
                    // The plan picker gets the State itself, not its current value, so it reads
                    // the value again and recomposes when the selection changes.
                    !uiState.isError -> SelectPlansA(
                        onUiStateChanged = onUiStateChanged,
                        onMonthlyClicked = onMonthlyClicked,
                        onAnnualClicked = onAnnualClicked,
                        onSubscribeClicked = onSubscribeClicked
                    )
                }
            }
        }
    }
}

/**
 * Builds an error state with all other fields at their defaults and no-op callbacks. Rendered, it
 * shows only the header strip and the spacer.
 */
@Composable
fun ErrorScreenA() {
    // collectAsState uses the flow's current value as the initial state, so the error state is
    // shown from the first frame.
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isError = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Same error state and no-op callbacks as ErrorScreenA, so the two render the same content.
 */
@Composable
fun ErrorSmallScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isError = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Loading state with no-op callbacks. The loading branch therefore calls an empty onCallApi, and
 * the spinner never gives way to other content.
 */
@Composable
fun LoadingScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                isLoading = true,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Prices are set as display strings and free-trial days are set to zero. isLoading and isError
 * keep their defaults, which decide whether the plan picker appears.
 */
@Composable
fun SelectPlanScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 0,
                annualPrice = "$99.99",
                annualFreeTrialDays = 0,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Sets only the three price strings. Both free-trial fields keep their SubscriptionUiState
 * defaults.
 */
@Composable
fun SelectPlanScreenDarkA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                annualPrice = "$99.99",
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Same prices as SelectPlanScreenA, but with 7 free-trial days for monthly and 30 for annual.
 */
@Composable
fun SelectPlanScreenHasFreeTrialA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 7,
                annualPrice = "$99.99",
                annualFreeTrialDays = 30,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}

/**
 * Passes exactly the same state and callbacks as SelectPlanScreenA, so it renders the same
 * content.
 */
@Composable
fun SelectPlanSmallScreenA() {
    SubscriptionDetailScreenA(
        onUiStateChanged = MutableStateFlow(
            SubscriptionUiState(
                monthlyPriceDiscounted = "$",
                monthlyPrice = "$9.99",
                monthlyFreeTrialDays = 0,
                annualPrice = "$99.99",
                annualFreeTrialDays = 0,
            )
        ).collectAsState(),
        onAnnualClicked = {},
        onMonthlyClicked = {},
        onSubscribeClicked = {},
        onBackPressed = { },
        onCallApi = {}
    )
}
