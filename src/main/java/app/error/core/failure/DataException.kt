package app.error.core.failure

/**
 * Data layer failure.
 */
class DataException(msg: String) : Exception(msg)
