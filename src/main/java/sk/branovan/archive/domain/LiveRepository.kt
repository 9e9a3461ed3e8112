/*
 * Serves app content by wrapping the remote show, home and section APIs in RemoteContent objects,
 * each given this repository and a main-thread handler. Favorites, playback progress and search
 * history are kept in memory in concurrent collections. Each is loaded from a private file on a
 * background pool at construction and rewritten in full after every change. A progress change is
 * stored, reflected in the continue-watching list and pushed to every registered video list, so
 * the same video shows the same progress everywhere.
 */
package sk.branovan.archive.domain

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import sk.branovan.archive.convert
import sk.branovan.archive.api.Home
import sk.branovan.archive.api.ShowStructure
import sk.branovan.archive.api.VideoSections
import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import sk.branovan.videoarchiv.other.model.Episode
import sk.branovan.videoarchiv.other.model.Series

class LiveRepository(
    internal val ctx: Context,
    internal val json: Gson,
    internal val showStructure: ShowStructure,
    internal val home: Home,
    internal val videoSections: VideoSections,
): ContentRepository {

    /**
     * Main-looper handler passed to every content object this repository creates.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Cached pool, so each submitted load, save or search task gets an idle thread or a new one.
     */
    internal val background = Executors.newCachedThreadPool()

    // Changed on the main thread and read by saves and loads on the background pool.
    internal val searchHistory = CopyOnWriteArrayList<Long>()
    /**
     * Concurrent key set, because the save task copies it on a pool thread while the UI changes
     * it.
     */
    internal val favoriteShows: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    /**
     * Keyed by videoId, with one entry per video that has stored progress.
     */
    internal val videoProgress = ConcurrentHashMap<String, Continue>()

    override fun isShowFavorite(showId: Long): Boolean =
        favoriteShows.contains(showId)

    /**
     * Adding an id already present or removing one that is absent changes nothing, but the
     * favorites list is still refreshed and the file rewritten.
     */
    override fun setShowFavorite(showId: Long, isFavorite: Boolean) {
        if (isFavorite)
            favoriteShows.add(showId)
        else
            favoriteShows.remove(showId)

        favorites.refresh()
        saveFavorites()
    }

    private val showListViews = HashSet<RemoteListContent<Show>>()
    /**
     * Video lists in this set receive updateItem for every progress change and clear.
     */
    internal val videoListViews = HashSet<RemoteListContent<Video>>()

    /**
     * Property initializers run in declaration order, so this block runs after the two registries
     * above exist but before the content properties below are assigned. The loads only submit
     * tasks and return at once.
     */
    init {
        loadFavorites()
        loadProgress()
        loadHistory()
    }

    override val allShows: RemoteListContent<Show> = AllShowsContent(this, handler).also {
        showListViews.add(it)
    }

    /**
     * Top shows come first in topFormats() order, then the rest sorted by title. Example: shows
     * A(s1), B(s2), C(s3) with top ids [s3, s9, s1] give [C, A, B]. s9 matches no show, and if
     * several shows share a section id only the first is used.
     */
    fun getAllShowsBlocking(): List<sk.branovan.videoarchiv.other.model.Show> {
        val allShows = showStructure.allShows().toList()
        val top = home.topFormats()
        val topShows = buildList {
            for (sectionId in top) {
                // Top shows keep the order of topFormats(). Section ids with no matching show are
                // skipped.
                allShows.firstOrNull { it.sectionId == sectionId }?.also {
                    add(it)
                }
            }
        }
        // minus drops every show equal to one already placed in topShows, so no show appears
        // twice.
        val restShows = allShows.minus(topShows).sortedWith(NormalizedTitleComparator())
        return (topShows + restShows).map { it.convert() }
    }

    override val topFormats: RemoteListContent<Show> = TopFormatsContent(this, handler).also {
        showListViews.add(it)
    }
    override val favorites: RemoteListContent<Show> = FavoritesContent(this, handler).also {
        showListViews.add(it)
    }

    override val promoEpisodes: RemoteListContent<Video> = PromoEpisodesContent(this, handler).also {
        videoListViews.add(it)
    }
    override val news: RemoteListContent<Video> = NewsContent(this, handler).also {
        videoListViews.add(it)
    }
    override val newsTitle: RemoteContent<String> = NewsTitleContent(this, handler)
    override val continueWatching: RemoteListContent<Video> = ContinueWatchingContent(this, handler).also {
        videoListViews.add(it)
    }
    override val latest: RemoteListContent<Video> = LatestContent(this, handler).also {
        videoListViews.add(it)
    }

    /**
     * Each latest video gets its stored progress first, then is paired with the show that owns its
     * section. A video whose section lookup throws ContentError is left out instead of failing the
     * whole list.
     */
    fun getLatestBlocking(): List<Pair<sk.branovan.videoarchiv.other.model.Show, Episode>> = home.latest().map {
        applyProgress(it)
    }.mapNotNull {
        try {
            Pair(showStructure.sectionsForSection(it.sectionId).first.convert(), it.convert())
        } catch (e: ContentError) {
            null
        }
    }

    override val mostViewed: RemoteListContent<Video> = MostViewedContent(this, handler).also {
        videoListViews.add(it)
    }


    /**
     * Each call builds a new content object that is not added to either registry.
     */
    override fun sectionsForShow(showId: Long): RemoteContent<Pair<Show, List<Section>>> =
        SectionsForShowContent(this, showId, handler)

    fun sectionsForShowBlocking(showId: Long): List<Series> =
        showStructure.sectionsForShow(showId).second.map { it.convert() }

    override fun sectionsForSection(sectionId: String): RemoteContent<Pair<Show, List<Section>>> =
        SectionsForSectionContent(this, sectionId, handler)

    /**
     * Each call creates a new list and adds it to videoListViews, so it receives progress updates.
     */
    override fun videosForSection(sectionId: String): PagedRemoteListContent<Video> {
        return SectionVideosContent(this, sectionId, handler).also {
            videoListViews.add(it)
        }
    }

    fun getVideosForSectionBlocking(sectionId: String, page: Int, ascending: Boolean): List<Episode> =
        videoSections.sectionPage(sectionId, page, if (ascending) "asc" else "desc").map { it.convert() }

    override fun showForId(showId: Long): RemoteContent<Show> = ShowForIdContent(this, showId, handler)

    /**
     * Returns null when no show has the given id.
     */
    fun showForIdBlocking(showId: Long): sk.branovan.videoarchiv.other.model.Show? =
        showStructure.allShows().firstOrNull { it.showId == showId }?.convert()

    /**
     * Videos with no stored entry are returned unchanged. The elvis to 0 covers an entry removed
     * by another thread between the check and the read.
     */
    fun applyProgress(video: Video): Video {
        if (!videoProgress.containsKey(video.videoId))
            return video

        val progress = videoProgress[video.videoId]
        return video.copy(progress = progress?.itemProgress ?: 0)
    }

    /**
     * Refreshes the home screen lists. allShows is not among them.
     */
    override fun refreshHome() {
        arrayOf(
            topFormats,
            favorites,
            continueWatching,
            promoEpisodes,
            news,
            latest,
            mostViewed,
        ).forEach(RemoteContent<*>::refresh)
    }

    /**
     * refresh clears the active video to null, and updateVideo signals the new one.
     */
    private val _activeVideo = object: RemoteContent<Video?>(handler) {
        override fun refresh() {
            signalData(null)
        }

        fun updateVideo(data: Video) {
            signalData(data)
        }
    }
    override val activeVideo: RemoteContent<Video?>
        get() = _activeVideo

    override fun setActiveVideo(video: Video) {
        _activeVideo.updateVideo(video)
    }

    /**
     * Example for a single-part video of duration 600: progress 3 is dropped (below 5), 595 is
     * dropped (605 exceeds 600), and 300 is kept. With no duration, only the start limit applies.
     * Multipart videos always keep itemProgress.
     */
    override fun setVideoProgress(video: Video, playlistItem: Int, itemProgress: Long) {
        var v = video
        // Single-part videos keep no progress near their start or end
        if (video.isMultipart) {
            v = video.copy(progress = itemProgress)
        } else if (itemProgress < 5 || itemProgress + 10 > (video.duration ?: Long.MAX_VALUE)) {
            v = video.copy(progress = null)
        } else {
            v = video.copy(progress = itemProgress)
        }

        // Dropped progress removes the stored entry and its continue-watching item. Kept progress
        // is stored with a timestamp and added to or updated in that list.
        if (v.progress == null) {
            videoProgress.remove(video.videoId)?.let { continueWatching.removeItem(it.video) }
        } else {
            videoProgress[video.videoId] = Continue(v, playlistItem, itemProgress, System.currentTimeMillis())
            continueWatching.appendOrUpdateItem(v)
        }

        // Every registered list gets the new copy, so the video shows the same progress in every
        // list.
        videoListViews.forEach {
            it.updateItem(v)
        }
        saveProgress()
    }

    /**
     * Returns the playlist item and the progress within it, or null if nothing is stored.
     */
    override fun getVideoProgress(videoId: String): Pair<Int, Long>? {
        val progress = videoProgress[videoId] ?: return null
        return Pair(progress.playlistItem, progress.itemProgress)
    }

    /**
     * Copies with no progress are built before the map is cleared, because the map is the only
     * source of the affected videos.
     */
    override fun clearProgress() {
        val items = videoProgress.values.map { it.video.copy(progress = null) }
        videoProgress.clear()
        videoListViews.forEach {
            items.forEach { video -> it.updateItem(video) }
        }
        continueWatching.refresh()
        saveProgress()
    }

    private fun loadFavorites() {
        background.submit(LoadFavoritesTask(this))
    }

    /**
     * Snapshots the set on the pool thread and overwrites the file with one id per line.
     */
    private fun saveFavorites() {
        background.submit(object: Runnable {
            override fun run() {
                val result = favoriteShows.toList()
                ctx.openFileOutput("favorites", Context.MODE_PRIVATE).bufferedWriter().use {
                    for (row in result) {
                        it.appendLine(row.toString())
                    }
                }
            }
        })
    }

    private fun loadProgress() {
        background.submit(LoadProgressTask(this))
    }

    /**
     * Writes every Continue entry as one JSON object whose items field holds the list, overwriting
     * the previous file.
     */
    private fun saveProgress() {
        background.submit(object: Runnable {
            override fun run() {
                val result = videoProgress.values.toList()
                ctx.openFileOutput("progress", Context.MODE_PRIVATE).bufferedWriter().use {
                    it.write(json.toJson(ProgressContainer(result)))
                }
            }
        })
    }

    private fun loadHistory() {
        background.submit(LoadHistoryTask(this))
    }

    /**
     * Uses the same one-id-per-line format as favorites, in list order.
     */
    private fun saveHistory() {
        background.submit(object: Runnable {
            override fun run() {
                val result = searchHistory.toList()
                ctx.openFileOutput("history", Context.MODE_PRIVATE).bufferedWriter().use {
                    for (row in result) {
                        it.appendLine(row.toString())
                    }
                }
            }
        })
    }

    override fun clearSearchHistory() {
        searchHistory.clear()
        saveHistory()
    }

    /**
     * Removing first and then adding moves a repeated show to the end, so the list holds no
     * duplicates and the newest search is last.
     */
    override fun addSearchHistory(show: Show) {
        searchHistory.remove(show.showId)
        searchHistory.add(show.showId)
        saveHistory()
    }

    override fun getSearchHistory(callback: (List<Show>) -> Unit) {
        background.submit(SearchHistoryTask(this, callback))
    }

    /**
     * A blank query is answered at once with null on the calling thread, and no task is submitted.
     */
    override fun search(query: String, callback: (result: List<Show>?) -> Unit) {
        if (query.isBlank()) {
            callback(null)
            return
        }

        background.submit(SearchTask(this, query, callback))
    }

    internal data class ProgressContainer(
        val items: List<Continue>
    )

    /**
     * lastWatched holds the System.currentTimeMillis() value taken when the progress was stored.
     */
    internal data class Continue(
        val video: Video,
        val playlistItem: Int,
        val itemProgress: Long,
        val lastWatched: Long,
    )

}
