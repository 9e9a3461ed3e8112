/*
 * Declares the data layer the presentation code reads through: home rows, shows, sections,
 * favorites, the active video with its playback progress, search history and search. Most data
 * comes back as RemoteContent wrappers; history and search results arrive through callbacks
 * instead.
 */
package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.presentation.model.Video

interface ContentRepository {

    /**
     * Refreshes the home feeds exposed by the properties below.
     */
    fun refreshHome()
    val newsTitle: RemoteContent<String>
    val news: RemoteContent<List<Video>>
    val topFormats: RemoteContent<List<Show>>
    val latest: RemoteContent<List<Video>>
    val promoEpisodes: RemoteContent<List<Video>>
    val mostViewed: RemoteContent<List<Video>>
    val continueWatching: RemoteContent<List<Video>>

    val allShows: RemoteContent<List<Show>>
    fun showForId(showId: Long): RemoteContent<Show>
    fun videosForSection(sectionId: String): PagedRemoteListContent<Video>
    /**
     * This and sectionsForSection both yield a show paired with its sections; one is keyed by a
     * Long show id, the other by a String section id.
     */
    fun sectionsForShow(showId: Long): RemoteContent<Pair<Show, List<Section>>>
    fun sectionsForSection(sectionId: String): RemoteContent<Pair<Show, List<Section>>>

    val favorites: RemoteContent<List<Show>>
    fun setShowFavorite(showId: Long, isFavorite: Boolean)
    fun isShowFavorite(showId: Long): Boolean

    val activeVideo: RemoteContent<Video?>
    fun setActiveVideo(video: Video)
    /**
     * The Int and Long match the playlistItem and itemProgress types setVideoProgress takes; the
     * result is nullable.
     */
    fun getVideoProgress(videoId: String): Pair<Int, Long>?
    fun clearProgress()
    fun setVideoProgress(video: Video, playlistItem: Int, itemProgress: Long)

    fun addSearchHistory(show: Show)
    fun getSearchHistory(callback: (List<Show>) -> Unit)
    fun clearSearchHistory()

    /**
     * Unlike getSearchHistory, the callback's list is nullable here.
     */
    fun search(query: String, callback: (List<Show>?) -> Unit)
}
