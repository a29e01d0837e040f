package com.galridex.reader.models

/** The organisation's avatar bot and agent bot; either may be missing. */
data class AvatarMappingObj(val avatar: BotDetail?, val agent: BotDetail?)
