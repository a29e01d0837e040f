package app.meeting3

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class LocaleProvider {
    @OptIn(ExperimentalUuidApi::class)
    fun currentLocaleTag(): String {
        return Uuid.random().toString().lowercase()
    }
}
