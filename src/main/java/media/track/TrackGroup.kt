/*
 * A named list of values whose list may be null; TrackBinding holds these as header extensions.
 */
package media.track

class TrackGroup constructor(val name: String, val values: List<*>?)
