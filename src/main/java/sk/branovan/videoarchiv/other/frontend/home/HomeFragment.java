/*
 * Home screen that loads the latest episodes with their shows off the main thread, then fills the
 * horizontal grid and three info labels on the main thread. loadItemList splits each show–episode
 * pair into two index-aligned lists, and initItemList builds the adapter from them. Focus on an
 * episode, or on the first episode by default, rewrites the labels through onEpisodeFocused.
 */
package sk.branovan.videoarchiv.other.frontend.home;

import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;
import sk.branovan.videoarchiv.other.model.Show;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

/**
 * Home screen listing the latest episodes together with the names of their shows.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends RoutedFragment {

  @ViewById(R.id.label_show)
  TextView labelShow;

  @ViewById(R.id.label_episode)
  TextView labelEpisode;

  @ViewById(R.id.label_details)
  TextView labelDetails;

  @ViewById(R.id.episode_list)
  HorizontalGridView episodeList;

  @AfterViews
  public void init() {
    MainActivity context = (MainActivity) getActivity();
    LiveRepository data = context.getRepository();
    loadItemList(data);
  }

  @Background void loadItemList(LiveRepository data) {
    // Fetch data from db
    List<Pair<Show, Episode>> recent = data.getLatestBlocking();
    List<Episode> epis = new ArrayList<>(recent.size());
    List<String> shows = new ArrayList<>(recent.size());
    // Both lists grow together, so index i in epis and index i in shows come from the same pair,
    // as the adapter expects.
    for (Pair<Show, Episode> pair : recent) {
      epis.add(pair.getSecond());
      shows.add(pair.getFirst().getName());
    }

    // This runs on the background thread; the UI-thread variant of initItemList moves the work to
    // the main thread.
    initItemList(epis, shows);
  }

  @UiThread void initItemList(List<Episode> items, List<String> shows) {
    // Quit if view is destroyed
    if (episodeList == null) {
      return;
    }

    HomeAdapter adapter = new HomeAdapter(context, items, shows, this);

    episodeList.setAdapter(adapter);

    // Focus on the first item to display some info on the screen as default
    if (!items.isEmpty()) {
      Episode firstItem = items.get(0);
      String show = shows.get(0);
      // With an empty result no labels are set, because no episode can be focused.
      onEpisodeFocused(firstItem, show);
    }
  }

  /**
   * The adapter's focus handler also calls this. Each label is null-checked on its own because the
   * fields can be cleared once the view is destroyed.
   */
  public void onEpisodeFocused(Episode item, String show) {
    if (labelShow != null) labelShow.setText(show);
    if (labelEpisode != null) labelEpisode.setText(item.getName());
    // The readable date and the length are passed as format arguments to the episode_description
    // string.
    if (labelDetails != null)
      labelDetails.setText(getString(R.string.episode_description,
          item.getReadableDate(), item.getLength()));
  }
}
