package com.galridex.reader.utility

import android.content.Intent
import org.json.JSONObject

/**
 * The body of a sign-up: the form's user JSON plus where the sign-up came from (a live session,
 * a course or an order), as the screen that opened the form handed it on.
 */
object SignUpRequestBuilder {

    @JvmStatic
    fun build(userJson: JSONObject, intent: Intent): JSONObject {
        intent.getStringExtra("source")?.let { userJson.put("source", it) }
        intent.getStringExtra("sourceId")?.let { userJson.put("sourceId", it) }
        intent.getStringExtra("COURSE_ID")?.let { userJson.put("courseId", it) }
        intent.getStringExtra("ORDER_ID")?.let { userJson.put("orderId", it) }
        return userJson
    }
}
