package com.galridex.reader.community

/** The community socket's notice that a message's link previews were updated. */
class LinkPreview
