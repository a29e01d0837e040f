/*
 * Holds the data for one list item: a link preview or app card with a title, a description, an
 * icon and name/value fields. Type defaults to AppComposeCard, and the delete icon is hidden by
 * default.
 */
package us.zoom.zmsg.view.adapter.javabeans

import android.graphics.Bitmap
import us.zoom.proguard.BaseListItem
import us.zoom.proguard.EntryListener

data class HyperLinkItemEntry(
    val payload: String?,
    val title: String,
    val des: String,
    val zoomappId: String,
    val previewId: String,
    val channelId: String,
    val icon: Bitmap?,
    val fields: List<HyperLinkItemEntryField>,
    val isShowDelImg: Boolean = false,
    val type: Type = Type.AppComposeCard,
    val link: String? = null,
    val listener: EntryListener? = null
) : BaseListItem() {

    enum class Type {
        LinkUnfurling,
        AppComposeCard
    }

    override fun getItemClass(): Class<*> = HyperLinkItemEntry::class.java

    data class HyperLinkItemEntryField(val field: String, val value: String)

}
