/*
 * Holds an app update's content, version code, title and type as nullable strings, and implements
 * Parcelable so an instance can be written to and rebuilt from an Android Parcel.
 */
package com.fennebex.airline.model.data

import android.os.Parcel
import android.os.Parcelable

data class AppVersionInfo(
    var updateContent: String? = null,
    var versionCode: String? =null,
    var updateTitle: String? =null,
    var updateType: String? =null
) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them; if only one of the two
     * orders changes, values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        updateContent = parcel.readString()
        versionCode = parcel.readString()
        updateTitle = parcel.readString()
        updateType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(updateContent)
        parcel.writeString(versionCode)
        parcel.writeString(updateTitle)
        parcel.writeString(updateType)
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AppVersionInfo> = object : Parcelable.Creator<AppVersionInfo> {
            override fun createFromParcel(parcel: Parcel): AppVersionInfo {
                return AppVersionInfo(parcel)
            }

            override fun newArray(size: Int): Array<AppVersionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
