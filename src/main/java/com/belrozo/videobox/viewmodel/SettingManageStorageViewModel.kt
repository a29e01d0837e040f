/*
 * Measures and clears two kinds of local storage: the app cache directory, walked directly on
 * disk, and downloaded chat files, handled through the messenger's file content manager. The chat
 * file calls only send requests. Their results arrive through the messenger listener, which posts
 * sizes or deletes the listed paths. The listener is added in init and removed in onCleared.
 * clearingType moves from a CLEARING_ state to the matching DONE_ state.
 */
package com.belrozo.videobox.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrozo.videobox.ptapp.PTAppProtos
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import us.zoom.proguard.LiveValue
import us.zoom.proguard.StorageUtils
import us.zoom.zimmsg.module.MessengerModule
import us.zoom.zmsg.ptapp.SimpleZoomMessengerUIListener

class SettingManageStorageViewModel : ViewModel() {
    val cacheSize = LiveValue<Long>()
    val cacheAvailable = LiveValue<Boolean>()
    val chatFilesSize = LiveValue<Long>()
    val chatFilesAvailable = LiveValue<Boolean>()
    val clearingType = LiveValue<ClearingType>()

    /**
     * Forwards the two file-transfer callbacks to private handlers, each of which starts its own
     * coroutine.
     */
    private val messengerUiListener: SimpleZoomMessengerUIListener = object : SimpleZoomMessengerUIListener() {
        override fun FT_OnQueryDownloadedFileTotalSize(totalSize: Long) {
            this@SettingManageStorageViewModel.onQueryDownloadedFileTotalSize(totalSize)
        }

        override fun FT_OnCleanDownloadedFilesResult(fileList: PTAppProtos.DownloadedLocalFileInfoList) {
            this@SettingManageStorageViewModel.onCleanDownloadedFilesResult(fileList)
        }
    }

    init {
        MessengerModule.getInstance().messengerUIListenerMgr.addListener(messengerUiListener)
    }

    /**
     * A null context posts nothing. A null cache path posts 0 and false. Files of 100 and 50 bytes
     * plus one ".db" file post 150 and true.
     */
    fun loadCache(context: Context?): Job = viewModelScope.launch {
        if (context == null) return@launch
        var size: Long = 0
        val cacheDir = StorageUtils.getCachePath(context, true, false)
        if (cacheDir != null) {
            size = calculateSize(File(cacheDir))
        }
        cacheSize.postValue(size)
        cacheAvailable.postValue(size > 0)
    }

    /**
     * If the cache path is null, nothing is posted and clearingType keeps its previous value.
     */
    fun clearCache(context: Context?): Job = viewModelScope.launch {
        if (context == null) return@launch
        val cacheDir = StorageUtils.getCachePath(context, true, false)
        if (cacheDir != null) {
            clearingType.postValue(ClearingType.CLEARING_CACHE)
            deleteFiles(File(cacheDir))
            // Keeps CLEARING_CACHE posted for at least five seconds before DONE_CACHE.
            delay(5000)
            clearingType.postValue(ClearingType.DONE_CACHE)
        }
    }

    /**
     * The size arrives later through FT_OnQueryDownloadedFileTotalSize. If the manager is null,
     * nothing is posted.
     */
    fun loadChatFiles(): Job = viewModelScope.launch {
        MessengerModule.getInstance().getFileContentMgr()?.queryDownloadedFilesTotalSize()
    }

    /**
     * Deletion happens when FT_OnCleanDownloadedFilesResult delivers the list. If the manager is
     * null, clearingType stays CLEARING_CHAT_FILES.
     */
    fun clearChatFiles(): Job = viewModelScope.launch {
        clearingType.postValue(ClearingType.CLEARING_CHAT_FILES)
        MessengerModule.getInstance().getFileContentMgr()?.queryDownloadedFilesInfo()
    }

    private fun onQueryDownloadedFileTotalSize(totalSize: Long): Job = viewModelScope.launch {
        chatFilesSize.postValue(totalSize)
        chatFilesAvailable.postValue(totalSize > 0L)
    }

    /**
     * Deletes each listed path on disk, then asks the manager to clean up, then posts
     * DONE_CHAT_FILES.
     */
    private fun onCleanDownloadedFilesResult(list: PTAppProtos.DownloadedLocalFileInfoList): Job = viewModelScope.launch {
        list.fileInfoList.forEach {
            deleteFiles(File(it.path))
        }
        MessengerModule.getInstance().getFileContentMgr()?.cleanupDownloadedFiles()
        clearingType.postValue(ClearingType.DONE_CHAT_FILES)
    }

    // Files ending in ".db" are left in place
    private fun deleteFiles(file: File) {
        if (!file.exists() || file.path.endsWith(".db")) return
        if (file.isFile) {
            file.delete()
            return
        }

        // Only files are deleted, so directories remain, emptied. A null listing is skipped.
        file.listFiles()?.forEach {
            deleteFiles(it)
        }
    }

    private fun calculateSize(file: File): Long {
        var size: Long = 0
        // The suffix test applies to directories too, so a directory whose path ends in ".db"
        // counts as 0.
        if (!file.exists() || file.path.endsWith(".db")) return 0
        if (file.isFile) return file.length()

        file.listFiles()?.forEach {
            size += calculateSize(it)
        }
        return size
    }

    override fun onCleared() {
        MessengerModule.getInstance().messengerUIListenerMgr.removeListener(messengerUiListener)
        super.onCleared()
    }

    enum class ClearingType {
        CLEARING_CACHE, CLEARING_CHAT_FILES, DONE_CACHE, DONE_CHAT_FILES,
    }
}
