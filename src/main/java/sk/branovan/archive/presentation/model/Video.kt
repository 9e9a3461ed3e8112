/*
 * Video is an immutable list item for one video, with playback flags and optional metadata. It is
 * matched by videoId for identity and by all constructor fields for contents, and it is passed
 * between components as a Parcelable. durationString turns the optional duration into a
 * clock-style label.
 */
package sk.branovan.archive.presentation.model

import android.os.Parcel
import android.os.Parcelable

import sk.branovan.archive.computeStableHash
import sk.branovan.archive.util.HasStableId
import sk.branovan.archive.util.SemanticEquals

data class Video(
        val videoId: String,
        val sectionId: String,
        val title: String,
        val playerUrl: String,
        val isPlaying: Boolean,
        val isVOYO: Boolean,
        val duration: Long? = null,
        val progress: Long? = null,
        val published: Long? = null,
        val description: String? = null,
        val thumbnailUrl: String? = null
) : SemanticEquals<Video>, HasStableId, Parcelable {
    /**
     * Only these two exact section ids count as multipart.
     */
    val isMultipart get() = sectionId == "show.118" || sectionId == "show.91"
    /**
     * Treats duration as seconds. For example, 125 gives "02:05" and 3725 gives "01:02:05".
     */
    val durationString: String? get() = duration?.run {
        // Hours are not wrapped at 24, so 90000 gives hours 25, minutes 1500 % 60 = 0 and seconds
        // 0, which formats as "25:00:00".
        val minutes = this / 60 % 60
        val hours = this / (60 * 60)
        val seconds = this % 60
        when {
            // The hours field appears only when it is non-zero, so 59 formats as "00:59".
            hours == 0L -> String.format("%02d:%02d", minutes, seconds)
            else -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
        }
    }

    /**
     * Hashes the string videoId to provide the Long stableId.
     */
    override val stableId: Long get() = computeStableHash(videoId)

    override fun isTheSameItem(other: Video) = videoId == other.videoId
    /**
     * Contents equality includes isPlaying and progress, so a change in playback state counts as
     * changed contents even when the item is the same.
     */
    override fun isTheSameContents(other: Video) = this == other

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(videoId)
        dest.writeString(sectionId)
        dest.writeString(title)
        dest.writeString(playerUrl)
        // Booleans are written as 1 or 0 and read back as true only for 1.
        dest.writeInt(if (isPlaying) 1 else 0)
        dest.writeInt(if (isVOYO) 1 else 0)
        // writeValue keeps nulls for the three optional Long fields.
        dest.writeValue(duration)
        dest.writeValue(progress)
        dest.writeValue(published)
        dest.writeString(description)
        dest.writeString(thumbnailUrl)
    }

    /**
     * The read order must mirror writeToParcel exactly. Null strings in the required fields become
     * empty strings.
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readString() ?: "",
            source.readString() ?: "", source.readString() ?: "", source.readInt() == 1, source.readInt() == 1,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(), source.readString())

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<Video> {
            override fun createFromParcel(source: Parcel) = Video(source)
            override fun newArray(size: Int) = arrayOfNulls<Video>(size)
        }
    }
}
