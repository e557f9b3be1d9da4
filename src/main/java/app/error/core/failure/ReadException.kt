package app.error.core.failure

/**
 * Read failure.
 */
class ReadException(msg: String) : Exception(msg)
