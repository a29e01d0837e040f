package com.galridex.reader.utility

object AppConfig {

    // Java callers name the object as AppConfig.instance and AppConfig.Companion.
    @JvmField val instance = this
    @JvmField val Companion = this

    /**
     * The one setting that points the app at another server: the system property
     * "reader.backend" (e.g. http://127.0.0.1:8080/, the server stand-in in stubs/backend) takes
     * the place of the tenant's https host in every endpoint URL.
     */
    private fun backend(url: String) =
        System.getProperty("reader.backend")?.let { url.replaceFirst(Regex("^https://[^/]+/"), it.removeSuffix("/") + "/") } ?: url

    /**
     * A null or empty tenant name falls back to the fixed default, so the !! below is reached only
     * when the name is non-empty.
     */
    fun getTenantName(): String = if(TenantSession.session().tenantConfig().tenantName().isNullOrEmpty()) {
        "sampleschool"
    } else {
        TenantSession.session().tenantConfig().tenantName()!!
    }

    fun getEndpointUrl(clientType: String) = backend(when (clientType) {
        "BASE_URL" -> {

          if(TenantSession.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/readerapi/"
          } else {
              "https://" + TenantSession.session().tenantConfig().tenantHost() + "/readerapi/"
          }

        }

        "MICRO_CONTENT_URL" -> {

            if (TenantSession.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/t/api/content/"
            } else {
                "https://" + TenantSession.session().tenantConfig().tenantHost() + "/t/api/content/"
            }

        }

        "MICRO_URL" -> {

            if (TenantSession.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/t/api/"
            } else {
                "https://" + TenantSession.session().tenantConfig().tenantHost() + "/t/api/"
            }

        }

        else -> ""
    })
}
