/*
 * Empty sealed root shared by close statuses and socket errors.
 */
package app.socket

sealed class SealedSocketType
