package com.permission.request.core

// The camera screen's name for the app's one permission requester.
typealias PermissionRequester = app.permission.core.core.PermissionRequester
