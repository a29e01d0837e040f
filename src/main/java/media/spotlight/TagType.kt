package media.spotlight

/** Kind of tab that can be spotlighted for everyone: a screen share or a plugin. */
enum class TagType {
    SCREENSHARE,
    PLUGIN
}
