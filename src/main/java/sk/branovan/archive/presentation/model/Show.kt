/*
 * Show is an immutable list item for a show. It is matched by showId for identity and by all
 * constructor fields for contents, and it is passed between Android components as a Parcelable.
 */
package sk.branovan.archive.presentation.model

import android.os.Parcel
import android.os.Parcelable

import sk.branovan.archive.presentation.normalize
import sk.branovan.archive.util.HasStableId
import sk.branovan.archive.util.SemanticEquals

data class Show(
        val showId: Long,
        val title: String,
        val priority: Int?,
        val thumbnailUrl: String? = null,
        val sectionId: String? = null
) : SemanticEquals<Show>, HasStableId, Parcelable {
    /**
     * Computed once from title at construction. As a body property it is left out of data-class
     * equality, and copy recomputes it from the new title.
     */
    internal val normalizedTitle = title.normalize()

    override val stableId: Long get() = showId

    override fun isTheSameItem(other: Show) = showId == other.showId
    override fun isTheSameContents(other: Show) = this == other

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(showId)
        dest.writeString(title)
        // writeValue stores a type tag with the value, so a null priority survives the round trip.
        dest.writeValue(priority)
        dest.writeString(thumbnailUrl)
        dest.writeString(sectionId)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null title is read back
     * as an empty string.
     */
    constructor(source: Parcel)
            : this(source.readLong(), source.readString() ?: "", source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(), source.readString())

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Show> {
            override fun createFromParcel(source: Parcel) = Show(source)
            override fun newArray(size: Int) = arrayOfNulls<Show>(size)
        }
    }
}
