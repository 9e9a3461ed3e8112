/*
 * Fetches playlist JSON over HTTP with one shared OkHttp client and turns it into JW Player
 * playlist items. fetchPlaylist wraps a blocking request in an Observable, so the request only
 * runs on subscription, on whatever scheduler the caller chooses. It fails with NetworkError on a
 * non-success status, or with GeoError when the JSON carries a true error flag. parseJWPlaylist
 * reads such an object and maps each entry of its playlist array to a PlaylistItem with its media
 * sources and any IMA ad breaks.
 */
package sk.branovan.player

import com.longtailvideo.jwplayer.media.ads.AdBreak
import com.longtailvideo.jwplayer.media.ads.AdSource
import com.longtailvideo.jwplayer.media.playlists.MediaSource
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import org.json.JSONObject
import rx.Observable

/**
 * Helper for building JW Player `PlaylistItem`s
 */
private val client = OkHttpClient()

/**
 * Exceptions thrown inside the callable reach subscribers through onError instead of propagating
 * to the caller.
 */
fun fetchPlaylist(url: String): Observable<JSONObject> =
        Observable.fromCallable {
            val response = client.newCall(Request.Builder().url(url).build()).execute()

            if (!response.isSuccessful) {
                // Closes the unread body so the connection is released before throwing.
                response.body().close()
                throw NetworkError("Request error.", response.code())
            }

            val json = JSONObject(response.body().string())
            // Only an error key that is present and true is rejected; any other object passes
            // through unchanged.
            if (json.has("error") && json.getBoolean("error")) {
                // Geotarget error
                throw GeoError()
            } else {
                json
            }
        }

fun JSONObject.parseJWPlaylist(): List<PlaylistItem> {
    val playlistJson = getJSONArray("playlist")

    // For a length of 0 the range is empty, so the result is an empty list.
    return (0..playlistJson.length() - 1).map {
        val playlistItemJson = playlistJson.getJSONObject(it)

        val title = playlistItemJson.getString("title")
        val image = playlistItemJson.getString("image")
        val mediaId = playlistItemJson.getString("mediaid")
        // When file_length is present, it is used as the item's description.
        val description: String? = if (playlistItemJson.has("file_length")) {
            playlistItemJson.getString("file_length")
        } else {
            null
        }

        val mediaList = playlistItemJson.getJSONArray("sources")

        val mediaSources = (0..mediaList.length() - 1).map {
            MediaSource.parseJson(mediaList.getJSONObject(it))
        }

        val adBreaks = mutableListOf<AdBreak>()
        if (playlistItemJson.has("adschedule")) {
            val adschedule = playlistItemJson.getJSONObject("adschedule")

            for (key in adschedule.keys()) {
                // Only keys that start with adbreak count, and an entry that lacks either tag or
                // offset is skipped.
                if (key.startsWith("adbreak")) {
                    val adScheduleItemJson = adschedule.getJSONObject(key)

                    if (adScheduleItemJson.has("tag") && adScheduleItemJson.has("offset")) {
                        adBreaks.add(AdBreak(adScheduleItemJson.getString("offset"), AdSource.IMA,
                                adScheduleItemJson.getString("tag")))
                    }
                }
            }
        }

        // An empty break list is passed as null, so items without valid breaks get no ad schedule.
        PlaylistItem.Builder()
                .title(title)
                .image(image)
                .description(description)
                .mediaId(mediaId)
                .sources(mediaSources)
                .adSchedule(if (adBreaks.isEmpty()) null else adBreaks)
                .build()
    }
}
