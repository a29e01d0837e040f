package app.torvobex.adapters

/** The kinds of row of the store's home feed; a row's type is the view type of its holder. */
enum class TorvoBexType(val value: Int) {
    STORE_CAROUSEL(0), CONTINUE_WATCHING(1), LIVE_SESSIONS(2), MEMBERSHIP(3), COURSE(4), PACKAGE(5),
    CATEGORY(6), FOOTER(7), LOADING(8), DEFAULT(9);

    val type get() = value
    val viewType get() = value

    companion object {
        fun fromValue(value: Int?) = values().firstOrNull { it.value == value } ?: DEFAULT
        fun fromViewType(viewType: Int) = fromValue(viewType)
        fun fromDataType(dataType: Int?) = fromValue(dataType)
    }
}
