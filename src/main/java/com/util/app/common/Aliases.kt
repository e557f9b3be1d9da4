package com.util.app.common

// The image editor's names for the app's one helpers.
typealias FileUtils = com.toolkit.util.common.PathUtils
typealias HomeLayoutHelper = app.util.core.core.HomeLayoutHelper
typealias ToastUtils = app.util.core.core.ToastUtils
