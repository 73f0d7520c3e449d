// Stand-in for Firebase app initialisation (a remote service, not rebuilt): keeps the context.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        @JvmStatic
        fun initializeApp(context: Context) = FirebaseApp(context.applicationContext ?: context)
    }
}
