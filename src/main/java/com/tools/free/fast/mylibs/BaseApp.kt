/*
 * Application base that stores itself in a static instance, then initializes MMKV and
 * AppInitializer on create. handleError only prints the stack trace unless a subclass overrides
 * it.
 */
package com.tools.free.fast.mylibs

import android.app.Application
import com.tencent.mmkv.MMKV
import startup.AppInitializer

open class BaseApp : Application() {

    companion object {
        lateinit var instance: BaseApp
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        AppInitializer(this, null)
    }

    open fun handleError(thr: Throwable) {
        thr.printStackTrace()
    }
}
