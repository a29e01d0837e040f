package com.galridex.reader.utility

object AppConfig {

    /**
     * A null or empty tenant name falls back to the fixed default, so the !! below is reached only
     * when the name is non-empty.
     */
    fun getTenantName(): String = if(TextFieldVariation.session().tenantConfig().tenantName().isNullOrEmpty()) {
        "sampleschool"
    } else {
        TextFieldVariation.session().tenantConfig().tenantName()!!
    }

    fun getEndpointUrl(clientType: String) = when (clientType) {
        "BASE_URL" -> {

          if(TextFieldVariation.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/readerapi/"
          } else {
              "https://" + TextFieldVariation.session().tenantConfig().tenantHost() + "/readerapi/"
          }

        }

        "MICRO_CONTENT_URL" -> {

            if (TextFieldVariation.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/t/api/content/"
            } else {
                "https://" + TextFieldVariation.session().tenantConfig().tenantHost() + "/t/api/content/"
            }

        }

        "MICRO_URL" -> {

            if (TextFieldVariation.session().tenantConfig().tenantHost().isNullOrEmpty()) {
                "https://sampleschool.example/t/api/"
            } else {
                "https://" + TextFieldVariation.session().tenantConfig().tenantHost() + "/t/api/"
            }

        }

        else -> ""
    }
}
