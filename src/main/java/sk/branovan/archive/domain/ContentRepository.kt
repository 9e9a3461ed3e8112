package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.presentation.model.Video

interface ContentRepository {

    fun refreshHome()
    fun getNewsTitle(): RemoteContent<String>
    fun getNews(): RemoteContent<List<Video>>
    fun getTopFormats(): RemoteContent<List<Show>>
    fun getLatest(): RemoteContent<List<Video>>
    fun getPromoEpisodes(): RemoteContent<List<Video>>
    fun getMostViewed(): RemoteContent<List<Video>>
    fun getContinueWatching(): RemoteContent<List<Video>>

    fun getAllShows(): RemoteContent<List<Show>>
    fun showForId(showId: Long): RemoteContent<Show>
    fun videosForSection(sectionId: String): PagedRemoteListContent<Video>
    fun sectionsForShow(showId: Long): RemoteContent<Pair<Show, List<Section>>>
    fun sectionsForSection(sectionId: String): RemoteContent<Pair<Show, List<Section>>>

    fun getFavorites(): RemoteContent<List<Show>>
    fun setShowFavorite(showId: Long, isFavorite: Boolean)
    fun isShowFavorite(showId: Long): Boolean

    fun getActiveVideo(): RemoteContent<Video>
    fun setActiveVideo(video: Video)
    /**
     * Returns an Int and a Long in the same order and types as playlistItem and itemProgress in
     * setVideoProgress.
     */
    fun getVideoProgress(videoId: String): Pair<Int, Long>
    fun clearProgress()
    fun setVideoProgress(video: Video, playlistItem: Int, itemProgress: Long)

    fun addSearchHistory(show: Show)
    /**
     * History comes back through a callback rather than a return value, so the list is not
     * promised to be ready when this call returns. search works the same way.
     */
    fun getSearchHistory(callback: (List<Show>) -> Unit)
    fun clearSearchHistory()

    fun search(query: String, callback: (List<Show>) -> Unit)
}
