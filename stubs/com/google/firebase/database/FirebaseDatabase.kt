// Stand-in for the Firebase Realtime Database (com.google.firebase.database), which no registry reachable
// here serves. Plain stand-in: there is no database to reach, so a listener gets onCancelled and a
// write fails, each on the main Looper.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseError internal constructor(val message: String)

class DataSnapshot internal constructor(val value: Any?)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseReference internal constructor(val path: String) {
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Handler(Looper.getMainLooper()).post { listener.onCancelled(DatabaseError(UNREACHABLE)) }
        return listener
    }

    fun setValue(value: Any?): Task<Void?> = Tasks.forException(IllegalStateException(UNREACHABLE))

    private companion object {
        const val UNREACHABLE = "No database can be reached"
    }
}

class FirebaseDatabase private constructor() {
    fun getReference(path: String): DatabaseReference = DatabaseReference(path)

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
