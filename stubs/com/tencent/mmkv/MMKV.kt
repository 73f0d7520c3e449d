// Stand-in for MMKV: served, but its native library cannot load on a JVM. initialize gives the root
// folder as the real one does; nothing else of it is used.
package com.tencent.mmkv

import android.content.Context
import java.io.File

object MMKV {
    @JvmStatic
    fun initialize(context: Context): String = File(context.filesDir, "mmkv").apply { mkdirs() }.absolutePath
}
