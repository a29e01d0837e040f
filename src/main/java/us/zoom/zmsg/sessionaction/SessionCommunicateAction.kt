/*
 * Kinds of session communication action; OPEN_COMMENT is the only one.
 */
package us.zoom.zmsg.sessionaction

enum class SessionCommunicateAction {
    OPEN_COMMENT,
}
