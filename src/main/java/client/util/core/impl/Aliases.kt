package client.util.core.impl

// The About screen's names for the app's one helpers.
typealias HomeLayoutHelper = app.util.core.core.HomeLayoutHelper
typealias PrefsUtils = app.util.core.core.PrefsUtils
typealias ToastUtils = app.util.core.core.ToastUtils
