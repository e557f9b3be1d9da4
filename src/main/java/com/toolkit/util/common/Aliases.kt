package com.toolkit.util.common

// The camera screen's names for the app's one helpers.
typealias SettingPrefs = app.util.core.core.PrefsUtils
typealias SpUtils = app.util.core.core.PrefsUtils
typealias PermissionPageUtils = app.util.core.core.PermissionUtils
