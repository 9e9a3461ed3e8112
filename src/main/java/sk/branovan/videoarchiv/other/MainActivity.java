/*
 * Hosts the app's screens in one content frame, switches among them by tag, and keeps the window
 * awake. showFragment replaces the top-level screen after emptying the back stack. openShow puts a
 * show's series screen on top with a back-stack entry, and openVideo passes an episode's URL to a
 * separate player activity. The field active records what was last put in the frame, and
 * getRepository builds the data layer once and reuses it.
 */
package sk.branovan.videoarchiv.other;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import sk.branovan.archive.api.Crossroads;
import sk.branovan.archive.api.Home;
import sk.branovan.archive.api.Network;
import sk.branovan.archive.api.ShowStructure;
import sk.branovan.archive.api.VideoSections;
import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.player.TvPlayerActivity;
import sk.branovan.videoarchiv.other.frontend.home.HomeFragment_;
import sk.branovan.videoarchiv.other.frontend.shows.SearchFragment_;
import sk.branovan.videoarchiv.other.frontend.shows.SeriesFragment;
import sk.branovan.videoarchiv.other.frontend.shows.SeriesFragment_;
import sk.branovan.videoarchiv.other.frontend.shows.ShowsFragment_;
import sk.branovan.videoarchiv.other.model.Episode;
import sk.branovan.videoarchiv.other.model.Show;

import timber.log.Timber;

public class MainActivity extends Activity  {

    public final static String TAG_HOME = "home";
    public final static String TAG_FAVORITE = "favorite";
    public final static String TAG_SHOWS = "shows";
    public final static String TAG_SEARCH = "search";

    /**
     * Tag or show name now in the content frame; it is null until the first switch, so the first
     * showFragment call never returns early.
     */
    private String active;
    private LiveRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reuses a fragment the manager already holds under this tag, or else builds a new one; a tag
     * with no case, such as TAG_FAVORITE, gets a plain empty Fragment.
     */
    public void showFragment(String tag) {
        if (tag.equals(active)) return;
        Fragment f = getFragmentManager().findFragmentByTag(tag);
        if (f == null) {
            switch (tag) {
                case TAG_HOME:
                    f = HomeFragment_.builder().build();
                    break;
                case TAG_SHOWS:
                    f = ShowsFragment_.builder().build();
                    break;
                case TAG_SEARCH:
                    f = SearchFragment_.builder().build();
                    break;
                default:
                    f = new Fragment();
            }
        }

        // Popping every entry synchronously drops any series screens stacked by openShow, so Back
        // cannot return to them after a top-level switch.
        while (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, f, tag)
                .commit();
        active = tag;
    }

    public void openVideo(Episode episode) {
        Intent intent = new Intent(this, TvPlayerActivity.class);
        intent.putExtra("video_url", episode.getJsonUrl());
        startActivity(intent);
    }

    public void openShow(Show show) {
        SeriesFragment fragment = SeriesFragment_.builder().showId(show.getId()).build();
        Timber.d("Opening show: %s", show.getName());
        // The back-stack entry lets Back undo this replace and bring back the prior screen; the
        // fragment is tagged with the show name.
        getFragmentManager()
                .beginTransaction()
                .addToBackStack(TAG_SHOWS)
                .replace(R.id.content_frame, fragment, show.getName())
                .commit();
        // Records the show name, so a later showFragment call for any top-level tag goes ahead
        // instead of being skipped.
        active = show.getName();
    }

    public LiveRepository getRepository() {
        if (repository == null) {
            Gson gson = new Gson();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = new Network(connectivityManager, new OkHttpClient(), gson);
            Crossroads crossroads = new Crossroads(network);
            // Network and Crossroads are shared by the three API objects, while the repository
            // gets its own new Gson instance.
            repository = new LiveRepository(this,
                    new Gson(),
                    new ShowStructure(network, crossroads),
                    new Home(network, crossroads),
                    new VideoSections(network, crossroads));
        }
        return repository;
    }
}
