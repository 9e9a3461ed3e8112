/*
 * Binds a copied list of shows to RecyclerView cards that show each image and name, scale up on
 * focus and open the show through MainActivity on click. Each card's root view is cast to
 * FocusStealingFrameLayout and given focusFallback, the view that takes focus when moving up finds
 * nothing above the card.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sk.branovan.player.ScaleOnFocus;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Show;
import sk.branovan.videoarchiv.other.util.FocusStealingFrameLayout;

/**
 * A card per show with its image and name. Clicking a card opens the show's page.
 */
class ShowAdapter extends RecyclerView.Adapter<ShowAdapter.ViewHolder> {
  private final MainActivity context;
  /**
   * Filled once in the constructor, so later changes to the caller's list do not reach the
   * adapter.
   */
  private final List<Show> items = new ArrayList<>();
  private final View focusFallback;

  ShowAdapter(MainActivity context, List<Show> items, View focusFallback) {
    this.context = context;
    this.items.addAll(items);
    this.focusFallback = focusFallback;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Reuses the item_episode layout; attachToRoot is false because the RecyclerView attaches the
    // row itself.
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false));
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    Show show = items.get(position);
    // The holder keeps the bound show so a click opens the show currently on the card; rebinding a
    // recycled holder replaces it.
    holder.show = show;
    holder.name.setText(show.getName());
    // Glide is started from the activity, and the image view is the target that later loads
    // replace.
    Glide.with(context).load(show.getImageUrl()).into(holder.image);
  }

  class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView name;
    private final ImageView image;
    Show show;

    ViewHolder(View itemView) {
      super(itemView);
      name = itemView.findViewById(R.id.label_episode);
      image = itemView.findViewById(R.id.image);
      itemView.setOnClickListener(this);
      itemView.setOnFocusChangeListener(ScaleOnFocus.getSCALE_20_PERCENT());
      ((FocusStealingFrameLayout) itemView).setFallback(focusFallback);
    }

    @Override
    public void onClick(View view) {
      context.openShow(show);
    }
  }
}
