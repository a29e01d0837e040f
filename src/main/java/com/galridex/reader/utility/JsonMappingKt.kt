/*
 * Converts JSON into Gson objects. The optional "avatar" and "agent" members become BotDetail
 * values in an AvatarMappingObj, and an org.json object is reparsed through its string form.
 */
package com.galridex.reader.utility

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.galridex.reader.models.AvatarMappingObj
import com.galridex.reader.models.BotDetail
import org.json.JSONObject

fun toAvatarMappingObj(jsonObject: JsonObject) = Gson().let { gson ->
     val botAvatar= if(jsonObject.has("avatar")) gson.fromJson(jsonObject.get("avatar"), BotDetail::class.java) else null
     val botAgent=if(jsonObject.has("agent")) gson.fromJson(jsonObject.get("agent"), BotDetail::class.java) else null
    AvatarMappingObj(botAvatar,botAgent)
}
fun JSONObject.toJsonObject(): JsonObject = Gson().fromJson(toString(), JsonObject::class.java)
