package sk.branovan.videoarchiv.other.util;

import android.app.Fragment;
import android.content.Context;

import sk.branovan.videoarchiv.other.MainActivity;

/**
 * A fragment of MainActivity that keeps its host in context, so it can route to other sections.
 */
public class RoutedFragment extends Fragment {
	protected MainActivity context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = (MainActivity) context;
	}
}
