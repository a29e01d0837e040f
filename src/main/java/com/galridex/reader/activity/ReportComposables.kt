/*
 * Supplies fixed pieces for the report screen: vertical spacers for lazy lists, back and share
 * icons, and a white go-back label. Each piece is a private composable exposed only through a
 * lambda-typed property. Callers pass these properties as content slots. The receiver types limit
 * the spacers to lazy-list item content and the label to row content.
 */
package com.galridex.reader.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ReportComposables {
    
    /**
     * Each property holds one lambda created when the object is initialised, so every caller gets
     * the same reference each time it is read.
     */
    val spacerItem1Composable: @Composable LazyItemScope.() -> Unit = { spacerItem1() }
    val spacerItem2Composable: @Composable LazyItemScope.() -> Unit = { spacerItem2() }
    val spacerItem3Composable: @Composable LazyItemScope.() -> Unit = { spacerItem3() }
    val spacerItem4Composable: @Composable LazyItemScope.() -> Unit = { spacerItem4() }
    val spacerItem5Composable: @Composable LazyItemScope.() -> Unit = { spacerItem5() }
    val spacerItem6Composable: @Composable LazyItemScope.() -> Unit = { spacerItem6() }
    val spacerItem7Composable: @Composable LazyItemScope.() -> Unit = { spacerItem7() }
    val spacerItem8Composable: @Composable LazyItemScope.() -> Unit = { spacerItem8() }
    val spacerItem9Composable: @Composable LazyItemScope.() -> Unit = { spacerItem9() }
    val backArrowIconComposable: @Composable () -> Unit = { backArrowIcon() }
    val backArrowNavIconComposable: @Composable () -> Unit = { backArrowNavIcon() }
    val shareIconComposable: @Composable () -> Unit = { shareIcon() }
    val goBackButtonComposable: @Composable RowScope.() -> Unit = { goBackButton() }
    
    /**
     * All nine spacer functions are identical 16 dp gaps and differ only by name. Changing one
     * height leaves the other eight unchanged.
     */
    @Composable
    private fun LazyItemScope.spacerItem1() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem2() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem3() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem4() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem5() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem6() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem7() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem8() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    @Composable
    private fun LazyItemScope.spacerItem9() {
        Spacer(modifier = Modifier.height(16.dp))
    }
    
    /**
     * This is identical to backArrowNavIcon. Both carry the "Back" content description for
     * accessibility services.
     */
    @Composable
    private fun backArrowIcon() {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }
    
    @Composable
    private fun backArrowNavIcon() {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = "Back"
        )
    }
    
    /**
     * It is fixed at 22 dp, unlike the back icons, which keep Icon's default size.
     */
    @Composable
    private fun shareIcon() {
        Icon(
            imageVector = Icons.Default.Share,
            contentDescription = "Share",
            modifier = Modifier.size(22.dp)
        )
    }
    
    /**
     * The RowScope receiver means it can only be called inside row content, such as a button's
     * content slot.
     */
    @Composable
    private fun RowScope.goBackButton() {
        Text(
            text = "Go back to course",
            color = Color.White
        )
    }
}
