package app.error.core.failure

/**
 * State layer failure.
 */
class StateException(msg: String) : Exception(msg)
