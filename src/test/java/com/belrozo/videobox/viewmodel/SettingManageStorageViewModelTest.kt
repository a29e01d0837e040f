/*
 * Checks SettingManageStorageViewModel's cache sizing and clearing on the app's cache directory.
 * The test writes three files, one of them in a subfolder, then loads the size and clears the
 * cache. It idles the main looper to watch the clearing state go from CLEARING_CACHE to DONE_CACHE
 * after five seconds. At the end the .db file and the folder remain, while the other files are
 * gone.
 */
package com.belrozo.videobox.viewmodel

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.belrozo.videobox.viewmodel.SettingManageStorageViewModel.ClearingType
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingManageStorageViewModelTest {
    @Test
    fun clearCacheKeepsDatabasesAndFoldersAndReportsDoneAfterFiveSeconds() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val cache = context.cacheDir
        // The file sizes are 10 bytes here, 5 in img/a.png and 7 in chat.db, so each file's share
        // of the total can be told apart.
        File(cache, "page.html").writeText("0123456789")
        File(cache, "img").mkdirs()
        File(cache, "img/a.png").writeText("01234")
        File(cache, "chat.db").writeText("0123456")
        val viewModel = SettingManageStorageViewModel()
        val looper = shadowOf(Looper.getMainLooper())

        viewModel.loadCache(context)
        looper.idle()
        // 15 = 10 from page.html plus 5 from img/a.png. The 7 bytes of chat.db are not counted,
        // and the folder itself adds nothing.
        assertEquals(15L, viewModel.cacheSize.value)
        assertEquals(true, viewModel.cacheAvailable.value)

        viewModel.clearCache(context)
        looper.idle()
        // Right after the call, only the clearing state has been set.
        assertEquals(ClearingType.CLEARING_CACHE, viewModel.clearingType.value)
        // DONE_CACHE comes only after five seconds of looper time.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(ClearingType.DONE_CACHE, viewModel.clearingType.value)
        assertFalse(File(cache, "page.html").exists() || File(cache, "img/a.png").exists())
        // The database file and the emptied folder must both survive.
        assertTrue(File(cache, "chat.db").exists() && File(cache, "img").isDirectory)
    }
}
