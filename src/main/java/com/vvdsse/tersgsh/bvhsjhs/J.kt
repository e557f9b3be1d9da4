package com.vvdsse.tersgsh.bvhsjhs

import android.app.Application
import android.content.Context
import app.core.ui.util.appModule
import app.core.ui.util.koinModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/** The application: holds its context for the helpers and starts Koin with the app's modules. */
class J : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        // A fresh application starts a fresh Koin.
        stopKoin()
        startKoin {
            androidContext(this@J)
            modules(koinModule, appModule)
        }
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
