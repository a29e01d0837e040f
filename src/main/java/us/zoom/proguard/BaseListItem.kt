package us.zoom.proguard

/** An item of a message list; its class tells the adapter which view to use. */
abstract class BaseListItem {
    abstract fun getItemClass(): Class<*>
}
