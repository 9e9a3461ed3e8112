/*
 * Subclass that wires up the home fragment's annotated members. It binds the four views once the
 * content view exists and then calls init(). It also sends loadItemList to a background executor
 * and initItemList to the main thread. The order is: onCreate registers the listener, onCreateView
 * inflates the layout, onViewCreated fires onViewChanged, and init() starts the load, whose result
 * comes back through initItemList. onDestroyView clears every view field, so work that finishes
 * late sees null and stops.
 */
package sk.branovan.videoarchiv.other.frontend.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;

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

import sk.branovan.archive.domain.LiveRepository;
import sk.branovan.videoarchiv.other.R;
import sk.branovan.videoarchiv.other.model.Episode;

public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> ,Object> beans_ = new HashMap<>();
  private View contentView_;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The static notifier is swapped for this instance's own while init_ runs, so the registration
    // lands here; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Gives null before onCreateView and after onDestroyView, because no content view is held
    // then.
    return (contentView_ == null)?null:(T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The fragment_home layout is inflated here only when the superclass supplies no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these fields is what makes the null checks in initItemList and onEpisodeFocused
    // skip work for a destroyed view.
    contentView_ = null;
    labelShow = null;
    labelEpisode = null;
    labelDetails = null;
    episodeList = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static HomeFragment_.FragmentBuilder_ builder() {
    return new HomeFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    // The map keeps one bean per class: a second put for the same class replaces the first, and an
    // absent class gives null.
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    labelShow = ((TextView) hasViews.internalFindViewById(R.id.label_show));
    labelEpisode = ((TextView) hasViews.internalFindViewById(R.id.label_episode));
    labelDetails = ((TextView) hasViews.internalFindViewById(R.id.label_details));
    episodeList = ((HorizontalGridView) hasViews.internalFindViewById(R.id.episode_list));
    // The views are bound before init() so the work it starts can find them.
    init();
  }

  @Override
  void initItemList(final List<Episode> items, final List<String> shows) {
    // The parent's body runs on the main thread, whichever thread called initItemList.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        HomeFragment_.super.initItemList(items, shows);
      }
    }, 0);
  }

  @Override
  void loadItemList(final LiveRepository data) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          HomeFragment_.super.loadItemList(data);
        } catch (Throwable e) {
          // Any failure during the load goes to the default uncaught-exception handler, with the
          // current background thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment> {

    @Override
    public HomeFragment build() {
      // build returns this subclass, carrying the builder's arguments, so the wiring above is
      // present on the fragment.
      HomeFragment_ fragment_ = new HomeFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
