package com.galridex.reader.community

/** The community socket's notice that replies were turned on or off for a message. */
class ReplyToggled
