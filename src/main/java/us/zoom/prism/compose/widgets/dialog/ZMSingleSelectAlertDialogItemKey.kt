/*
 * Turns an index into a key through the caller's function, given both the index and its item; an
 * index outside the items throws.
 */
package us.zoom.prism.compose.widgets.dialog

class ZMSingleSelectAlertDialogItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any =
        key.invoke(index, items[index])
}
