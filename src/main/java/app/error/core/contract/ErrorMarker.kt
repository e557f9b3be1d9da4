package app.error.core.contract

/**
 * Marker type for errors.
 */
interface ErrorMarker
