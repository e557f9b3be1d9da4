package app.error.core.failure

/**
 * Lookup failure.
 */
class LookupException(s: String) : Exception(s)
