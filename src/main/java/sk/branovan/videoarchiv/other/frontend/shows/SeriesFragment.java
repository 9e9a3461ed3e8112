/*
 * Screen for one show, chosen by the showId argument. It loads the show and its subsections off
 * the main thread, then on the main thread builds one button per subsection. It puts an episode
 * list for the chosen subsection into the episodes container as a child fragment. The chosen index
 * and the oldest/latest order live in fields that are saved with the instance state and restored
 * in onCreate, so both come back. Pressing a subsection or the order button replaces the child
 * fragment and keeps focus on the pressed button.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.player.ScaleOnFocus;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.frontend.HeaderFragment;
import sk.branovan.videoarchiv.other.frontend.episode.EpisodeFragment_;
import sk.branovan.videoarchiv.other.model.Series;
import sk.branovan.videoarchiv.other.model.Show;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

import timber.log.Timber;

/**
 * Shows individual subsections of a show as buttons.
 */
@EFragment(R.layout.fragment_series)
public class SeriesFragment extends RoutedFragment {
  @FragmentById(R.id.header_fragment)
  HeaderFragment header;

  @ViewById(R.id.buttons_series)
  ViewGroup seriesList;

  @ViewById(R.id.button_order)
  Button buttonOrder;

  /**
   * False lists the latest episodes first and true the oldest; the value is passed to the episode
   * list as reverse.
   */
  private boolean oldest = false;

  /**
   * Index into the loaded subsection list; it must be within that list when initSeriesList runs.
   */
  private int selectedPos = 0;

  private Show show;
  private Series selected;

  @FragmentArg
  long showId;

  @AfterViews
  public void init() {
    MainActivity context = (MainActivity) getActivity();
    LiveRepository data = context.getRepository();

    Timber.d("Opening show: %s", showId);

    loadData(data);
  }

  @Background void loadData(LiveRepository data) {
    // Any exception while loading is logged, and initFromData is then not called, so no buttons or
    // episodes appear.
    try {
      Show show = data.showForIdBlocking(showId);
      List<Series> sections = data.sectionsForShowBlocking(showId);

      initFromData(show, sections);
    }
    catch (Exception e) {
      Timber.e(e);
    }
  }

  @UiThread void initFromData(Show item, List<Series> sections) {
    // Returns early when seriesList is null, which leaves show unset.
    if (seriesList == null) return;

    show = item;

    // A missing show leaves the screen empty; the order button, subsection buttons and header are
    // set only for a show that was found.
    if (item != null) {
      buttonOrder.setOnFocusChangeListener(ScaleOnFocus.getSCALE_20_PERCENT());

      initSeriesList(sections);
      header.updateHeadline(show.getName());
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The saved state is used only when it holds the show key, and its show id then replaces the
    // fragment argument.
    if (savedInstanceState != null &&
        savedInstanceState.containsKey("show")) {
      showId = savedInstanceState.getLong("show");
      selectedPos = savedInstanceState.getInt("sel_position");
      oldest = savedInstanceState.getBoolean("oldest");

      Timber.d("Loaded saved fragment: " + selectedPos + " " + oldest);
    }
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("show", showId);
    outState.putInt("sel_position", selectedPos);
    outState.putBoolean("oldest", oldest);
  }

  /**
   * Switches the ordering of returned episodes to the opposite state.
   * @param view The calling button.
   */
  public void switchOrder(View view) {
    Button button = (Button) view;
    // Flipping the order reloads the current subsection at once. With no subsection selected yet,
    // only the label changes.
    oldest = !oldest;

    button.setText(oldest ? R.string.oldest : R.string.latest);

    if (selected != null) openSeries(selected, oldest);

    // Focus is requested after the current work on the UI thread, so it stays on the button once
    // the child fragment is replaced.
    button.post(new Runnable() {
      @Override
      public void run() {
        button.requestFocus();
      }
    });
  }

  /**
   * Adds buttons to the {@link #seriesList} with names of the subsections.
   * @param series List of subsections from the database.
   */
  private void initSeriesList(List<Series> series) {
    // Buttons are built only for two or more subsections. With exactly one, no buttons appear, but
    // that subsection still opens, so selectedPos must then be 0.
    if (series.size() > 1) {
      seriesList.removeAllViews();

      for (int i = 0; i < series.size(); i++) {
        final Series serie = series.get(i);
        final int position = i;

        Button button = (Button) context.getLayoutInflater()
            .inflate(R.layout.button_series, seriesList, false);

        button.setText(serie.getName());

        button.setOnFocusChangeListener(ScaleOnFocus.getSCALE_20_PERCENT());
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openSeries(serie, oldest);

            selected = serie;
            selectedPos = position;

            // Every button is deselected first, so only the pressed one shows as selected.
            seriesList.dispatchSetSelected(false);
            view.setSelected(true);

            button.post(new Runnable() {
              @Override
              public void run() {
                button.requestFocus();
              }
            });
          }
        });

        seriesList.addView(button);
      }

      // Mark the previously selected button
      seriesList.getChildAt(selectedPos).setSelected(true);
    }

    Timber.d("open: %s", selectedPos);
    // The restored selectedPos picks the subsection again; for example, a saved 2 reopens the
    // third subsection with the saved order.
    selected = series.get(selectedPos);

    // Display the oldest or latest items
    openSeries(series.get(selectedPos), oldest);
  }

  /**
   * Opens a chosen series and displays its episodes.
   * @param series Series subsection to open.
   * @param reverse True to display the oldest episodes.
   */
  private void openSeries(Series series, boolean reverse) {
    Timber.d("Open series: " + series.getName() + " " + series.getId());

    // show is always set here, because selected and the subsection buttons exist only after
    // initFromData stored it. replace removes any earlier episode list. The tag joins the show and
    // subsection names with an underscore, as in Show_Part.
    getChildFragmentManager().beginTransaction().replace(R.id.episodes,
        EpisodeFragment_.builder()
            .showName(show.getName())
            .reverse(reverse)
            .seriesId(series.getId())
            .build(),
        show.getName() + "_" + series.getName()).commit();
  }
}
