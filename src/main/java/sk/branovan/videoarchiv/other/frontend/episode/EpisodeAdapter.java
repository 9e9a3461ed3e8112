package sk.branovan.videoarchiv.other.frontend.episode;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.model.Episode;

class EpisodeAdapter extends BaseEpisodeAdapter {
	private final String series;
	private final boolean ascending;
	private int page = 1; // starts on page 1
	private final LiveRepository episodeProvider;

	/**
	 * Constructor.
	 *
	 * @param context Main context
	 * @param episodeProvider  Source of episodes
	 * @param focused Focus fallback if current item can't be found
	 * @param seriesId ID of the series to load episodes of
	 * @param ascending True if episodes should be sorted by date ascending
	 */
	EpisodeAdapter(MainActivity context, LiveRepository episodeProvider, View focused, String seriesId, boolean ascending) {
		super(context, focused, new ArrayList<>());
		this.series = seriesId;
		this.ascending = ascending;
		this.episodeProvider = episodeProvider;
	}

	/**
	 * Fetch episodes for next page.
	 *
	 * @return List of new episodes to be rendered
	 */
	List<Episode> fetchNextPage() {
		// This does not advance page. Only append does, so two fetches before an append return the
		// same page. The fragment calls this from a background thread.
		return episodeProvider.getVideosForSectionBlocking(series, page, ascending);
	}

	/** Number of the page that fetchNextPage fetches */
	int getPage() {
		return page;
	}

	/** Empty all episodes from RecyclerView */
	void clear() {
		items.clear();
		page = 1; // go back to page 1
		notifyDataSetChanged();
	}

	/** Append new page of episodes to list */
	void append(List<Episode> newItems) {
		int previous = getItemCount();
		items.addAll(newItems);
		// Only the new range is announced, so existing holders and focus stay put. Example: 10
		// items plus 5 new marks positions 10..14.
		notifyItemRangeInserted(previous, newItems.size());

		// The page advances even when newItems is empty.
		page++;
	}
}
