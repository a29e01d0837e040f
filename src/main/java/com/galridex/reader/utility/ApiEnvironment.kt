package com.galridex.reader.utility

/** The endpoint kinds AppConfig.getEndpointUrl builds, named by their name(). */
enum class ApiEnvironment { BASE_URL, MICRO_URL, MICRO_CONTENT_URL }
