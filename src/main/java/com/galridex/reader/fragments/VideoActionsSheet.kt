package com.galridex.reader.fragments

/** The video player's item actions, as the screen that plays the item hears them. */
class VideoActionsSheet {
    interface ChatListener {
        fun onNextClicked()
        fun onPreviousClicked()
        fun onConfigurationUpdated()
    }
}
