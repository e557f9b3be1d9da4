/*
 * Gives this package the shared config request and result types, and the fields of a version
 * config value.
 */
package com.remote.api.model

typealias ConfigRequest = com.rewtyshs.nvbdgdgs.tersfxhss.ConfigRequest
typealias ConfigResult = com.rewtyshs.nvbdgdgs.tersfxhss.ConfigResult

/** The version_message_info config value. */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
