package app.media

/** The kind of a media track that host controls act on. */
enum class MediaKind {
    Audio,
    Video
}
