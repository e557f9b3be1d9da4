package com.permission.base

// The collage chooser's names for the app's one permission requester and its result.
typealias PermissionUtils = app.permission.core.core.PermissionRequester
typealias PermissionResult = app.permission.core.core.PermissionResult
