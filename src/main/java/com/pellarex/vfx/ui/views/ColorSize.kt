/*
 * Holds a colour, its slider progress and a point size, and can be copied or passed through a
 * Parcel.
 */
package com.pellarex.vfx.ui.views

import android.os.Parcel
import android.os.Parcelable

data class ColorSize(var color: Int, var colorProgress: Float, var pointSize: Float) :
    Cloneable, Parcelable {

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat()
    ) {
    }

    /**
     * Copies the three fields into a new object.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(color)
        parcel.writeFloat(colorProgress)
        parcel.writeFloat(pointSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ColorSize> {
        override fun createFromParcel(parcel: Parcel): ColorSize {
            return ColorSize(parcel)
        }

        override fun newArray(size: Int): Array<ColorSize?> {
            return arrayOfNulls(size)
        }
    }
}
