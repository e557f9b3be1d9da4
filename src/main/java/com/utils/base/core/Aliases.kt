package com.utils.base.core

// The collage chooser's names for the app's one helpers.
typealias HomeLayoutHelper = app.util.core.core.HomeLayoutHelper
typealias SettingsUtils = app.util.core.core.PermissionUtils
typealias ToastUtils = app.util.core.core.ToastUtils
