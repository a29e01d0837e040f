package us.zoom.prism.compose.widgets.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.BottomSheetScaffoldState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import us.zoom.prism.compose.theme.LocalZMPrismColors
import us.zoom.prism.compose.theme.ZMPrismTheme
import us.zoom.prism.compose.theme.ZMPrismThemeFlavor
import us.zoom.proguard.PrismIconId
import us.zoom.proguard.PrismIcons

private val SheetPadding = 16.dp // corner radius of the sheet's top corners

/**
 * Creates and remembers a standard bottom sheet scaffold state with pre-configured states.
 *
 * @param sheetState The standard sheet state. By default, state has pre-defined
 * `skipPartiallyExpanded`, `initialValue`, and `skipHiddenState` values.
 * - `skipPartiallyExpanded`: (false) Whether the partially expanded state, if the sheet is large enough, should be skipped.
 * - `initialValue`: (SheetValue.PartiallyExpanded) The initial value of the state.
 * - `skipHiddenState`: (true) Whether the hidden state should be skipped.
 * @param snackbarHostState The host state for snack bar, by default there is no snack bar.
 **/
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberZMStandardBottomSheetState(
    sheetState: SheetState = LocalDensity.current.let { density -> remember {
        // With the partially expanded state kept and the hidden state skipped, the sheet moves
        // only between peek height and Expanded.
        SheetState(
            skipPartiallyExpanded = false,
            density = density,
            initialValue = SheetValue.PartiallyExpanded,
            confirmValueChange = { true },
            skipHiddenState = true,
        )
    } },
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() }
): BottomSheetScaffoldState = remember {
    // The outer remember has no keys, so the scaffold state keeps the sheetState and
    // snackbarHostState from the first composition, and later different arguments are ignored.
    BottomSheetScaffoldState(
        bottomSheetState = sheetState,
        snackbarHostState = snackbarHostState,
    )
}

/**
 * ZM Standard bottom sheet scaffold that wraps a BottomSheetScaffold that also takes a BottomSheetScaffoldState and composable content.
 * The BottomSheetScaffold is configured with a pre-defined sheet drag handle and sheet content.
 *
 * @param sheetContent The content to be displayed in the bottom sheet.
 * @param modifier Modifiers applied to the bottom sheet scaffold.
 * @param scaffoldState The state of the bottom sheet scaffold.
 * @param variations Different Variations to style the bottom sheet.
 * @param sheetPeekHeight Height of the bottom sheet when it is initially displayed or collapsed.
 * @param customSheetContainerColor a custom overridden sheet background color, default is using [ZMBottomSheetVariations.sheetContainerColor] defined in [ZMBottomSheetVariations]
 * @param customContainerColor a custom overridden background color, default is using [ZMBottomSheetVariations.containerColor] defined in [ZMBottomSheetVariations]
 * @param fullScreenTitle The title that will be shown on the full screen bar.
 * @param fullScreenCloseIconAcc The accessibility label of the close icon on the full screen bar.
 * @param fullScreenActions The content of a pre defined action slot on the full screen bar.
 * @param content The main content of the screen.
 *
 * @See ZMBottomSheetVariations
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZMStandardBottomSheet(
    modifier: Modifier = Modifier,
    scaffoldState: BottomSheetScaffoldState = rememberZMStandardBottomSheetState(),
    sheetContent: @Composable ColumnScope.() -> Unit,
    variations: ZMBottomSheetVariations = ZMBottomSheetVariations.Default,
    sheetPeekHeight: Dp = BottomSheetDefaults.SheetPeekHeight,
    customSheetContainerColor: Color? = null,
    customContainerColor: Color? = null,

    // top bar config
    fullScreenTitle: String = "",
    fullScreenCloseIconAcc: String,
    fullScreenActions: @Composable RowScope.() -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    // Create a coroutine scope to manage coroutines
    val scope = rememberCoroutineScope()

    // have a boolean flag to show top bar when sheet is fully expanded
    var showTopBar by remember {
        // Starts false even for a sheet created Expanded, so the first frame shows the drag handle
        // until the effect's first emission corrects it.
        mutableStateOf(false)
    }

    // Keyed on scaffoldState, so passing a different state restarts collection. currentValue only
    // changes once the sheet settles, so the top bar appears after an expand finishes, not during
    // a drag.
    LaunchedEffect(scaffoldState) {
        snapshotFlow {
            scaffoldState.bottomSheetState.currentValue
        }.collect {
            // Only Expanded shows the top bar. PartiallyExpanded and Hidden both fall back to the
            // drag handle.
            showTopBar = it == SheetValue.Expanded
        }
    }

    BottomSheetScaffold(
        sheetContent = sheetContent,
        modifier = modifier,
        scaffoldState = scaffoldState,
        sheetPeekHeight = sheetPeekHeight,
        sheetShape = if (showTopBar) RectangleShape else RoundedCornerShape(
            topStart = SheetPadding,
            topEnd = SheetPadding
        ),
        sheetContainerColor = customSheetContainerColor ?: variations.sheetContainerColor,
        sheetContentColor = Color.Unspecified,
        sheetDragHandle = {
            if (showTopBar) {
                // The top bar takes the drag-handle slot. Because swiping is disabled while it
                // shows, its close icon is the way out of the expanded state.
                ZMBottomSheetTopBar(
                    variations = variations,
                    title = fullScreenTitle,
                    closeIconAcc = fullScreenCloseIconAcc,
                    onCloseClicked = {
                        scope.launch { // Launch a coroutine in a non-suspend function
                            // The flag is cleared before partialExpand() suspends, so the drag handle,
                            // rounded corners and swiping return right away instead of after the
                            // collapse animation settles. The collector would also clear it once the
                            // value changes.
                            showTopBar = false
                            scaffoldState.bottomSheetState.partialExpand()
                        }
                    },
                    actions = fullScreenActions
                )
            } else {
                //otherwise show the drag handle
                ZMBottomSheetDragHandle(
                    variations = variations,
                )
            }
        },
        // swiping is disabled while the full screen top bar is shown
        sheetSwipeEnabled = !showTopBar,
        containerColor = customContainerColor ?: variations.containerColor,
        contentColor = Color.Unspecified,
        content = content
        )
}

@Preview
@Composable
fun PreviewStandardBottomSheet() {
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.DefaultFlavor) {
    }
}
/**
 * Creates and remembers a modal bottom sheet state with pre-configured states.
 **/
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun rememberZMModalBottomSheetState(): SheetState = LocalDensity.current.let { density -> remember {
    // Skipping the partially expanded state makes the modal open straight to Expanded. Keeping the
    // hidden state lets it start Hidden and be dismissed.
    SheetState(
        skipPartiallyExpanded = true,
        density = density,
        initialValue = SheetValue.Hidden,
        confirmValueChange = { true },
        skipHiddenState = false
    )
} }

