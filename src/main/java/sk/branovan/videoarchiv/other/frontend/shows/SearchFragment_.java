/*
 * Subclass that wires up the search fragment's annotated members. Once the content view exists it
 * binds the search bar and the grid, then calls init(), which needs the search bar to attach its
 * listener. loadData and search each go to a background executor and displayData to the main
 * thread. So a query is filtered off the main thread and the resulting adapter is set on the grid
 * on the main thread. onDestroyView runs the parent's cleanup first, which drops pending
 * refreshes, and then clears the view fields.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.leanback.widget.SearchBar;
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

public final class SearchFragment_
    extends SearchFragment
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
    if (contentView_ == null) {
      // The fragment_search layout is inflated only when the superclass supplies no view.
      contentView_ = inflater.inflate(R.layout.fragment_search, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    searchBar = null;
    // With gridView null, displayData drops any adapter that arrives after the view is gone.
    gridView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SearchFragment_.FragmentBuilder_ builder() {
    return new SearchFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    return (T) beans_.get(clazz);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    // One bean per class: a second put for the same class replaces the first.
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    searchBar = ((SearchBar) hasViews.internalFindViewById(R.id.search_bar));
    gridView = ((VerticalGridView) hasViews.internalFindViewById(R.id.vertical_grid));
    // Both views are bound before init(), because it sets the listener on searchBar.
    init();
  }

  @Override
  void displayData(final ShowAdapter adapter) {
    // The parent's body runs on the main thread, whichever background thread search finished on.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SearchFragment_.super.displayData(adapter);
      }
    }, 0);
  }

  @Override
  void loadData(final LiveRepository data) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          SearchFragment_.super.loadData(data);
        } catch (Throwable e) {
          // A failing load goes to the default uncaught-exception handler, and the show list keeps
          // its earlier value.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  void search() {
    // Each call queues a separate background run. The parent's search reads activeQuery when it
    // runs, not when it is queued, so several queued runs may filter the same text.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          SearchFragment_.super.search();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment> {

    @Override
    public SearchFragment build() {
      // build returns this subclass, carrying the builder's arguments, so the wiring above is
      // present on the fragment.
      SearchFragment_ fragment_ = new SearchFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
