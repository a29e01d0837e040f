package com.galridex.reader.utility

import com.galridex.applicationlevel.ApplicationLevel

/** Where AppConfig finds the tenant (organisation) that the endpoint URLs are built on: the session. */
object TenantSession {
    fun session(): SessionUtility = SessionUtility.getInstance(ApplicationLevel.getInstance())
}
