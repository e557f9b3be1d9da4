package com.tools.util.helper

// The picker's names for the app's one layout, permission-settings and toast helpers.
typealias HomeLayoutHelper = app.util.core.core.HomeLayoutHelper
typealias PermissionUtils = app.util.core.core.PermissionUtils
typealias ToastUtils = app.util.core.core.ToastUtils
