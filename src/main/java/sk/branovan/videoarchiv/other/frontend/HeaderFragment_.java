/*
 * Binds HeaderFragment's fields to the fragment_header layout through the AndroidAnnotations
 * view-change mechanism. In onCreate it registers itself on its own notifier and resolves the blue
 * color. Once the view exists, onViewCreated fires that notifier, and onViewChanged looks up the
 * four buttons and the headline, then calls initUi. onDestroyView clears the cached view and the
 * bound fields so they are rebound against the next view.
 */
package sk.branovan.videoarchiv.other.frontend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import sk.branovan.videoarchiv.other.R;

public final class HeaderFragment_
        extends HeaderFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on onViewChangedNotifier_, so the later
        // notifyViewChanged reaches this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup in those windows
        // binds null fields.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_header only when the superclass gives no view; attachToRoot is false
        // because the fragment manager attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_header, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        buttonHome = null;
        buttonFavorite = null;
        buttonShows = null;
        buttonSearch = null;
        headline = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Needs getActivity to be non-null, which holds during onCreate while the fragment is
        // attached.
        blue = ContextCompat.getColor(getActivity(), R.color.branovan_blue);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after contentView_ is set in onCreateView, so internalFindViewById can find the
        // header views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HeaderFragment_.FragmentBuilder_ builder() {
        return new HeaderFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        buttonHome = ((LinearLayout) hasViews.internalFindViewById(R.id.button_home));
        buttonFavorite = ((LinearLayout) hasViews.internalFindViewById(R.id.button_favorite));
        buttonShows = ((LinearLayout) hasViews.internalFindViewById(R.id.button_shows));
        buttonSearch = ((LinearLayout) hasViews.internalFindViewById(R.id.button_search));
        headline = ((TextView) hasViews.internalFindViewById(R.id.headline));
        // Runs on every view creation, so listeners and tags are applied again to each new set of
        // buttons.
        initUi();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<HeaderFragment_.FragmentBuilder_, HeaderFragment>
    {

        @Override
        public HeaderFragment build() {
            // Attaches any arguments set through the builder before returning the fragment typed
            // as its base class.
            HeaderFragment_ fragment_ = new HeaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
