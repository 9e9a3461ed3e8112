/*
 * Fetches the crossroad index on first use and keeps it in a field for the life of the object.
 * Every URL method reads the kept copy, so later calls reuse it without another request.
 */
package sk.branovan.archive.api

import com.google.gson.annotations.SerializedName

import sk.branovan.archive.util.ContentError

class Crossroads(
    private val network: Network
) {
    private var crossroads: Data? = null
    // The system property "archive.baseUrl" points the app at another content server.
    private val baseUrl = System.getProperty("archive.baseUrl") ?: "https://apimobile.cms.branovan.sk/json"
    private val crossroadsUrl = "${baseUrl}/crossroad.json"

    fun homepageUrl(): String {
        val crossroads = crossroads ?: fetchData()
        return crossroads.homepage
    }

    fun showStructureUrl(): String {
        val crossroads = crossroads ?: fetchData()
        return crossroads.videoStructure
    }

    /**
     * Query values are appended as given: section "abc", page 2 and the default order give
     * "<section-structure>?section=abc&page=2&order=desc".
     */
    fun sectionVideos(section: String, page: Int, order: String = "desc"): String {
        val crossroads = crossroads ?: fetchData()
        return "${crossroads.sectionStructure}?section=${section}&page=${page}&order=${order}"
    }

    @Throws(ContentError::class)
    private fun fetchData(): Data {
        val crossroads = network.makeCall<Data>(crossroadsUrl)
            ?: throw ContentError.DataMissing

        // Only a non-null result is stored, so after a DataMissing failure the next URL call tries
        // the fetch again.
        this.crossroads = crossroads
        return crossroads
    }

    private data class Data(
        val homepage: String,
        @SerializedName("video-structure") val videoStructure: String,
        @SerializedName("section-structure") val sectionStructure: String,
    )
}
