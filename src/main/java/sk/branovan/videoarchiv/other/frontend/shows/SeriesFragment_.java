/*
 * Extends SeriesFragment with the wiring its annotations ask for. During onCreate it registers
 * itself for view-change callbacks and copies the showId argument into the field. After
 * onViewCreated it looks up the header fragment, the series list and the order button, then calls
 * init. It moves loadData onto a background executor and initFromData onto the UI thread.
 * onDestroyView clears the view fields, so work that reaches initFromData after the view is gone
 * finds them null. The nested builder creates instances with showId stored in their arguments
 * bundle.
 */
package sk.branovan.videoarchiv.other.frontend.shows;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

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
import sk.branovan.videoarchiv.other.frontend.HeaderFragment;
import sk.branovan.videoarchiv.other.model.Series;
import sk.branovan.videoarchiv.other.model.Show;

public final class SeriesFragment_
    extends SeriesFragment
    implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Receives this fragment's registration in init_ and is told about the new view in
   * onViewCreated. It is the static current notifier only between the two replaceNotifier calls in
   * onCreate.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Storage behind getBean and putBean, keyed by class; a class never put returns null.
   */
  private final Map<Class<?> ,Object> beans_ = new HashMap<>();
  /**
   * Root that internalFindViewById searches; it is null before onCreateView and after
   * onDestroyView, and view lookups then return null instead of throwing.
   */
  private View contentView_;

  public final static String SHOW_ID_ARG = "showId";

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // Arguments are injected before super.onCreate, so a saved state read there replaces them.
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
    // A view from the superclass wins; only when that is null is fragment_series inflated, with
    // attachToRoot false because the container attaches the returned view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_series, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // All view references are dropped so the fragment, which can outlive its view, no longer holds
    // the destroyed hierarchy.
    contentView_ = null;
    header = null;
    seriesList = null;
    buttonOrder = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Registers with whichever notifier is current at this moment, which is the one onCreate
    // installed just before.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated, when contentView_ is already set, so the lookups in
    // onViewChanged find the views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SeriesFragment_.FragmentBuilder_ builder() {
    return new SeriesFragment_.FragmentBuilder_();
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
    // The header lives in the activity's layout, so it is found through the fragment manager.
    header = ((HeaderFragment) getFragmentManager().findFragmentById(R.id.header_fragment));
    seriesList = ((ViewGroup) hasViews.internalFindViewById(R.id.buttons_series));
    buttonOrder = ((Button) hasViews.internalFindViewById(R.id.button_order));
    // A layout without button_order leaves buttonOrder null and simply gets no click listener.
    if (buttonOrder != null) {
      buttonOrder.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          SeriesFragment_.this.switchOrder(view);
        }
      });
    }
    // init is called only after header, seriesList and buttonOrder are assigned.
    init();
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    // With no arguments or no showId key, showId keeps whatever value it already has.
    if (args != null) {
      if (args.containsKey(SHOW_ID_ARG)) {
        showId = args.getLong(SHOW_ID_ARG);
      }
    }
  }

  @Override
  void initFromData(final Show item, final List<Series> sections) {
    // The superclass body is posted to the UI thread with no delay, so this call returns before
    // initFromData actually runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        SeriesFragment_.super.initFromData(item, sections);
      }
    }, 0);
  }

  @Override
  void loadData(final LiveRepository data) {
    // The superclass body runs on a background executor, so the caller is not blocked.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          // Any Throwable from the load is handed to the default uncaught-exception handler rather
          // than escaping the task.
          SeriesFragment_.super.loadData(data);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  public static class FragmentBuilder_ extends FragmentBuilder<SeriesFragment_.FragmentBuilder_, SeriesFragment> {

    @Override
    public SeriesFragment build() {
      // Builds this subclass, not SeriesFragment itself, so the view and argument wiring above
      // takes effect.
      SeriesFragment_ fragment_ = new SeriesFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public SeriesFragment_.FragmentBuilder_ showId(long showId) {
      // Read back by injectFragmentArguments_ in onCreate under the same key.
      args.putLong(SHOW_ID_ARG, showId);
      return this;
    }
  }
}