/**
 * ZM Modal bottom sheet that wraps a [ModalBottomSheet]
 *
 * @param onDismissRequest a callback to handle dismissal request for when user clicks outside of the sheet and dismisses it
 * @param sheetState The state of the bottom sheet.
 * @param modifier Modifiers applied to the bottom sheet.
 * @param customContainerColor custom background color of the bottom sheet, default is using [ZMBottomSheetVariations.containerColor] defined in [ZMBottomSheetVariations]
 * @param variations Different Variations to style the bottom sheet. default is using [ZMBottomSheetVariations.Default]
 * @param dragHandle an optional drag handle for the bottom sheet, default is a drag handle styled with [variations]
 * @param content The content inside the bottom sheet.
 *
 * @See ZMBottomSheetVariations
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZMModalBottomSheet(
    modifier: Modifier = Modifier,
    sheetState: SheetState = rememberZMModalBottomSheetState(),
    customContainerColor: Color? = null,
    variations: ZMBottomSheetVariations = ZMBottomSheetVariations.Default,
    dragHandle: (@Composable () -> Unit)? = {
        ZMBottomSheetDragHandle(
            variations = variations
        )
    },
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // ModalBottomSheet reports dismissal through onDismissRequest. The caller must then stop
    // composing this sheet, as the preview does by clearing its flag.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        modifier = modifier,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = SheetPadding, topEnd = SheetPadding),
        containerColor = customContainerColor ?: variations.containerColor,
        contentColor = Color.Unspecified,
        dragHandle = dragHandle,
        content = content
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
fun PreviewZMModalBottomSheet() {

    // Remember whether the bottom sheet is opened or not.
    var openBottomSheet by rememberSaveable { mutableStateOf(false) }

    // rememberSaveable above the theme keeps the open state across configuration changes.
    ZMPrismTheme(flavor = ZMPrismThemeFlavor.DefaultFlavor) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(LocalZMPrismColors.current.background),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Button(onClick = {
                openBottomSheet = !openBottomSheet
            }) {
                Text(text = "Open bottom sheet")
            }
        }

        // The sheet is only in composition while the flag is true, and dismissing clears the flag,
        // which removes it.
        if (openBottomSheet) {
            ZMModalBottomSheet(
                onDismissRequest = {
                    openBottomSheet = false
                }
            ) {
                // Adjust content slot in here
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ZMBottomSheetDragHandle(
    variations: ZMBottomSheetVariations,
) {
    // The radius of 100.dp is far above half the 4.dp height, so both ends are fully round and
    // form a 32 by 4 dp pill.
    BottomSheetDefaults.DragHandle(
        width = 32.dp,
        height = 4.dp,
        shape = RoundedCornerShape(100.dp),
        color = variations.dragHandleColor,
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ZMBottomSheetTopBar(
    variations: ZMBottomSheetVariations,
    title: String,
    closeIconAcc: String,
    onCloseClicked: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {}
) {
    // All three content colors come from topBarContentColor, so title, close icon and actions
    // share one color.
    val colors = TopAppBarDefaults.topAppBarColors(
        containerColor = variations.containerColor,
        navigationIconContentColor = variations.topBarContentColor,
        titleContentColor = variations.topBarContentColor,
        actionIconContentColor = variations.topBarContentColor,
    )
    TopAppBar(
        title = {
            Text(
                text = title,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
                lineHeight = 28.sp,
            )
        },
        navigationIcon = {
            IconButton(onClick = onCloseClicked) {
                // The 24.dp icon plus 4.dp padding on each side occupies 32.dp inside the
                // IconButton's touch target.
                Icon(
                    PrismIcons.icon(PrismIconId.Close),
                    contentDescription = closeIconAcc,
                    modifier = Modifier
                        .padding(4.dp)
                        .size(24.dp)
                )
            }
        },
        // custom actions
        actions = actions,
        colors = colors,
    )
}
