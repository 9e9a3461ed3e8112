/*
 * Binds a list of episodes into RecyclerView rows for a focus-driven list. onCreateViewHolder
 * inflates each row, and its ViewHolder wires click and focus listeners; onBindViewHolder fills
 * the text, artwork and icon from the Episode at that position. Subclasses change the shared items
 * list and then notify the adapter. On each focus change a row records its episode's index in that
 * list, which getFocusedPosition returns. Clicking a row either opens the video through the
 * activity or, for episodes with a special extra marker, only shows a short message.
 */
package sk.branovan.videoarchiv.other.frontend.episode;

import android.animation.LayoutTransition;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import sk.branovan.player.ScaleOnFocus;
import sk.branovan.videoarchiv.other.MainActivity;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;
import sk.branovan.videoarchiv.other.util.FocusStealingFrameLayout;

@SuppressWarnings(value = "unused")
class BaseEpisodeAdapter extends RecyclerView.Adapter<BaseEpisodeAdapter.ViewHolder> {
	/**
	 * One instance serves every row and handles each focus change before the adapter does its own
	 * bookkeeping.
	 */
	private final ScaleOnFocus SCALE = new ScaleOnFocus(1.1f, 100);

	private final MainActivity context;
	/**
	 * Handed to every row's FocusStealingFrameLayout; it can be null when the caller has no
	 * fallback view.
	 */
	private final View focusFallback;
	/**
	 * Package-visible so subclasses can change it; each change must be followed by a notify call
	 * so RecyclerView stays in step.
	 */
	final List<Episode> items = new ArrayList<>();
	/**
	 * Stays -1 until some row reports a focus change.
	 */
	private int focused = -1;

	/**
	 * Constructor.
	 *
	 * @param context Main context
	 * @param focused Focus fallback if current item can't be found
	 * @param items Initial list of items
	 */
	BaseEpisodeAdapter(MainActivity context, View focused, List<Episode> items) {
		this.context = context;
		this.focusFallback = focused;

		// Copies the entries into the adapter's own list, so later changes to the caller's list
		// don't affect the adapter.
		this.items.addAll(items);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	int getFocusedPosition() {
		return focused;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
		// the layout params.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		Episode episode = items.get(position);
		// Click and focus handlers act on this stored episode, not on the adapter position.
		holder.episode = episode;
		holder.name.setText(episode.getName());
		holder.details.setText(context.getString(R.string.episode_description, episode.getReadableDate(), episode.getLength()));

		// Both branches set the overlay and the icon because holders are recycled, so a row must
		// not keep a previous episode's look.
		if (episode.getExtra().equals("voyo")) {
			holder.overlay.setBackgroundResource(R.color.overlay_white);
			holder.play.setImageResource(R.drawable.voyo_logo);
		} else {
			holder.overlay.setBackgroundResource(android.R.color.transparent);
			holder.play.setImageResource(R.drawable.play_icon);
		}

		// Glide loads asynchronously and replaces any earlier request on this recycled ImageView.
		Glide.with(context).load(episode.getImageUrl()).into(holder.image);
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			View.OnFocusChangeListener {
		private final TextView name;
		private final TextView details;
		private final ImageView image;
		private final ImageView play;
		private final ImageView overlay;
		Episode episode;

		ViewHolder(@NonNull View itemView) {
			super(itemView);

			name = itemView.findViewById(R.id.label_episode);
			details = itemView.findViewById(R.id.label_details);
			image = itemView.findViewById(R.id.image);
			play = itemView.findViewById(R.id.icon_play);
			overlay = itemView.findViewById(R.id.overlay);

			itemView.setOnFocusChangeListener(this);
			itemView.setOnClickListener(this);
			((FocusStealingFrameLayout) itemView).setFallback(focusFallback);

			// animate live height change of focused item
			ViewGroup parent = itemView.findViewById(R.id.container);
			LayoutTransition transition = new LayoutTransition();
			transition.setAnimateParentHierarchy(false);
			parent.setLayoutTransition(transition);

			details.setVisibility(View.VISIBLE);
		}

		@Override
		public void onClick(View v) {
			if (episode.getExtra().equals("voyo")) {
				Toast.makeText(context, context.getString(R.string.voyo_episode), Toast.LENGTH_SHORT).show();
			} else {
				context.openVideo(episode);
			}
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			SCALE.onFocusChange(v, hasFocus);

			// Runs on focus loss as well as gain. indexOf relies on Episode equality, returns the
			// first match for duplicates, and gives -1 if the episode is no longer in items.
			focused = items.indexOf(episode);
			itemView.setSelected(hasFocus);
			((ViewGroup) itemView).dispatchSetSelected(hasFocus);
			// GONE removes the icon from layout, which triggers the container's LayoutTransition
			// height animation.
			play.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
		}

	}

}
