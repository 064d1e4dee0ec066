/*
 * Lists quick-reply fragments in the searchable bottom sheet in single-select or multi-select
 * mode. newInstance serializes the fragments and the dropdown type to JSON in the arguments.
 * onViewCreated reads them back, clears every fragment's selection and builds a
 * QuickReplyDropDownAdapter wired to the host activity's listeners. It also registers a query
 * listener that filters items by label. In multi-select mode, selectionListener keeps the selected
 * flags, the send button, the select-all toggle and the counter label in step with the adapter.
 * View creation throws if the host activity lacks either adapter listener interface.
 */
package com.freshchat.consumer.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter;
import com.freshchat.consumer.sdk.beans.DropdownType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.helper.QuickReplyButtonHelper;
import com.freshchat.consumer.sdk.util.CollectionUtils;
import com.freshchat.consumer.sdk.util.JsonUtils;
import com.freshchat.consumer.sdk.util.StringUtils;
import com.freshchat.consumer.sdk.views.ViewUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyBottomSheet extends SearchBottomSheet {

  private static final String EXTRA_MESSAGE_FRAGMENTS = "EXTRA_MESSAGE_FRAGMENTS";
  private static final String EXTRA_DROPDOWN_TYPE = "EXTRA_DROPDOWN_TYPE";
  private static final String EXTRA_QUICK_REPLY_MESSAGE_ID = "EXTRA_QUICK_REPLY_MESSAGE_ID";
  private RelativeLayout headerLayout;
  private LinearLayout selectionLayout;
  private TextView sendButton;
  private TextView unselectButton;
  private TextView counterView;
  private QuickReplyDropDownAdapter adapter;
  private DropdownType dropdownType;
  private List<MessageFragment> fragments;

  /**
   * When isDeselectAll is true, only the given fragment is unselected and removed from the list,
   * and the counter shows the remaining size. Otherwise every fragment in selectedFragments is set
   * to isSelected, and the counter shows the list size or 0. The adapter is refreshed in both
   * branches so the rows match the flags.
   */
  private final QuickReplyDropDownAdapter.SelectionChangeListener selectionListener = new QuickReplyDropDownAdapter.SelectionChangeListener() {
    @Override
    public void onSelectionChanged(List<MessageFragment> selectedFragments, MessageFragment fragment, boolean isSelected, boolean isDeselectAll) {
      if (isDeselectAll) {
        ((QuickReplyButtonFragment) fragment).setSelected(false);
        selectedFragments.remove(fragment);
        updateCounter(selectedFragments.size());
      }
      else {
        // Each entry is cast to QuickReplyButtonFragment, so any other MessageFragment subtype in
        // the list throws ClassCastException.
        for (int index = 0; index < selectedFragments.size(); index++) {
          ((QuickReplyButtonFragment) selectedFragments.get(index)).setSelected(isSelected);
        }
        if (!isSelected) {
          updateCounter(0);
        } else {
          updateCounter(selectedFragments.size());
        }
      }
      adapter.notifyDataSetChanged();
    }
  };

  private static Bundle createArguments(List<MessageFragment> fragments,
                                           DropdownType dropdownType,
                                           long quickReplyMessageId) {
    Bundle bundle = new Bundle();
    // The list and the enum are stored as JSON strings, and onViewCreated reads them back through
    // the same JsonUtils instance with matching type tokens.
    String fragmentsJson = JsonUtils.getInstance().toJson(fragments);
    String dropdownTypeJson = JsonUtils.getInstance().toJson(dropdownType);
    bundle.putString(EXTRA_MESSAGE_FRAGMENTS, fragmentsJson);
    bundle.putString(EXTRA_DROPDOWN_TYPE, dropdownTypeJson);
    bundle.putLong(EXTRA_QUICK_REPLY_MESSAGE_ID, quickReplyMessageId);

    return bundle;
  }

  public static QuickReplyBottomSheet newInstance(List<MessageFragment> fragments,
                                                  DropdownType dropdownType,
                                                  long quickReplyMessageId) {
    final QuickReplyBottomSheet quickReplyBottomSheet = new QuickReplyBottomSheet();
    quickReplyBottomSheet.setArguments(createArguments(fragments, dropdownType, quickReplyMessageId));
    return quickReplyBottomSheet;
  }

  /**
   * An empty query restores the full list and the header, plus the selection bar in multi-select
   * mode. Any other query keeps only QuickReplyButtonFragment items whose label contains it,
   * ignoring case, so "yes" matches "Yes, please". Items of other types never appear in filtered
   * results.
   */
  private void filterFragments(String query) {
    if (StringUtils.isEmpty(query)) {
      adapter.updateItems(fragments);
      ViewUtils.show(headerLayout);
      if (dropdownType == DropdownType.MULTI_SELECT) {
        ViewUtils.show(selectionLayout);
      }
    } else {
      List<MessageFragment> filteredList = new ArrayList<>();

      for (MessageFragment fragment : fragments) {
        if(fragment instanceof QuickReplyButtonFragment) {
          QuickReplyButtonFragment quickReplyButtonFragment = (QuickReplyButtonFragment) fragment;
          // A new helper is bound to each fragment to read its display label, and fragments with
          // an empty label never match.
          QuickReplyButtonHelper fragmentHelper = new QuickReplyButtonHelper(getContext());
          fragmentHelper.bind(quickReplyButtonFragment);
          if(StringUtils.isNotEmpty(fragmentHelper.getLabel())
              && fragmentHelper.getLabel().toLowerCase().contains(query.toLowerCase())) {
            filteredList.add(fragment);
          }
        }
      }
      adapter.updateItems(filteredList);

      ViewUtils.hide(selectionLayout);
      // The header and the selection bar stay hidden while a non-empty query is shown, and the
      // empty-query branch brings them back.
      ViewUtils.hide(headerLayout);

      // setResultsVisible(true) shows the no-results text, so an empty match list replaces the
      // list with the message, and a non-empty one shows the list.
      setResultsVisible(CollectionUtils.isEmpty(filteredList));
    }
  }

  private void attachAdapter() {
    // The adapter is null when the fragment had no arguments, and in that case nothing is
    // attached.
    if (adapter != null && getRecyclerView() != null) {
      getRecyclerView().setAdapter(adapter);
    }
  }

  /**
   * A count above zero enables send and offers deselect-all, and zero disables send and offers
   * select-all. The views are bound in onViewCreated, so this must not run before it.
   */
  public void updateCounter(int count) {
    if (count > 0) {
      sendButton.setEnabled(true);
      unselectButton.setText(getString(R.string.freshchat_deselect_all));
    } else {
      sendButton.setEnabled(false);
      unselectButton.setText(getString(R.string.freshchat_select_all));
    }
    counterView.setText(getString(R.string.freshchat_selected_counter, count));
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    counterView = view.findViewById(R.id.freshchat_bottomsheet_counter);
    sendButton = view.findViewById(R.id.freshchat_bottomsheet_send_button);
    unselectButton = view.findViewById(R.id.freshchat_bottomsheet_unselect_button);
    selectionLayout = view.findViewById(R.id.freshchat_selection_layout);
    headerLayout = view.findViewById(R.id.freshchat_bottomsheet_header);

    if (getArguments() != null) {
      String fragmentsJson = getArguments().getString(EXTRA_MESSAGE_FRAGMENTS);
      String dropdownTypeJson = getArguments().getString(EXTRA_DROPDOWN_TYPE);
      // The cast is unchecked; the TypeToken tells the JSON library to build a List of
      // MessageFragment.
      fragments = (List<MessageFragment>) JsonUtils.getInstance().fromJson(fragmentsJson, new TypeToken<List<MessageFragment>>() {}.getType());
      // Every fragment is unselected, whatever flags were serialized, so each opening starts with
      // nothing chosen and matches the counter's initial 0.
      for (MessageFragment fragment : fragments) {
        ((QuickReplyButtonFragment) fragment).setSelected(false);
      }
      dropdownType = (DropdownType) JsonUtils.getInstance().fromJson(dropdownTypeJson, new TypeToken<DropdownType>() {}.getType());
      long quickReplyMessageId = getArguments().getLong(EXTRA_QUICK_REPLY_MESSAGE_ID);
      // Both interfaces are checked in turn, and a host missing either one gets a RuntimeException
      // naming the missing interface.
      if (getActivity() instanceof QuickReplyDropDownAdapter.OnItemSelectedListener) {
        QuickReplyDropDownAdapter.OnItemSelectedListener listener = (QuickReplyDropDownAdapter.OnItemSelectedListener) getActivity();
        if (getActivity() instanceof QuickReplyDropDownAdapter.OnMultipleItemSelectedListener) {
          QuickReplyDropDownAdapter.OnMultipleItemSelectedListener multiListener = (QuickReplyDropDownAdapter.OnMultipleItemSelectedListener) getActivity();
          adapter = new QuickReplyDropDownAdapter(requireActivity(), fragments, listener, quickReplyMessageId, dropdownType, selectionListener, multiListener);
        } else {
          throw new RuntimeException("Host Activity need to implement QuickReplyDropDownAdapter.OnMultipleItemSelectedListener");
        }
      } else {
        throw new RuntimeException("Host Activity need to implement QuickReplyDropDownAdapter.OnItemSelectedListener");
      }
    }
    // The search field appears only for lists of 10 or more items, the threshold in
    // updateSearchVisibility.
    updateSearchVisibility(fragments.size());
    if(dropdownType == DropdownType.MULTI_SELECT) {
      getTitleView().setText(R.string.freshchat_multi_select_drop_down_hint_text);
      ViewUtils.show(sendButton);
      ViewUtils.show(selectionLayout);
      counterView.setText(getString(R.string.freshchat_selected_counter, 0));
      sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          adapter.sendSelectedItems();
        }
      });
      unselectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          adapter.toggleSelectAll();
        }
      });
    }else{
      getTitleView().setText(R.string.freshchat_drop_down_hint_text);
    }
    // Attached only after the adapter is built from the arguments above.
    attachAdapter();
    // The listener is assigned last; SearchTextWatcher's debounced post calls it, which routes
    // each query to filterFragments.
    queryListener = new SearchQueryListener() {
      @Override
      public void onQueryChanged(String query) {
        filterFragments(query);
      }
    };
  }
}
