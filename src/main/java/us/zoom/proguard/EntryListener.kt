package us.zoom.proguard

/** Listens to a link-preview entry of a message list. */
interface EntryListener
