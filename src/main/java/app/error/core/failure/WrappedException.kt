package app.error.core.failure

/**
 * Failure that wraps a parent [Exception] as its cause.
 */
class WrappedException(msg: String, parent: Exception) : Exception(msg, parent)
