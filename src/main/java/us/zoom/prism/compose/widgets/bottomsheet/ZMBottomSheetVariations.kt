/*
 * Defines the colour sets that a bottom sheet can use. Each colour is a composable getter, so it
 * is read from the current PrismTheme at composition time rather than stored.
 */
package us.zoom.prism.compose.widgets.bottomsheet

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import us.zoom.proguard.PrismTheme

/**
 * A sealed class, so any other variation has to be declared in this file.
 */
public sealed class ZMBottomSheetVariations {
    public abstract val containerColor: Color
        @Composable get

    public abstract val sheetContainerColor: Color
        @Composable get

    public abstract val topBarContentColor: Color
        @Composable get

    public abstract val dragHandleColor: Color
        @Composable get

    /**
     * Maps each sheet colour onto the matching PrismTheme colour. For example, the sheet body uses
     * the surface colour and the top bar uses onSurface.
     */
    public object Default : ZMBottomSheetVariations() {
        override val containerColor: Color
            @Composable get() {
                return PrismTheme.colors.containerColor
            }

        override val sheetContainerColor: Color
            @Composable get() {
                return PrismTheme.colors.surfaceColor
            }

        override val topBarContentColor: Color
            @Composable get() {
                return PrismTheme.colors.onSurfaceColor
            }

        override val dragHandleColor: Color
            @Composable get() {
                return PrismTheme.colors.dragHandleColor
            }
    }
}
