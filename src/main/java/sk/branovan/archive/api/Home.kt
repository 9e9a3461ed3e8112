/*
 * Loads the home tab's content from the URL that Crossroads supplies, turns the raw lists into
 * Video lists and format ids, and reuses the result for one hour. Each public accessor goes
 * through getData, which serves the cache while it is fresh and otherwise fetches again. Two
 * accessor calls can therefore read from different fetches if the hour runs out between them.
 */
package sk.branovan.archive.api

import com.google.gson.annotations.SerializedName

import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError

class Home(
    private val network: Network,
    private val crossroads: Crossroads
) {
    private var data: HomeContent? = null
    private var dataTimestamp: Long = 0

    fun promoSlider(): List<Video> = getData().promoSlider

    fun news(): List<Video> = getData().news

    fun newsTitle(): String = getData().newsTitle

    fun latest(): List<Video> = getData().latest

    fun mostViewed(): List<Video> = getData().mostViewed

    fun topFormats(): List<String> = getData().topFormats

    @Synchronized
    private fun getData(): HomeContent {
        return cachedData() ?: fetchData()
    }

    /**
     * Checks if cached home tab is present and up to date.
     */
    private fun cachedData(): HomeContent? {
        val data = data
        // A fetch at time 1_000 stays valid while the clock reads below 3_601_000. A new instance
        // has no data and always falls through to a fetch.
        if (data != null && dataTimestamp + DataTTL > System.currentTimeMillis()) {
            return data
        } else {
            return null
        }
    }

    @Synchronized
    private fun fetchData(): HomeContent {
        val data = network
            .makeCall<Data>(crossroads.homepageUrl())
            ?: throw ContentError.DataMissing

        // Missing lists become empty and null entries are dropped. News items are converted with
        // toVideo(true), and top formats keep only each item's id.
        val content = HomeContent(
            promoSlider = data.slider?.mapNotNull { item ->
                item?.toVideo()
            } ?: emptyList(),
            news = data.mainSection?.items?.mapNotNull { item ->
                item?.toVideo(true)
            } ?: emptyList(),
            newsTitle = data.mainSection?.title ?: "",
            latest = data.latest?.mapNotNull { item ->
                item?.toVideo()
            } ?: emptyList(),
            mostViewed = data.mostViewed?.mapNotNull { item ->
                item?.toVideo()
            } ?: emptyList(),
            topFormats = data.topFormats?.mapNotNull { item ->
                item?.id
            } ?: emptyList(),
        )
        // The cache and its timestamp change only after the whole conversion succeeds, so a thrown
        // ContentError leaves any earlier content in place.
        this.data = content
        this.dataTimestamp = System.currentTimeMillis()
        return content
    }

    /**
     * Every field is nullable, so absent JSON keys parse to null and fetchData chooses the
     * fallbacks.
     */
    private class Data(
        val slider: List<VideoItem?>?,
        @SerializedName("main-section") val mainSection: Section?,
        val latest: List<VideoItem?>?,
        @SerializedName("most-viewed") val mostViewed: List<VideoItem?>?,
        @SerializedName("top-formats") val topFormats: List<VideoItem?>?
    ) {
        data class Section(
            val title: String?,
            val id: String?,
            @SerializedName("item") val items: List<VideoItem?>?
        )
    }

    internal class HomeContent(
        val promoSlider: List<Video>,
        val news: List<Video>,
        val newsTitle: String,
        val latest: List<Video>,
        val mostViewed: List<Video>,
        val topFormats: List<String>
    )

    private companion object {
        /** How long the fetched home content is reused, in milliseconds. */
        const val DataTTL = 3_600_000L
    }
}
