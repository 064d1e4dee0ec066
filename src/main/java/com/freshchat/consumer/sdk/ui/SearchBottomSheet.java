/*
 * Base bottom-sheet dialog with a title, a search field, a list and a no-results message.
 * Subclasses fill it by setting an adapter on the recycler view and assigning queryListener.
 * onCreateView inflates the layout and binds the views, and edits in the search field pass through
 * SearchTextWatcher, which calls queryListener after a 200 ms pause. The sheet opens fully
 * expanded and skips the collapsed state, so dragging it down hides and dismisses it. Cancel and
 * dismiss clear the search text and focus, and a configuration change dismisses the sheet.
 */
package com.freshchat.consumer.sdk.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bottomsheet.BaseBottomSheetDialogFragment;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.util.ScreenUtils;
import com.freshchat.consumer.sdk.views.ViewUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SearchBottomSheet extends BaseBottomSheetDialogFragment {

  private FrameLayout bottomSheetContainer;
  /**
   * Package-private so SearchTextWatcher can check and switch its visibility directly.
   */
  RecyclerView recyclerView;
  private TextView titleView;
  private EditText searchEditText;
  private TextView noResultsView;
  private ImageView closeButton;
  /**
   * Package-private so SearchTextWatcher can show and hide it as the text changes.
   */
  ImageView clearSearchButton;
  private View searchLayout;
  private View scrollDivider;

  /**
   * Subclasses assign this; DebounceRunnable reads it whenever a delayed query fires.
   */
  public SearchQueryListener queryListener;

  /**
   * Marks the search layout as selected while the field has focus; losing focus also hides the
   * clear button.
   */
  private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        searchLayout.setSelected(true);
      } else {
        ViewUtils.hide(clearSearchButton);
        searchLayout.setSelected(false);
      }
    }
  };

  private void bindViews(View rootView) {
    titleView = rootView.findViewById(R.id.freshchat_bottomsheet_title_textView);
    recyclerView = rootView.findViewById(R.id.freshchat_bottomsheet_recyclerview);
    searchEditText = rootView.findViewById(R.id.freshchat_bottomsheet_search_edittext);
    noResultsView = rootView.findViewById(R.id.no_search_result_text_view);
    clearSearchButton = rootView.findViewById(R.id.freschat_bottomsheet_clear_search_button);
    closeButton = rootView.findViewById(R.id.freshchat_bottomsheet_close);
    searchLayout = rootView.findViewById(R.id.freshchat_bottomsheet_search_layout);
    scrollDivider = rootView.findViewById(R.id.freshchat_bottomsheet_scroll_divider);

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ViewUtils.hideKeyboard(getContext(), view);
        dismiss();
      }
    });

    // While dragging, the divider shows unless the first and last items are both visible. Once
    // scrolling stops, it turns invisible at the top or when no item is visible, and shows
    // otherwise. For example, with 20 items, dragging while items 0–7 are visible shows it, and
    // settling back at item 0 makes it invisible.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // This guard comes before the layout manager is cast to LinearLayoutManager and the item
        // count is read.
        if (recyclerView.getLayoutManager() == null || recyclerView.getAdapter() == null) {
          return;
        }
        int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING &&
                (firstVisiblePosition != 0 || lastVisiblePosition != recyclerView.getAdapter().getItemCount() - 1)) {
          ViewUtils.show(scrollDivider);
        } else if (firstVisiblePosition == 0 || firstVisiblePosition == RecyclerView.NO_POSITION) {
          ViewUtils.setInvisible(scrollDivider);
        } else {
          ViewUtils.show(scrollDivider);
        }
      }
    });

    // setupSearch uses searchEditText and clearSearchButton, so it must run after they are bound
    // above.
    setupSearch();
  }

  private void setupSearch() {
    searchEditText.setHint(R.string.freshchat_bottomsheet_search_hint);
    searchEditText.setOnFocusChangeListener(focusListener);

    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // These four action ids hide the keyboard and consume the event; any other action returns
        // false so the default handling applies.
        if ((actionId == EditorInfo.IME_NULL)
            || (actionId == EditorInfo.IME_ACTION_DONE)
            || (actionId == EditorInfo.IME_ACTION_NEXT)
            || (actionId == EditorInfo.IME_ACTION_PREVIOUS)) {
          ViewUtils.hideKeyboard(getContext().getApplicationContext(), getView());
          return true;
        }
        return false;
      }
    });

    clearSearchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clearing the text fires SearchTextWatcher, which hides this button and schedules an
        // empty query.
        searchEditText.getText().clear();
      }
    });

    searchEditText.addTextChangedListener(new SearchTextWatcher(this));
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /**
   * 9 items hide the search field and 10 show it.
   */
  public void updateSearchVisibility(int listSize) {
    if (listSize >= 10) {
      ViewUtils.show(searchLayout);
    } else {
      ViewUtils.hide(searchLayout);
    }
  }

  // true shows the empty-result message in place of the list
  public void setResultsVisible(boolean visible) {
    // The scroll divider is also hidden when the message shows, and is left alone when the list
    // comes back.
    if (visible) {
      ViewUtils.hide(recyclerView);
      ViewUtils.show(noResultsView);
      if(ViewUtils.isVisible(scrollDivider)) {
        ViewUtils.hide(scrollDivider);
      }
    } else {
      ViewUtils.hide(noResultsView);
      ViewUtils.show(recyclerView);
    }
  }

  public TextView getTitleView() {
    return titleView;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    // Clearing the text fires the watcher, which posts an empty query 200 ms later.
    searchEditText.getText().clear();
    ViewUtils.hideKeyboard(getContext(), getView());
    searchEditText.clearFocus();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ViewUtils.hideKeyboard(getContext(), getView());
    dismiss();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style is set in onCreate so it is in place before onCreateDialog builds the dialog.
    setStyle(STYLE_NORMAL, R.style.Widget_Freshchat_BottomSheetStyle);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    BottomSheetDialog dialog =
        (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

    // The Material container view is looked up in onShow, once the dialog is showing.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialogInterface) {
        bottomSheetContainer = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheetContainer != null) {
          final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetContainer);
          behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
          // Together with the expanded state, this sends a downward drag straight to hidden
          // instead of stopping at collapsed.
          behavior.setSkipCollapsed(true);
          bottomSheetContainer.setMinimumHeight(ScreenUtils.getBottomSheetMinimumHeight(getContext()));

          behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
              if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                ViewUtils.hideKeyboard(getContext(), bottomSheet);
              } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                // A sheet dragged out of view is dismissed, so the onDismiss cleanup runs.
                dismiss();
              }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
              ViewUtils.hideKeyboard(getContext(), bottomSheet);
            }
          });
        }
      }
    });
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.freshchat_bottomsheet_layout, container, false);
    bindViews(rootView);
    return rootView;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    searchEditText.getText().clear();
    ViewUtils.hideKeyboard(getContext(), getView());
    searchEditText.clearFocus();
  }

  /**
   * Receives the search text after typing pauses, including the empty string when the field is
   * cleared.
   */
  public interface SearchQueryListener {

    void onQueryChanged(String query);
  }
}
