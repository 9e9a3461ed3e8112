/*
 * Converts presentation-layer show, section and video models into the Show, Series and Episode
 * objects of the other model package. It also offers a character-code hash that accumulates into a
 * Long.
 */
package sk.branovan.archive

import java.util.Date

import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Video
import sk.branovan.videoarchiv.other.model.Episode
import sk.branovan.videoarchiv.other.model.Series
import sk.branovan.videoarchiv.other.model.Show

/**
 * Warning: Use some other hashing mechanism unless you're well aware of [String.hashCode] limitation:
 * Strings that contain only 0x00 (null) characters have hashcode 0.
 */
@Suppress("MagicNumber")
internal fun computeStableHash(value: String): Long {
    // Each character is weighted by 31 raised to its distance from the end. For example, "ab"
    // gives 98 + 97 × 31 = 3105, the same as "ab".hashCode().
    var hash = 0L
    var multiple = 1
    for (i in value.lastIndex downTo 0) {
        hash += multiple.toLong() * value[i].code
        multiple *= 31
    }
    return hash
}

internal fun sk.branovan.archive.presentation.model.Show.convert() = Show().also {
    it.name = this.title
    it.id = this.stableId
    it.imageUrl = this.thumbnailUrl
    it.extra = this.priority
}

internal fun Section.convert() = Series().also {
    it.name = this.title
    it.id = this.sectionId
}

internal fun Video.convert(): Episode {
    return Episode().also {
        it.id = this.videoId
        it.name = this.title
        it.jsonUrl = this.playerUrl
        it.imageUrl = this.thumbnailUrl
        it.extra = if (this.isVOYO) "voyo" else "free"
        it.length = this.durationString
        // A missing published value gives a Date at the Unix epoch instead of null.
        it.date = Date(this.published ?: 0L)
    }
}
