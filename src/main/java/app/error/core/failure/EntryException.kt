package app.error.core.failure

/**
 * Entry failure.
 */
class EntryException(msg: String) : Exception(msg)
