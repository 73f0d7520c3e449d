package rules

import android.content.Context
import app.vpn.connection.ConnectionHub
import java.io.File

object RuleFiles {
    /** The rules file name.acl in context's no-backup folder; device storage by default. */
    fun getFile(name: String, context: Context = ConnectionHub.deviceStorage) = File(context.noBackupFilesDir, "$name.acl")
}
