package com.remote.api.model

typealias ConfigRequest = com.rewtyshs.nvbdgdgs.tersfxhss.EF
typealias ConfigResult = com.rewtyshs.nvbdgdgs.tersfxhss.ED

/** The version_message_info config value. */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
