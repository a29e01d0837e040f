package com.belrozo.videobox.conference.ui.fragment.presentmode.infolabel.viewmodel.intent

/** What the share info label is asked to do. */
interface IShareInfoLabelIntent
