/*
 * Plays a video on a TV screen from a URL passed in the launching intent. The URL's playlist is
 * fetched and parsed on an IO thread, then loaded into a JW Player view whose built-in controls
 * are turned off. Custom controls drive the player: initViews wires play, previous, next and the
 * seek bar to player calls. initPlayer registers player event listeners that update those same
 * views, so initViews must run first. Any key passed through the root layout shows the controls
 * and restarts a four-second hide timer on a main-thread handler.
 */
package sk.branovan.player

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.longtailvideo.jwplayer.JWPlayerSupportFragment
import com.longtailvideo.jwplayer.JWPlayerView
import com.longtailvideo.jwplayer.core.PlayerState
import com.longtailvideo.jwplayer.media.ads.ImaAdvertising
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TvPlayerActivity : AppCompatActivity() {

    // Formats durations, so it must not apply the local time zone offset
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Tint laid over the seek bar thumb while the bar has focus.
     */
    private val dark = Color.parseColor("#55000000")

    private lateinit var player: JWPlayerView
    private lateinit var videoContainer: ViewGroup

    internal lateinit var playButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var prevButton: ImageButton
    private lateinit var loading: View

    private lateinit var progress: SeekBar
    /**
     * True while the seek bar has focus, so time events stop overwriting the position the user is
     * moving with the D-pad before clicking to seek.
     */
    private var progressEditing: Boolean = false

    private lateinit var controls: View
    /**
     * Empty until the fetch succeeds; the previous and next bounds checks and resetPlaylistButtons
     * read its size.
     */
    private var playlist: List<PlaylistItem> = emptyList()

    /**
     * Kept so onDestroy can unsubscribe; stays null when the intent has no usable URL.
     */
    private var fetchSub: Subscription? = null

    private val handler = Handler(Looper.getMainLooper())
    private val hideControls: Runnable = object : Runnable {
        override fun run() {
            controls.visibility = View.INVISIBLE
        }
    }

    // Shows the controls and restarts the auto-hide timer
    private val showControls: Runnable = object : Runnable {
        override fun run() {
            // Focus jumps to play only when the controls were hidden, so key presses while they
            // show do not pull focus off next, previous or the seek bar.
            val wasShown = controls.visibility == View.VISIBLE
            controls.visibility = View.VISIBLE
            if (!wasShown) {
                playButton.requestFocus()
            }
            // Removing before posting leaves a single pending hide, so every key pushes the hide
            // back a full 4000 ms.
            handler.removeCallbacks(hideControls)
            handler.postDelayed(hideControls, 4000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_tv_player)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initViews()
        initPlayer()
        // Controls and video stay hidden, and the loading view shows, until the playlist arrives
        // or an error layout replaces it.
        controls.visibility = View.GONE
        videoContainer.visibility = View.GONE
        loading.visibility = View.VISIBLE
        prevButton.visibility = View.GONE
        nextButton.visibility = View.GONE

        // A missing extra ends the activity; a present extra holding null starts no fetch and
        // leaves the loading view up.
        if (!intent.hasExtra("video_url")) {
            Toast.makeText(this, "No video given!", Toast.LENGTH_LONG).show()
            finish()
        } else {
            val videoUrl = intent.getStringExtra("video_url")
            if (videoUrl != null) {
                fetchSub = fetchPlaylist(videoUrl)
                        .subscribeOn(Schedulers.io())
                        .map { it.parseJWPlaylist() }
                        .map {
                            // Throwing sends an empty playlist down the error path, where a plain
                            // RuntimeException maps to item_error.
                            if (it.isEmpty()) throw RuntimeException("Empty playlist")
                            it
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loading.visibility = View.GONE
                            playlist = it
                            controls.visibility = View.VISIBLE
                            videoContainer.visibility = View.VISIBLE
                            // An empty list is passed as the ad schedule.
                            player.load(it, ImaAdvertising(emptyList()))
                            playButton.requestFocus()
                        }, { error ->
                            loading.visibility = View.GONE
                            // Picks the error view, for example GeoError gives item_geo,
                            // NetworkError 404 gives item_not_found, NetworkError 500 gives
                            // item_error, and any other IOException gives item_offline.
                            val layoutRes =
                                    when (error) {
                                        is GeoError -> R.layout.item_geo
                                        is NetworkError -> when (error.code) {
                                            in 400..499 -> R.layout.item_not_found
                                            else -> R.layout.item_error
                                        }
                                        else -> if (error is IOException) R.layout.item_offline else R.layout.item_error
                                    }
                            // Attaches the chosen layout inside the preview view.
                            LayoutInflater.from(this@TvPlayerActivity).inflate(layoutRes, findViewById(R.id.preview), true)
                        })
            }
        }
    }

    /**
     * Hardware media keys act on key up. Play/pause toggles by the player's state, and the play
     * button's look follows through the player listeners.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (player.state == PlayerState.PLAYING) player.pause()
                else player.play()
                true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                player.play()
                true
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                player.pause()
                true
            }
            else -> super.onKeyUp(keyCode, event)
        }
    }

    override fun onDestroy() {
        // Stops a pending fetch from touching views after destroy and drops any queued hide.
        fetchSub?.unsubscribe()
        handler.removeCallbacks(hideControls)
        super.onDestroy()
    }

    /**
     * Does nothing for a playlist of one item, so both buttons stay GONE. With 3 items, index 0
     * hides previous and index 2 hides next. Focus moves to play before a focused button
     * disappears, so D-pad focus is not lost.
     */
    private fun resetPlaylistButtons(index: Int) {
        if (playlist.size > 1) {
            prevButton.visibility = if (index > 0) View.VISIBLE else {
                if (prevButton.hasFocus()) playButton.requestFocus()
                View.GONE
            }
            nextButton.visibility = if (index < playlist.size - 1) View.VISIBLE else {
                if (nextButton.hasFocus()) {
                    playButton.requestFocus()
                }
                View.GONE
            }
        }
    }

    /**
     * Time is in milliseconds and is formatted in UTC, so 3,723,000 renders as 01:02:03.
     */
    private fun renderTime(view: TextView, time: Long) {
        view.text = timeFormat.format(Date(time))
    }

    private fun initPlayer() {
        // Throws if the fragment or its player is missing from the layout; views from initViews
        // must already be set.
        player = (supportFragmentManager.findFragmentById(R.id.playerFragment)
                as JWPlayerSupportFragment).player!!
        player.setControls(false)
        videoContainer.isFocusable = true

        val maxTime = findViewById<TextView>(R.id.max_time)
        val currentTime = findViewById<TextView>(R.id.current_time)
        val adIndicator = findViewById<View>(R.id.ad_indicator)

        player.addOnPlaylistItemListener {
            val item = it.playlistItem
            // The description fills the duration label until the first time event overwrites it.
            maxTime.text = item.description
            renderTime(currentTime, 0)
            resetPlaylistButtons(it.index)
        }
        // Navigation is hidden during ads and restored by resetPlaylistButtons when the ad
        // completes.
        player.addOnAdImpressionListener {
            nextButton.visibility = View.GONE
            prevButton.visibility = View.GONE
        }
        player.addOnTimeListener {
            // Events give seconds as doubles; 90.5 becomes 90,500 ms for the labels and the seek
            // bar.
            val duration = (it.duration * 1000).toLong()
            val position = (it.position * 1000).toLong()
            renderTime(maxTime, duration)
            renderTime(currentTime, position)
            // Skipped while the seek bar has focus, so the user's chosen position survives until
            // the click.
            if (!progressEditing) {
                progress.max = duration.toInt()
                progress.progress = position.toInt()
            }
            // Re-enables the bar the ad listener disabled and clears the ad and loading indicators
            // once content time flows.
            progress.isEnabled = true
            adIndicator.visibility = View.GONE
            loading.visibility = View.GONE
        }
        player.addOnAdTimeListener {
            val duration = (it.duration * 1000).toLong()
            val position = (it.position * 1000).toLong()
            renderTime(maxTime, duration)
            renderTime(currentTime, position)
            // During ads the bar only shows ad progress and cannot be used to seek.
            progress.isEnabled = false
            progress.max = duration.toInt()
            progress.progress = position.toInt()
            adIndicator.visibility = View.VISIBLE
        }
        player.addOnAdCompleteListener {
            adIndicator.visibility = View.GONE
            resetPlaylistButtons(player.playlistIndex)
        }
        // The play button's selected state mirrors playback, and its click handler reads that
        // state to choose play or pause.
        player.addOnPlayListener { playButton.isSelected = true }
        player.addOnAdPlayListener { playButton.isSelected = true }
        player.addOnPauseListener { playButton.isSelected = false }
        player.addOnAdPauseListener { playButton.isSelected = false }
        player.addOnPlaylistCompleteListener { playButton.isSelected = false }
        player.addOnBufferListener {
            // A buffer event shows the spinner only while the player actually reports BUFFERING.
            loading.visibility = if (player.state == PlayerState.BUFFERING)
                View.VISIBLE else View.GONE
        }
    }

    private fun initViews() {
        videoContainer = findViewById(R.id.video_container)
        controls = findViewById(R.id.controls)
        playButton = findViewById(R.id.play)
        nextButton = findViewById(R.id.next)
        prevButton = findViewById(R.id.previous)
        progress = findViewById(R.id.progress)
        loading = findViewById(R.id.loading)

        // Hands showControls to the root layout's onKeyDispatched hook.
        findViewById<KeyStealingLayout>(R.id.root).onKeyDispatched = showControls

        playButton.setOnClickListener {
            // Uses the button's selected state rather than querying the player.
            if (it.isSelected) player.pause()
            else player.play()
        }

        nextButton.setOnClickListener {
            // Changing the item fires the playlist item listener, which resets the navigation
            // buttons.
            if (player.playlistIndex < playlist.size - 1) {
                player.playlistItem(player.playlistIndex + 1)
            }
        }

        prevButton.setOnClickListener {
            if (player.playlistIndex > 0) {
                player.playlistItem(player.playlistIndex - 1)
            }
        }

        progress.setOnFocusChangeListener { _, hasFocus ->
            progressEditing = hasFocus
            if (hasFocus) progress.thumb.setColorFilter(dark, PorterDuff.Mode.SRC_ATOP)
            else progress.thumb.clearColorFilter()
        }
        progress.setOnClickListener {
            loading.visibility = View.VISIBLE
            // The bar holds milliseconds and seek takes seconds, so 125,000 seeks to 125.0. The
            // spinner stays up until the next time event hides it.
            player.seek(progress.progress / 1000.0)
        }

        playButton.onFocusChangeListener = ScaleOnFocus.SCALE_50_PERCENT
        nextButton.onFocusChangeListener = ScaleOnFocus.SCALE_50_PERCENT
        prevButton.onFocusChangeListener = ScaleOnFocus.SCALE_50_PERCENT
    }
}
