/*
 * Tests LiveRepository on Robolectric. Each test creates MainActivity_, takes its repository and
 * observes RemoteContent objects with Recorder. It triggers refreshes and polls with waitFor until
 * background work has delivered. Beyond the home and catalogue contents built from test data, it
 * checks paging of section videos and the active video. Favorites, playback progress and search
 * history are written to files in filesDir, and a newly created activity's repository reads them
 * back.
 */
package sk.branovan.archive.domain

import android.os.Looper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sk.branovan.archive.presentation.model.Video
import sk.branovan.archive.util.ContentError
import sk.branovan.videoarchiv.other.AppTestBase
import sk.branovan.videoarchiv.other.AppTestBase.waitFor
import sk.branovan.videoarchiv.other.MainActivity
import sk.branovan.videoarchiv.other.MainActivity_

@RunWith(RobolectricTestRunner::class)
class RepositoryTest : AppTestBase() {

    /** Keeps what a content delivers, and checks that it arrives on the main thread. */
    class Recorder<T> : RemoteContent.Observer<T> {
        /**
         * Last data delivered; later deliveries overwrite it.
         */
        var data: T? = null
        var error: ContentError? = null
        /**
         * Counts data and error deliveries together, so a test can wait when either outcome is
         * possible.
         */
        var calls = 0

        override fun onData(data: T) {
            // Fails the test if a delivery arrives on any thread but the main one.
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            this.data = data
            calls++
        }

