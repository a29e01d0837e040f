package com.galridex.reader.utility

/** The endpoint URLs under the name most screens use; AppConfig builds them. */
class ApiUrls {
    fun getEndpointUrl(name: String) = AppConfig.getEndpointUrl(name)

    companion object {
        @JvmField val instance = ApiUrls()
        @JvmField val INSTANCE = instance

        fun getEndpointUrl(name: String) = AppConfig.getEndpointUrl(name)

        /** The tenant the app is built for. */
        val tenantName get() = AppConfig.getTenantName()
    }
}
