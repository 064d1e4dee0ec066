/*
 * Backs the list of quick-reply rows in a dropdown: each row is a CheckedTextView labelled through
 * QuickReplyButtonHelper and wired to onItemClicked. In single select a tap goes straight to
 * OnItemSelectedListener with the message id. In multi select, taps and toggleSelectAll add to or
 * empty selectedFragments and report each change to SelectionChangeListener, and sendSelectedItems
 * hands a copy of the selection on. The adapter never sets a fragment's selected flag; binding and
 * clicks only read it.
 */
package com.freshchat.consumer.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.beans.DropdownType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.helper.QuickReplyButtonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of quick-reply labels. Single select hands a tapped row to OnItemSelectedListener; multi
 * select keeps a selection that SelectionChangeListener mirrors and sendSelectedItems hands on.
 */
public class QuickReplyDropDownAdapter extends RecyclerView.Adapter<QuickReplyDropDownAdapter.ViewHolder> {

  public interface OnItemSelectedListener {
    void onItemSelected(MessageFragment fragment, long quickReplyMessageId);
  }

  public interface OnMultipleItemSelectedListener {
    void onMultipleItemsSelected(List<MessageFragment> fragments, long quickReplyMessageId);
  }

  /**
   * isDeselectAll with a fragment: that one is unselected and leaves the selection. Otherwise every
   * fragment of the selection takes isSelected.
   */
  public interface SelectionChangeListener {
    void onSelectionChanged(List<MessageFragment> selectedFragments, MessageFragment fragment, boolean isSelected, boolean isDeselectAll);
  }

  private final Context context;
  private final OnItemSelectedListener itemSelectedListener;
  private final long quickReplyMessageId;
  private final DropdownType dropdownType;
  private final SelectionChangeListener selectionChangeListener;
  private final OnMultipleItemSelectedListener multipleItemSelectedListener;
  /**
   * Kept in the order rows were added, e.g. tapping A then C gives [A, C]; only multi select fills
   * it, and updateItems leaves it alone.
   */
  private final List<MessageFragment> selectedFragments = new ArrayList<>();
  /**
   * Replaced wholesale by updateItems; must not be null, since getItemCount and binding read it
   * directly.
   */
  private List<MessageFragment> items;

  public QuickReplyDropDownAdapter(Context context, List<MessageFragment> items,
                                   OnItemSelectedListener itemSelectedListener, long quickReplyMessageId,
                                   DropdownType dropdownType, SelectionChangeListener selectionChangeListener,
                                   OnMultipleItemSelectedListener multipleItemSelectedListener) {
    this.context = context;
    this.items = items;
    this.itemSelectedListener = itemSelectedListener;
    this.quickReplyMessageId = quickReplyMessageId;
    this.dropdownType = dropdownType;
    this.selectionChangeListener = selectionChangeListener;
    this.multipleItemSelectedListener = multipleItemSelectedListener;
  }

  /**
   * Rebinds every row but keeps the selection, so a selected fragment missing from the new list
   * stays selected.
   */
  public void updateItems(List<MessageFragment> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  /**
   * Selects every listed row when none is selected, otherwise deselects all and empties the
   * selection.
   */
  public void toggleSelectAll() {
    // Branches on the selection, not the rows: one selected row makes the next call deselect
    // everything. Only the empty case adds, so addAll never duplicates.
    if (selectedFragments.isEmpty()) {
      selectedFragments.addAll(items);
      selectionChangeListener.onSelectionChanged(selectedFragments, null, true, false);
    } else {
      // The listener is told before clear so it still gets every fragment that must lose its
      // selected state; clearing first would hand it an empty list.
      selectionChangeListener.onSelectionChanged(selectedFragments, null, false, false);
      selectedFragments.clear();
    }
  }

  public void sendSelectedItems() {
    // A copy, so later changes to the selection do not reach the listener's list; sending does not
    // clear the selection.
    multipleItemSelectedListener.onMultipleItemsSelected(new ArrayList<>(selectedFragments), quickReplyMessageId);
  }

  private void onItemClicked(QuickReplyButtonFragment fragment) {
    if (dropdownType != DropdownType.MULTI_SELECT) {
      itemSelectedListener.onItemSelected(fragment, quickReplyMessageId);
    } else if (fragment.isSelected()) {
      selectionChangeListener.onSelectionChanged(selectedFragments, fragment, false, true);
    } else {
      selectedFragments.add(fragment);
      selectionChangeListener.onSelectionChanged(selectedFragments, fragment, true, false);
    }
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // The layout's root must be a CheckedTextView for this cast.
    CheckedTextView label = (CheckedTextView) LayoutInflater.from(context)
        .inflate(R.layout.freshchat_quick_reply_dropdown_item, parent, false);
    // Only multi select shows a row's selected state.
    if (dropdownType != DropdownType.MULTI_SELECT) {
      label.setCheckMarkDrawable(null);
    }
    return new ViewHolder(label);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    // Every item must be a QuickReplyButtonFragment; any other MessageFragment subclass fails this
    // cast.
    final QuickReplyButtonFragment fragment = (QuickReplyButtonFragment) items.get(position);
    QuickReplyButtonHelper helper = new QuickReplyButtonHelper(context);
    helper.bind(fragment);
    holder.label.setText(helper.getLabel());
    // Set on every bind, since a recycled view keeps the checked state of the row it last showed.
    holder.label.setChecked(fragment.isSelected());
    // The listener captures this bind's fragment and is replaced on rebind, so a tap acts on the
    // row currently shown.
    holder.label.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onItemClicked(fragment);
      }
    });
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final CheckedTextView label;

    ViewHolder(CheckedTextView label) {
      super(label);
      this.label = label;
    }
  }
}
