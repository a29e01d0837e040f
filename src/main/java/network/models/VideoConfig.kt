package network.models

import kotlinx.serialization.Serializable

/** The video or screen-share settings of a preset's media config. */
@Serializable
class VideoConfig
