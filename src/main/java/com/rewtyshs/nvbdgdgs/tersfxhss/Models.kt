package com.rewtyshs.nvbdgdgs.tersfxhss

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A request's outcome. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}

/** A feedback request. */
class FeedbackRequest {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}

/** A config entry: its JSON value, and status 1 when the key is known. */
class ConfigResult {
    var configKey: String? = null
    var configValue: String? = null
    var status: Int = 0
}

/** A config request, by key. */
class ConfigRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}

/** A cell of the photo lists: item type 4 is the take-photo cell, 1 a photo. */
class ImageBean(val url: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)

    var isChecked = false
}
