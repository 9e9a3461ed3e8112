package sk.branovan.videoarchiv.other.frontend.shows;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.VerticalGridView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Show;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

import timber.log.Timber;

/**
 * Lets the user search through all shows by name.
 */
@EFragment(R.layout.fragment_search)
public class SearchFragment extends RoutedFragment {

  @ViewById(R.id.search_bar)
  SearchBar searchBar;

  @ViewById(R.id.vertical_grid)
  VerticalGridView gridView;

  /**
   * Bound to the main looper so the delayed query refresh is posted to the main thread. The
   * refresh then calls search(), which runs off that thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private List<Show> allShows = new ArrayList<>();
  /**
   * This field is written by the search bar callbacks and read by search().
   */
  private String activeQuery = "";

  private final Runnable refreshQuery = new Runnable() {
    @Override
    public void run() {
      search();
    }
  };

  @AfterViews
  public void init() {
    MainActivity context = (MainActivity) getActivity();
    LiveRepository data = context.getRepository();
    loadData(data);

    searchBar.setSearchBarListener(new SearchBar.SearchBarListener() {
      @Override
      public void onSearchQueryChange(String query) {
        activeQuery = query;
        Timber.d("On change: %s", query);

        // Each change cancels the pending refresh and schedules a new one. A search runs only
        // after typing has paused for 500 ms.
        handler.removeCallbacks(refreshQuery);
        handler.postDelayed(refreshQuery, 500);
      }

      @Override
      public void onSearchQuerySubmit(String query) {
        activeQuery = query;
        Timber.d("On submit: %s", query);

        // Submitting searches at once and drops any refresh still waiting.
        handler.removeCallbacks(refreshQuery);
        search();
      }

      @Override
      public void onKeyboardDismiss(String query) {
        // On-screen keyboard dismissed/hidden
        handler.removeCallbacks(refreshQuery);
        // Dismissing the keyboard searches with the last query, not the text passed in.
        search();
      }
    });
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // A refresh still waiting is dropped with the screen it was for.
    handler.removeCallbacks(refreshQuery);
  }

  @Background void loadData(LiveRepository data) {
    // Replaced in one step. A search that runs before this finishes filters an empty list.
    allShows = data.getAllShowsBlocking();
  }

  @Background void search() {
    List<Show> outputShows = new ArrayList<>();
    // Normalized in a copy, so a query typed meanwhile is not overwritten.
    String query = activeQuery;

    // Empty query, show all shows
    if (query.length() == 0) {
      // The adapter gets a new list, so it never shares allShows.
      outputShows.addAll(allShows);
    }

    else {
      // Basic search: normalize and search on regex
      query = Normalizer.normalize(query, Normalizer.Form.NFD);
      // NFD splits accented letters into a base letter and a mark. This step then drops the marks,
      // spaces and punctuation, so "Čaj 2" becomes "Caj2". A query of only punctuation ends up
      // empty and matches every show.
      query = query.replaceAll("[^A-Za-z0-9]", "");

      for (Show show : allShows) {
        // Only letters and digits are left in the query, so it adds no regex operators. The (?i)
        // flag makes the match ignore case.
        if (show.getNormalizedName().matches("(?i).*" + query + ".*")) {
          outputShows.add(show);
        }
      }
    }

    // A new adapter is built for each search and handed to the main thread.
    ShowAdapter adapter = new ShowAdapter(context, outputShows, searchBar);
    displayData(adapter);
  }

  @UiThread void displayData(ShowAdapter adapter) {
    // The view was destroyed before the result arrived.
    if (gridView == null) return;
    Timber.d("On display: %s", adapter);
    gridView.setAdapter(adapter);
  }
}
