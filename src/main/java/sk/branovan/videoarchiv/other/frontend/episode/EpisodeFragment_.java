/*
 * Adds the wiring that EpisodeFragment's annotations declare. It reads fragment arguments into
 * seriesId, showName and reverse, finds the vertical grid once the view exists and then calls
 * init. It sends loadNextPage to a background executor and renderPage to the UI thread. During
 * onCreate it swaps in its own OnViewChangedNotifier so that init_ registers this fragment, and
 * onViewCreated later fires that notifier, which leads to onViewChanged and init. The nested
 * builder stores arguments under the same keys that injectFragmentArguments_ reads.
 */
package sk.branovan.videoarchiv.other.frontend.episode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;

public final class EpisodeFragment_
    extends EpisodeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public final static String SERIES_ID_ARG = "seriesId";

    public final static String SHOW_NAME_ARG = "showName";

    public final static String REVERSE_ARG = "reverse";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so the arguments are injected first and then any
        // values saved in the Bundle by EpisodeFragment.onCreate override them. The previous
        // notifier is restored afterwards so later registrations are not routed here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used when the superclass supplies no view; the container attaches it later, so it
            // isn't attached to the root here.
            contentView_ = inflater.inflate(R.layout.fragment_vertical_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; episodeList stays null until the next onViewChanged.
        contentView_ = null;
        episodeList = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The current notifier is onViewChangedNotifier_ at this point, because of the swap in
        // onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after every view creation, so init runs again each time the view is rebuilt.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EpisodeFragment_.FragmentBuilder_ builder() {
        return new EpisodeFragment_.FragmentBuilder_();
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    @SuppressWarnings("unchecked")
    public <T_ extends Object > T_ getBean(Class<T_> beanClass_) {
        // Returns null when no bean was stored for that class.
        return ((T_) beans_.get(beanClass_));
    }

    @Override
    public <T_ extends Object > void putBean(Class<T_> beanClass_, T_ bean_) {
        beans_.put(beanClass_, bean_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The grid is looked up before init because init uses episodeList straight away.
        episodeList = ((VerticalGridView) hasViews.internalFindViewById(R.id.vertical_grid));
        init();
    }

    private void injectFragmentArguments_() {
        // Without a Bundle, or with a key absent, the field keeps its current value.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(SERIES_ID_ARG)) {
                seriesId = args.getString(SERIES_ID_ARG);
            }
            if (args.containsKey(SHOW_NAME_ARG)) {
                showName = args.getString(SHOW_NAME_ARG);
            }
            if (args.containsKey(REVERSE_ARG)) {
                reverse = args.getBoolean(REVERSE_ARG);
            }
        }
    }

    @Override
    void renderPage(final List<Episode> result, final int page) {
        // Queues the superclass body on the main thread with no delay, because it touches the
        // adapter and views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EpisodeFragment_.super.renderPage(result, page);
            }
        }, 0);
    }

    @Override
    void loadNextPage() {
        // The fetch runs on an executor thread, so the blocking repository call stays off the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EpisodeFragment_.super.loadNextPage();
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler, and in
                    // that case renderPage is not reached.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EpisodeFragment_.FragmentBuilder_, EpisodeFragment>
    {


        @Override
        public EpisodeFragment build() {
            // Always creates EpisodeFragment_ so the wiring applies, even though callers see the
            // result as an EpisodeFragment.
            EpisodeFragment_ fragment_ = new EpisodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public EpisodeFragment_.FragmentBuilder_ seriesId(String seriesId) {
            // Each setter writes to the shared args Bundle and returns the builder so calls can be
            // chained.
            args.putString(SERIES_ID_ARG, seriesId);
            return this;
        }

        public EpisodeFragment_.FragmentBuilder_ showName(String showName) {
            args.putString(SHOW_NAME_ARG, showName);
            return this;
        }

        public EpisodeFragment_.FragmentBuilder_ reverse(boolean reverse) {
            args.putBoolean(REVERSE_ARG, reverse);
            return this;
        }

    }

}