        override fun onError(error: ContentError) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            this.error = error
            calls++
        }
    }

    /**
     * Callers observe before refreshing, so no delivery is missed.
     */
    private fun <T> observe(content: RemoteContent<T>): Recorder<T> = Recorder<T>().also { content.addObserver(it) }

    private lateinit var activity: MainActivity
    private lateinit var repository: LiveRepository

    @Before
    fun create() {
        // Each test gets a fresh activity and repository, sharing only the files in filesDir.
        activity = Robolectric.buildActivity(MainActivity_::class.java).create().get()
        repository = activity.getRepository()
    }

    /** A repository that a new start of the app builds, reading the stored files. */
    private fun newRepository(): LiveRepository =
        Robolectric.buildActivity(MainActivity_::class.java).create().get().getRepository()

    private fun latest(): List<Video> {
        // Observed before refreshHome so the home load's result is recorded.
        val latest = observe(repository.latest)
        repository.refreshHome()
        waitFor { latest.data != null }
        return latest.data!!
    }

    @Test
    fun refreshHomeDeliversEveryContent() {
        // Seven contents fed by refreshHome, plus newsTitle, which is refreshed on its own below.
        val contents = listOf(repository.topFormats, repository.favorites, repository.continueWatching,
            repository.promoEpisodes, repository.news, repository.latest, repository.mostViewed)
        val recorders = contents.map { observe(it) }
        val title = observe(repository.newsTitle)
        repository.refreshHome()
        repository.newsTitle.refresh()
        waitFor { recorders.all { it.data != null } && title.data != null }

        assertEquals(listOf("Inkognito", "Farma", "Noviny"), repository.topFormats.data!!.map { it.title })
        // With nothing stored, favorites and continue watching deliver empty lists, not null.
        assertEquals(emptyList<Any>(), repository.favorites.data)
        assertEquals(emptyList<Any>(), repository.continueWatching.data)
        assertEquals(listOf("v131", "v142", "v151"), repository.promoEpisodes.data!!.map { it.videoId })
        assertEquals(7, repository.news.data!!.size)
        // News items carry no duration, as VideoItemTest shows for items parsed with the length
        // ignored.
        assertNull(repository.news.data!![0].duration)
        assertEquals(listOf("v112", "v161", "v107", "v131", "v106", "v162"), repository.latest.data!!.map { it.videoId })
        assertEquals("v131", repository.mostViewed.data!![0].videoId)
        assertEquals("Najnovšie správy", title.data)
    }

    @Test
    fun catalogueFindsShowsAndSections() {
        val all = observe(repository.allShows)
        repository.allShows.refresh()
        waitFor { all.data != null }
        assertEquals(6, all.data!!.size)
        val noviny = all.data!!.first { it.title == "Noviny" }

        val show = observe(repository.showForId(noviny.showId).also { it.refresh() })
        val sections = observe(repository.sectionsForShow(noviny.showId).also { it.refresh() })
        val bySection = observe(repository.sectionsForSection("section.32").also { it.refresh() })
        // Show id 1 and section.0 are not in the catalogue, so these deliver DataMissing; the wait
        // therefore counts calls rather than data.
        val missing = observe(repository.showForId(1L).also { it.refresh() })
        val missingSection = observe(repository.sectionsForSection("section.0").also { it.refresh() })
        waitFor { listOf(show, sections, bySection, missing, missingSection).all { it.calls > 0 } }

        assertEquals(noviny, show.data)
        // sectionsForShow delivers a pair whose second part lists the show's sections in order;
        // sectionsForSection's first part is the owning show.
        assertEquals(listOf("section.31", "section.32"), sections.data!!.second.map { it.sectionId })
        assertEquals(noviny, bySection.data!!.first)
        assertEquals(ContentError.DataMissing, missing.error)
        assertEquals(ContentError.DataMissing, missingSection.error)
    }

    @Test
    fun sectionVideosPageUntilAnEmptyOrMissingPage() {
        val content = repository.videosForSection("section.51")
        val videos = observe(content)
        content.refresh()
        // Pages add up 4, then 8, then 9 videos with hasMore still true. The next loadMore ends
        // paging without adding videos or an error.
        waitFor { videos.data?.size == 4 }
        assertEquals("v159", videos.data!![0].videoId)
        content.loadMore()
        waitFor { videos.data?.size == 8 }
        content.loadMore()
        waitFor { videos.data?.size == 9 }
        assertTrue(content.hasMore)
        content.loadMore()
        waitFor { !content.hasMore }
        assertEquals(9, videos.data!!.size)
        assertNull(videos.error)
        // A refresh starts over, with more pages to load.
        content.refresh()
        // The refresh replaces the list with the first page only.
        waitFor { videos.data?.size == 4 }
        assertTrue(content.hasMore)

        val unknown = repository.videosForSection("section.0")
        val none = observe(unknown)
        // loadMore on an unknown section without a refresh ends paging and delivers, still with no
        // error.
        unknown.loadMore()
        waitFor { !unknown.hasMore && none.calls > 0 }
        assertNull(none.error)
    }

    @Test
    fun favoritesFollowAndAreStored() {
        val favorites = observe(repository.favorites)
        val all = repository.showStructure.allShows().toList()
        val file = File(activity.filesDir, "favorites")
        // The favorites file holds one show id per line, each ending in a newline.
        val stored = { file.exists() && file.readText() == "${all[0].showId}\n" }
        repository.setShowFavorite(all[0].showId, true)
        waitFor(stored)
        repository.setShowFavorite(all[1].showId, true)
        waitFor { file.readLines().size == 2 }
        repository.setShowFavorite(all[1].showId, false)
        // After the second show is unset, both the observed list and the file hold only the first
        // show.
        waitFor { favorites.data == listOf(all[0]) && stored() }
        assertTrue(repository.isShowFavorite(all[0].showId))
        assertFalse(repository.isShowFavorite(all[1].showId))

        val next = newRepository()
        // The new repository loads the file asynchronously, hence the wait.
        waitFor { next.isShowFavorite(all[0].showId) }
        assertFalse(next.isShowFavorite(all[1].showId))
    }

    @Test
    fun progressFollowsItsRulesAndIsStored() {
        val videos = latest().associateBy { it.videoId }
        val continueWatching = observe(repository.continueWatching)
        val v107 = videos.getValue("v107") // 00:30:40, single part
        val v131 = videos.getValue("v131") // multipart

        // v107 lasts 1840 s. A position of 3 s, under 5 s, stores no progress. So does 1835 s,
        // exactly 5 s before the end.
        repository.setVideoProgress(v107, 0, 3)
        assertNull(repository.getVideoProgress("v107"))
        repository.setVideoProgress(v107, 0, 1835)
        assertNull(repository.getVideoProgress("v107"))
        val file = File(activity.filesDir, "progress")
        repository.setVideoProgress(v107, 0, 600)
        // Each write is waited for: writes run on a pool and would race.
        waitFor { file.exists() && file.readText().contains("v107") }
        // v131 at 2 s in part 1 is stored, unlike v107 at 3 s in part 0.
        repository.setVideoProgress(v131, 1, 2)
        assertEquals(kotlin.Pair(0, 600L), repository.getVideoProgress("v107"))
        assertEquals(kotlin.Pair(1, 2L), repository.getVideoProgress("v131"))
        waitFor { continueWatching.data?.size == 2 }
        // The video whose progress was set last comes first.
        assertEquals(listOf("v131", "v107"), continueWatching.data!!.map { it.videoId })
        // Stored progress also appears on the matching video in latest.
        assertEquals(600L, repository.latest.data!!.first { it.videoId == "v107" }.progress)

        // Waits for v131 in the file before a new repository reads it.
        waitFor { file.readText().contains("v131") }
        val next = newRepository()
        waitFor { next.getVideoProgress("v107") != null }
        assertEquals(kotlin.Pair(1, 2L), next.getVideoProgress("v131"))

        // The stored video set back under 5 s leaves continue watching.
        repository.setVideoProgress(continueWatching.data!!.first { it.videoId == "v107" }, 0, 1)
        // The change is visible at once through getVideoProgress, without a wait.
        assertNull(repository.getVideoProgress("v107"))
        assertEquals(listOf("v131"), continueWatching.data!!.map { it.videoId })

        // Clearing empties continue watching and removes progress from the videos in latest.
        repository.clearProgress()
        waitFor { continueWatching.data!!.isEmpty() }
        assertNull(repository.getVideoProgress("v107"))
        assertNull(repository.latest.data!!.first { it.videoId == "v107" }.progress)
    }

    @Test
    fun searchAndHistory() {
        var result: List<sk.branovan.archive.presentation.model.Show>? = emptyList()
        // A blank query gives null before search returns, so no wait is needed.
        repository.search("  ") { result = it }
        assertNull(result)
        // The uppercase query with an accent still matches "Súdna sieň".
        repository.search("SÚDNA") { result = it }
        waitFor { result != null }
        assertEquals(listOf("Súdna sieň"), result!!.map { it.title })

        val all = repository.showStructure.allShows().toList()
        repository.addSearchHistory(all[2])
        repository.addSearchHistory(all[0])
        var history: List<sk.branovan.archive.presentation.model.Show>? = null
        repository.getSearchHistory { history = it }
        waitFor { history != null }
        // Compared as sets because the order of history is not asserted.
        assertEquals(setOf(all[0], all[2]), history!!.toSet())

        val file = File(activity.filesDir, "history")
        waitFor { file.exists() && file.readLines().size == 2 }
        val next = newRepository()
        var stored: List<sk.branovan.archive.presentation.model.Show>? = null
        // getSearchHistory is called again on each poll, since the new repository may not have
        // read the file yet.
        waitFor {
            next.getSearchHistory { stored = it }
            stored?.size == 2
        }
        repository.clearSearchHistory()
        repository.getSearchHistory { history = it }
        // Clearing empties the history on the next read.
        waitFor { history!!.isEmpty() }
    }

    @Test
    fun activeVideoReachesObserversAndRefreshResetsIt() {
        val video = latest()[0]
        val active = observe(repository.activeVideo)
        repository.setActiveVideo(video)
        // setActiveVideo reaches the observer before it returns.
        assertEquals(video, active.data)
        repository.activeVideo.refresh()
        assertNull(active.data)
        // The refresh delivers null as a second call instead of keeping the video.
        assertEquals(2, active.calls)
    }
}
