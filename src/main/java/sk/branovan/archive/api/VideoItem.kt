/*
 * Holds one video entry as Gson maps it and turns it into a Video. toVideo returns null when the
 * id, section id, title or player URL is missing. The length and publication date are parsed with
 * two formatters that all instances share, both set to UTC.
 */
package sk.branovan.archive.api

import com.google.gson.annotations.SerializedName
import sk.branovan.archive.presentation.model.Video
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class VideoItem(
    private val status: String?,
    private val title: String?,
    val id: String?,
    @SerializedName("json_jwplayer_url")
    val playerUrl: String?,
    @SerializedName("section_id")
    val sectionId: String?,
    private val length: String?,
    private val enclosure: Enclosure?,
    private val pubDate: String?
) {

    fun toVideo(ignoreDuration: Boolean = false): Video? {
        val id = id ?: return null
        val sectionId = sectionId ?: return null
        // A thumbnail is kept only when the enclosure is typed image/jpeg; any other enclosure
        // gives no thumbnail.
        val thumbnail = if (enclosure?.url != null && enclosure.type == "image/jpeg") enclosure.url else null
        // Parsed as a time of day in UTC, so the epoch millis are the duration: "01:02:03" gives
        // 3,723,000 ms, which becomes 3723 seconds. Text that does not parse gives null, as a
        // missing value does.
        val lengthDate = length?.let { durationFormat.parse(it, ParsePosition(0)) }
        // The publication date is read as UTC in the form "yyyy-MM-dd HH:mm:ss". It becomes epoch
        // millis, or null when it is missing or does not parse.
        val pubDate = pubDate?.let { dateFormat.parse(it, ParsePosition(0)) }
        return Video(
            id,
            sectionId,
            title ?: return null,
            playerUrl ?: return null,
            isPlaying = false,
            isVOYO = status == "voyo",
            duration = if (ignoreDuration || lengthDate == null) null else lengthDate.time / 1000,
            thumbnailUrl = thumbnail,
            published = pubDate?.time
        )
    }

    data class Enclosure(val url: String?, val type: String?)

    companion object {

        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).also { it.timeZone = TimeZone.getTimeZone("UTC") }
        private val durationFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).also { it.timeZone = TimeZone.getTimeZone("UTC") }

    }

}
