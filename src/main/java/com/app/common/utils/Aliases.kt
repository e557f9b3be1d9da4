package com.app.common.utils

// The comic camera's names for the app's one helpers.
typealias BitmapUtils = com.toolkit.util.common.BitmapUtils
typealias ConfigUtils = app.util.core.core.PrefsUtils
typealias FileUtils = com.toolkit.util.common.PathUtils
typealias PermissionPageUtils = app.util.core.core.PermissionUtils
typealias SpUtils = app.util.core.core.PrefsUtils
