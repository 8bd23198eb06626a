/*
 * Stores and reads the signed-in user's VIP subscription record in Firebase Realtime Database
 * under users/<uid>. saveVipInfo writes the pack type and purchase time, and checkVip reads them
 * back through VipStatusListener. The listener reports whether the pack is still active, using
 * lengthVipPack to turn a pack type into a duration. Both methods do nothing when no user is
 * signed in.
 */
package xyz.gl.goanime.utils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import unnamed.LogUtil

class FirebaseDatabaseAccount {

    /**
     * Read once when the object is built, so a later sign-in or sign-out is not seen by this
     * instance.
     */
    val currentUser = FirebaseAuth.getInstance().currentUser

    fun isLoggedIn() = currentUser != null

    private val databaseRef by lazy { FirebaseDatabase.getInstance() }

    // Length of each subscription pack in milliseconds
    private val lengthVipPack by lazy {
        HashMap<String, Long>().apply {
            // Long arithmetic is needed because these exceed Int range, e.g. 30 days =
            // 2,592,000,000 ms.
            this["sub_1m"] = 30L * 24L * 60L * 60L * 1000L
            this["sub_6m"] = 180L * 24L * 60L * 60L * 1000L
            this["sub_1y"] = 365L * 24L * 60L * 60L * 1000L
        }
    }

    /**
     * addValueEventListener stays attached, so onResult fires on the first read and again on every
     * later change to the record. When signed out, onResult is never called.
     */
    fun checkVip(onResult: (Boolean) -> Unit) {
        if (isLoggedIn()) {
            val databaseUrl = "users/${currentUser?.uid}"
            databaseRef.getReference(databaseUrl)
                .addValueEventListener(VipStatusListener(onResult, this))
        }
    }

    private class VipStatusListener(
        private val onResult: (Boolean) -> Unit,
        private val account: FirebaseDatabaseAccount
    ) : ValueEventListener {
        override fun onCancelled(error: DatabaseError) {
            LogUtil.logMessage("FirebaseDatabaseAccount", error.message)
        }

        override fun onDataChange(snapshot: DataSnapshot) {
            @Suppress("UNCHECKED_CAST")
            val dataReceived = snapshot.value as HashMap<String, Any>

            // A record without "type" produces no callback at all.
            if (dataReceived.containsKey("type")) {
                val type = dataReceived["type"]
                // Lifetime is active regardless of purchase_time.
                if (type == "lifetime") {
                    onResult(true)
                } else if (account.lengthVipPack.containsKey(type)) {
                    val duration = account.lengthVipPack[type] as Long
                    val purchasedTime = dataReceived["purchase_time"] as Long
                    // E.g. sub_1m bought at time T stays active until T + 2,592,000,000 ms.
                    onResult(purchasedTime + duration > System.currentTimeMillis())
                } else {
                    onResult(false)
                }
            }
        }

    }

    /**
     * setValue replaces the whole users/<uid> node with just these two fields; the listeners only
     * log the outcome.
     */
    fun saveVipInfo(type: String, purchaseTime: Long) {
        if (isLoggedIn()) {
            val databaseUrl = "users/${currentUser?.uid}"
            LogUtil.logMessage("FirebaseDatabaseAccount", "saveInfoVip $type to $databaseUrl")
            val databaseReference = databaseRef.getReference(databaseUrl)
            val ref = HashMap<String, Any>().apply {
                this["type"] = type
                this["purchase_time"] = purchaseTime
            }
            databaseReference.setValue(ref)
                .addOnSuccessListener { LogUtil.logMessage("FirebaseDatabaseAccount", "addOnSuccessListener") }
                .addOnFailureListener { LogUtil.logMessage("FirebaseDatabaseAccount", "addOnFailureListener") }
                .addOnCompleteListener { LogUtil.logMessage("FirebaseDatabaseAccount", "addOnCompleteListener") }
        }
    }
}
