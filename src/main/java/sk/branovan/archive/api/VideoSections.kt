/*
 * Fetches one page of videos for a section, which is newest first by default. It unwraps the
 * results.section.item nesting and keeps only the entries that toVideo accepts. Calls on one
 * instance run one at a time under its lock.
 */
package sk.branovan.archive.api

import com.google.gson.reflect.TypeToken
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError

class VideoSections(private val network: Network, private val crossroads: Crossroads) {

    fun sectionPage(section: String, page: Int, order: String = "desc"): List<Video> = synchronized(this) {
        val url = crossroads.sectionVideos(section, page, order)
        val type = object : TypeToken<Data?>() {}.type
        val data: Data? = network.makeCall(url, type)
        // A null at any level of the nesting throws, while an empty item list gives an empty page.
        val items = data?.results?.section?.item ?: throw ContentError.DataMissing
        items.mapNotNull { it?.toVideo() }
    }

    private class Data(val results: Results?)
    private class Results(val section: ResultSection?)
    private class ResultSection(val item: List<VideoItem?>?)

}
