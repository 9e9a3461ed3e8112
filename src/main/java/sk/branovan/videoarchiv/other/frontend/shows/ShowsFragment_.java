/*
 * Extends ShowsFragment so that onViewCreated binds gridView and calls init, loadData runs on a
 * background executor and displayData runs on the UI thread. onCreate installs its own view-change
 * notifier only while registering itself and calling super.onCreate. onDestroyView clears
 * gridView, the field displayData checks before touching the grid. The nested builder creates
 * instances of this subclass.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.leanback.widget.VerticalGridView;

import java.util.HashMap;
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

public final class ShowsFragment_
    extends ShowsFragment
    implements HasViews, OnViewChangedListener, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?> ,Object> beans_ = new HashMap<>();
  /**
   * Root view searched by internalFindViewById; null outside the span from onCreateView to
   * onDestroyView.
   */
  private View contentView_;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // replaceNotifier returns the notifier it replaces; restoring it afterwards keeps later
    // registrations by other objects off this fragment's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (contentView_ == null)?null:(T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Used only when the superclass returns no view.
      contentView_ = inflater.inflate(R.layout.fragment_vertical_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clearing gridView lets displayData see that the view is gone when data arrives late.
    gridView = null;
  }

  private void init_(Bundle savedInstanceState) {
    // This fragment takes no arguments, so only the view-change registration happens here.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls back onViewChanged with this fragment as the view source once contentView_ is set.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static ShowsFragment_.FragmentBuilder_ builder() {
    return new ShowsFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    gridView = ((VerticalGridView) hasViews.internalFindViewById(R.id.vertical_grid));
    // init starts the load, so gridView must already be assigned when the adapter comes back.
    init();
  }

  @Override
  void displayData(final ShowAdapter adapter) {
    // Posts the superclass body to the UI thread with no delay; the background caller returns at
    // once.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ShowsFragment_.super.displayData(adapter);
      }
    }, 0);
  }

  @Override
  void loadData(final LiveRepository data) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          // A Throwable from the blocking fetch goes to the default uncaught-exception handler
          // instead of escaping the task.
          ShowsFragment_.super.loadData(data);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<ShowsFragment_.FragmentBuilder_, ShowsFragment> {

    @Override
    public ShowsFragment build() {
      // Creates the subclass so the wiring above runs, typed as ShowsFragment for callers.
      ShowsFragment_ fragment_ = new ShowsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
