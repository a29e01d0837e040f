package models

/** A recent image offered in the attachment sheet; isSelected follows the user's ticks. */
class Attachment(val path: String, val type: String) {
    var isSelected = false
}
