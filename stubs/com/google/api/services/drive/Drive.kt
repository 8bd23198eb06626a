// Stand-in for the Google Drive v3 client (com.google.api.services.drive.Drive), which needs a signed-in
// Google account and Google's servers: no drive can be reached here, so every request fails with an
// IOException. Built straight from the signed-in account (the real one takes a credential).
package com.google.api.services.drive

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.api.services.drive.model.File
import com.google.api.services.drive.model.FileList
import java.io.IOException
import java.io.InputStream

class Drive(val account: GoogleSignInAccount) {

    inner class Files {
        fun list(): FilesList = FilesList()
        fun get(fileId: String): Get = Get(fileId)
    }

    inner class FilesList {
        var spaces: String = ""
            private set

        fun setSpaces(spaces: String): FilesList = apply { this.spaces = spaces }
        fun execute(): FileList = throw IOException(UNREACHABLE)
    }

    inner class Get(val fileId: String) {
        fun execute(): File = throw IOException(UNREACHABLE)
        fun executeMediaAsInputStream(): InputStream = throw IOException(UNREACHABLE)
    }

    fun files(): Files = Files()

    private companion object {
        const val UNREACHABLE = "No drive can be reached"
    }
}
