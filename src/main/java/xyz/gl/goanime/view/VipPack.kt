/*
 * Carries seven strings describing a VIP pack and makes it Parcelable so it can travel in a Bundle
 * or Intent; writeToParcel and CREATOR must keep the same field order.
 */
package xyz.gl.goanime.view

import android.os.Parcel
import android.os.Parcelable

data class VipPack(
    val id: String,
    val title: String,
    val price: String,
    val discount: String,
    val type: String,
    val alert: String,
    val icon: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(price)
        parcel.writeString(discount)
        parcel.writeString(type)
        parcel.writeString(alert)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VipPack> {
        /**
         * Reads the fields back in the order writeToParcel wrote them; a null string fails the !!
         * check and throws.
         */
        override fun createFromParcel(parcel: Parcel): VipPack {
            return VipPack(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VipPack?> {
            return arrayOfNulls(size)
        }
    }
}
