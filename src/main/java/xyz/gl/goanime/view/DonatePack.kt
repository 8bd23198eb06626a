/*
 * Holds one donation pack's id, title, price and icon, parcelable so it can travel in a Bundle.
 */
package xyz.gl.goanime.view

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DonatePack(
        val id: String,
        val title: String,
        val price: String,
        val icon: String
) : Parcelable
