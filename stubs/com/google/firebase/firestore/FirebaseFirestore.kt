// Stand-in for Cloud Firestore (a remote service, not rebuilt): document <collection>/<id> is read from
// the JSON file <dir>/<collection>/<id>.json, its fields being the object's members, where <dir> is the
// system property "firestore.dir". With no dir set the read fails as if offline; a missing file is a
// document that does not exist.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import org.json.JSONObject
import java.io.File
import java.io.IOException

class FirebaseFirestore private constructor() {
    fun collection(path: String) = CollectionReference(path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference(private val path: String) {
    fun document(id: String) = DocumentReference("$path/$id")
}

class DocumentReference(private val path: String) {
    fun get(): Task<DocumentSnapshot> {
        val dir = System.getProperty("firestore.dir") ?: return Task.failure(IOException("Firestore is unavailable"))
        return try {
            val file = File(dir, "$path.json")
            Task.success(DocumentSnapshot(if (file.exists()) JSONObject(file.readText()) else null))
        } catch (e: Exception) {
            Task.failure(e)
        }
    }
}

class DocumentSnapshot(private val data: JSONObject?) {
    fun exists() = data != null

    fun getString(field: String): String? = if (data?.has(field) == true) data.getString(field) else null
}
