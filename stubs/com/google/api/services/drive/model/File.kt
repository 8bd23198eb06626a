// Stand-in for the Google Drive v3 model (com.google.api.services.drive.model): a Drive file's metadata.
package com.google.api.services.drive.model

class File {
    lateinit var id: String
    lateinit var name: String
}
