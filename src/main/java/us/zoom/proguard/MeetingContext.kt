package us.zoom.proguard

/** Names the running meeting to the providers of its scope and services. */
object MeetingContext
