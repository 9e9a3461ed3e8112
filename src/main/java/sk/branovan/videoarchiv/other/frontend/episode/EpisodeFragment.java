package sk.branovan.videoarchiv.other.frontend.episode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;
import sk.branovan.videoarchiv.other.util.RoutedFragment;

import timber.log.Timber;

@EFragment(R.layout.fragment_vertical_list) @SuppressWarnings("unused")
public class EpisodeFragment extends RoutedFragment {
	private EpisodeAdapter adapter;

	@ViewById(R.id.vertical_grid) VerticalGridView episodeList;
	@FragmentArg String seriesId;
	@FragmentArg String showName;
	@FragmentArg boolean reverse;
	private boolean loading = false;

	/** Populate UI when View is ready */
	@AfterViews public void init() {
		Timber.d("Opened: %s", seriesId);

		// find grouping buttons of the Series fragment for eventual focus restoring
		View seriesButtons = null;
		ViewGroup viewGroup;
		// The series fragment is found by using the show name as its tag. If it is missing or has
		// no view, the fallback stays null.
		Fragment series = context.getFragmentManager().findFragmentByTag(showName);
		if (series != null && series.getView() != null)  {
			viewGroup = series.getView().findViewById(R.id.buttons_series);
			// The first series entry is preferred as the focus target when returning.
			if (viewGroup.getChildCount() > 0) {
				seriesButtons = viewGroup.getChildAt(0);
			} else { // fall back to the ordering button
				seriesButtons = series.getView().findViewById(R.id.button_order);
			}
		}

		LiveRepository repository = ((MainActivity) getActivity()).getRepository();
		adapter = new EpisodeAdapter(context, repository, seriesButtons, seriesId, reverse);
		episodeList.setAdapter(adapter);
		episodeList.requestFocus();

		// load more when the focus gets close to the end of RecyclerView
		episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				// when item count - focused index drop below threshold, load next page of episodes
				if (adapter.getItemCount() - adapter.getFocusedPosition() < 5 && !loading) {
					Timber.d("Load more!");
					loading = true;
					loadNextPage();
				}
			}
		});
	}

	/** Reload episodes from the first page when returning to this fragment */
	@Override
	public void onResume() {
		super.onResume();

		// clear() resets to page 1, so every return reloads from the start. The flag is set before
		// the fetch so that scroll callbacks don't start a parallel one.
		adapter.clear();
		loading = true;
		loadNextPage();
	}

	/** Load next page of episodes */
	@Background void loadNextPage() {
		// Runs off the main thread. The result goes back to the main thread through renderPage,
		// with the page it was fetched for.
		int page = adapter.getPage();
		renderPage(adapter.fetchNextPage(), page);
	}

	/** Render newly loaded episodes, unless the list was cleared or moved on since the fetch */
	@UiThread void renderPage(List<Episode> result, int page) {
		loading = false;
		if (page == adapter.getPage()) adapter.append(result);
	}

	/** Restore state of fragment */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is restored only when all three keys exist, otherwise the fragment arguments stay.
		// The keys must match onSaveInstanceState.
		if (savedInstanceState != null && savedInstanceState.containsKey("series") &&
					savedInstanceState.containsKey("name") && savedInstanceState.containsKey("reverse")) {
			seriesId = savedInstanceState.getString("series");
			showName = savedInstanceState.getString("name");
			reverse = savedInstanceState.getBoolean("reverse");
		}
	}

	/** Save fragment state for later */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("series", seriesId);
		outState.putString("name", showName);
		outState.putBoolean("reverse", reverse);
	}
}
