/*
 * Shows every show in a vertical grid. Once views are bound, init passes the activity's repository
 * to loadData. loadData fetches all shows with a blocking call on a background thread and wraps
 * them in an adapter. displayData then sets that adapter on the UI thread and focuses the grid.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import androidx.leanback.widget.VerticalGridView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

/**
 * Grid of all shows, top formats first.
 */
@EFragment(R.layout.fragment_vertical_list)
public class ShowsFragment extends RoutedFragment {

  @ViewById(R.id.vertical_grid)
  VerticalGridView gridView;

  @AfterViews
  public void init() {
    loadData(((MainActivity) getActivity()).getRepository());
  }

  @Background void loadData(LiveRepository data) {
    // A null fallback leaves upward focus search from the cards unchanged.
    displayData(new ShowAdapter(context, data.getAllShowsBlocking(), null));
  }

  @UiThread void displayData(ShowAdapter adapter) {
    // The view was destroyed before the data arrived.
    if (gridView == null) return;
    gridView.setAdapter(adapter);
    // Focus moves to the grid so remote navigation starts on the shows.
    gridView.requestFocus();
  }
}
