/*
 * Fills grid cells from a list of episodes and an index-aligned list of show names, and passes
 * focus and clicks from each cell back to the app. The constructor copies both lists, so later
 * changes to the caller's lists do not reach the adapter. Each ViewHolder keeps the episode last
 * bound to it. A click opens that episode through the activity, and gaining focus selects the
 * cell, shows the play icon and reports the episode and show name to the fragment.
 */
package sk.branovan.videoarchiv.other.frontend.home;

import android.animation.LayoutTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;

/**
 * Adapter for the scrolling grid on the first page of the app.
 */
class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
  private final MainActivity context;
  private final HomeFragment fragment;
  private final List<Episode> items = new ArrayList<>();
  /**
   * Entry i names the show of episode i, so this list must be at least as long as items: binding
   * calls shows.get(position) for every item position.
   */
  private final List<String> shows = new ArrayList<>();

  HomeAdapter(MainActivity context, List<Episode> items, List<String> shows, HomeFragment fragment) {
    this.context = context;
    this.fragment = fragment;
    this.items.addAll(items);
    this.shows.addAll(shows);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
    return new ViewHolder(view, context, fragment);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Episode item = items.get(position);
    // The click and focus handlers run later, so they need the episode this cell shows now, which
    // may differ after the cell is recycled and bound again.
    holder.episode = item;
    holder.name.setText(item.getName());
    holder.show.setText(shows.get(position));

    Glide.with(context).load(item.getImageUrl()).into(holder.image);
  }

  static class ViewHolder extends RecyclerView.ViewHolder implements
      View.OnClickListener, View.OnFocusChangeListener {
    private final MainActivity activity;
    private final HomeFragment fragment;

    private final TextView name;
    private final TextView show;
    private final ImageView image;
    private final ImageView playIcon;

    Episode episode;

    public ViewHolder(View rootView, MainActivity activity, HomeFragment fragment) {
      super(rootView);
      this.activity = activity;
      this.fragment = fragment;

      name = rootView.findViewById(R.id.label_episode);
      show = rootView.findViewById(R.id.label_show);
      playIcon = rootView.findViewById(R.id.icon_play);
      image = rootView.findViewById(R.id.image);

      rootView.setOnClickListener(this);
      rootView.setOnFocusChangeListener(this);
      rootView.setNextFocusUpId(R.id.button_home);

      ViewGroup container = rootView.findViewById(R.id.container);
      LayoutTransition layoutTransition = new LayoutTransition();
      // Only the cell's own container animates child changes, such as the play icon appearing or
      // disappearing; the surrounding grid is not animated with it.
      layoutTransition.setAnimateParentHierarchy(false);
      container.setLayoutTransition(layoutTransition);
    }

    @Override
    public void onClick(View view) {
      activity.openVideo(episode);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      itemView.setSelected(hasFocus);
      ((ViewGroup)itemView).dispatchSetSelected(hasFocus);
      playIcon.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

      // The show name is read back from the label that onBindViewHolder set, since the holder
      // keeps no separate copy.
      fragment.onEpisodeFocused(episode, show.getText().toString());
    }
  }
}
