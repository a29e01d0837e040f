package app.chat

/**
 * An entry of a chat message's recipient list: the user id of a peer a private message is between
 * (see BaseChatPresenter). An empty list marks a public message.
 */
typealias Reaction = String
