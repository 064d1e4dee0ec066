/*
 * Drives QuickReplyBottomSheet as a user would under Robolectric and asserts on its views and on
 * what the Host activity receives. Each test builds a sheet through show, with message id 42, and
 * idles the paused main looper. Taps and list reads go through tap, row and rows, which idle first
 * so the RecyclerView has laid out the holder asked for. Timed behaviour, smooth scrolling and the
 * search debounce, is stepped with idle and an explicit Duration.
 */
package com.freshchat.consumer.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter;
import com.freshchat.consumer.sdk.beans.DropdownType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyBottomSheetTest {

  /**
   * Keeps the last picked label, the last sent labels and the message id of whichever callback ran
   * last.
   */
  public static class Host extends FragmentActivity implements QuickReplyDropDownAdapter.OnItemSelectedListener,
      QuickReplyDropDownAdapter.OnMultipleItemSelectedListener {
    String picked;
    List<String> sent;
    long messageId;

    @Override
    public void onItemSelected(MessageFragment fragment, long quickReplyMessageId) {
      picked = ((QuickReplyButtonFragment) fragment).getLabel();
      messageId = quickReplyMessageId;
    }

    @Override
    public void onMultipleItemsSelected(List<MessageFragment> fragments, long quickReplyMessageId) {
      sent = labels(fragments);
      messageId = quickReplyMessageId;
    }
  }

  /**
   * Implements only the single-select listener, to show that a single-select sheet still requires
   * the multi-select one.
   */
  public static class SingleListenerHost extends FragmentActivity
      implements QuickReplyDropDownAdapter.OnItemSelectedListener {
    @Override
    public void onItemSelected(MessageFragment fragment, long quickReplyMessageId) {
    }
  }

  /**
   * JUnit makes a new test instance per method, so each test gets a fresh host.
   */
  private final Host host = Robolectric.setupActivity(Host.class);

  static List<String> labels(List<MessageFragment> fragments) {
    List<String> labels = new ArrayList<>();
    for (MessageFragment fragment : fragments) {
      labels.add(((QuickReplyButtonFragment) fragment).getLabel());
    }
    return labels;
  }

  /**
   * Named labels come first, then "Option n" with n the list's size so far, e.g. replies(12, three
   * labels) ends with Option 3 to Option 11; extra labels beyond count are all kept.
   */
  private static List<MessageFragment> replies(int count, String... labels) {
    List<MessageFragment> fragments = new ArrayList<>();
    for (String label : labels) {
      fragments.add(new QuickReplyButtonFragment(label));
    }
    while (fragments.size() < count) {
      fragments.add(new QuickReplyButtonFragment("Option " + fragments.size()));
    }
    return fragments;
  }

  private static QuickReplyBottomSheet show(FragmentActivity host, List<MessageFragment> fragments, DropdownType type) {
    QuickReplyBottomSheet sheet = QuickReplyBottomSheet.newInstance(fragments, type, 42L);
    sheet.show(host.getSupportFragmentManager(), "sheet");
    idle(Duration.ZERO);
    return sheet;
  }

  /**
   * Advances the paused looper's clock by the duration and runs whatever falls due; ZERO runs only
   * tasks already due.
   */
  private static void idle(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private static CheckedTextView row(QuickReplyBottomSheet sheet, int position) {
    // Null for a row that is not laid out, which is why rows scrolls to each position first.
    return (CheckedTextView) sheet.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
  }

  /** Taps a row, then lets the list rebind. */
  private static void tap(QuickReplyBottomSheet sheet, int position) {
    // Settles pending layout so the holder for this position exists before the click.
    idle(Duration.ZERO);
    row(sheet, position).performClick();
    idle(Duration.ZERO);
  }

  private static View view(QuickReplyBottomSheet sheet, int id) {
    return sheet.requireView().findViewById(id);
  }

  private static String text(QuickReplyBottomSheet sheet, int id) {
    return ((TextView) view(sheet, id)).getText().toString();
  }

  /** The labels that the list shows, in order. */
  private static List<String> rows(QuickReplyBottomSheet sheet) {
    List<String> rows = new ArrayList<>();
    // Counts the adapter's items, so after a search it walks only the filtered rows.
    for (int i = 0; i < sheet.getRecyclerView().getAdapter().getItemCount(); i++) {
      sheet.getRecyclerView().scrollToPosition(i);
      idle(Duration.ZERO);
      rows.add(row(sheet, i).getText().toString());
    }
    return rows;
  }

  @Test
  public void singleSelectOpensExpandedAndHandsTheTappedReplyToTheHost() {
    // Count 0 pads nothing, so exactly these three rows.
    QuickReplyBottomSheet sheet = show(host, replies(0, "Yes", "No", "Later"), DropdownType.SINGLE_SELECT);

    assertEquals("Select an option", sheet.getTitleView().getText().toString());
    // The material dialog's sheet container reports the sheet opened fully expanded.
    assertEquals(BottomSheetBehavior.STATE_EXPANDED,
        BottomSheetBehavior.from(sheet.getDialog().findViewById(R.id.design_bottom_sheet)).getState());
    assertEquals(Arrays.asList("Yes", "No", "Later"), rows(sheet));
    // Single select hides the selection bar.
    assertEquals(View.GONE, view(sheet, R.id.freshchat_selection_layout).getVisibility());

    tap(sheet, 1);
    assertEquals("No", host.picked);
    assertEquals(42L, host.messageId);
  }

  @Test
  public void searchFieldShowsOnlyFromTenReplies() {
    // Nine replies keep the search field gone; ten show it, so the threshold is ten.
    QuickReplyBottomSheet nine = show(host, replies(9), DropdownType.SINGLE_SELECT);
    assertEquals(View.GONE, view(nine, R.id.freshchat_bottomsheet_search_layout).getVisibility());
    // Dismissed before the next show because both use the tag "sheet".
    nine.dismiss();
    idle(Duration.ZERO);
    QuickReplyBottomSheet ten = show(host, replies(10), DropdownType.SINGLE_SELECT);
    assertEquals(View.VISIBLE, view(ten, R.id.freshchat_bottomsheet_search_layout).getVisibility());
  }

  @Test
  public void hostMissingAListenerGetsRuntimeException() {
    // Both listener checks run at show: the message ends with the missing interface, the
    // single-select one first, then the multi-select one.
    RuntimeException noListener = assertThrows(RuntimeException.class,
        () -> show(Robolectric.setupActivity(FragmentActivity.class), replies(3), DropdownType.SINGLE_SELECT));
    assertTrue(noListener.getMessage().endsWith(".OnItemSelectedListener"));
    RuntimeException noMultiListener = assertThrows(RuntimeException.class,
        () -> show(Robolectric.setupActivity(SingleListenerHost.class), replies(3), DropdownType.SINGLE_SELECT));
    assertTrue(noMultiListener.getMessage().endsWith(".OnMultipleItemSelectedListener"));
  }

  @Test
  public void scrollDividerShowsOnlyPastTheTop() {
    // Thirty rows make the list scrollable; two seconds let the smooth scroll finish each way.
    QuickReplyBottomSheet sheet = show(host, replies(30), DropdownType.SINGLE_SELECT);
    View divider = view(sheet, R.id.freshchat_bottomsheet_scroll_divider);
    sheet.getRecyclerView().smoothScrollToPosition(29);
    idle(Duration.ofSeconds(2));
    assertEquals(View.VISIBLE, divider.getVisibility());
    sheet.getRecyclerView().smoothScrollToPosition(0);
    idle(Duration.ofSeconds(2));
    // INVISIBLE rather than GONE, so the divider keeps its space at the top.
    assertEquals(View.INVISIBLE, divider.getVisibility());
  }

  @Test
  public void imeDoneHidesTheKeyboardAndCloseButtonDismissesTheSheet() {
    QuickReplyBottomSheet sheet = show(host, replies(10), DropdownType.SINGLE_SELECT);
    EditText search = (EditText) view(sheet, R.id.freshchat_bottomsheet_search_edittext);
    InputMethodManager imm = host.getSystemService(InputMethodManager.class);
    imm.showSoftInput(search, 0);
    // Done on the search field closes the keyboard opened just before.
    search.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertFalse(shadowOf(imm).isSoftInputVisible());

    view(sheet, R.id.freshchat_bottomsheet_close).performClick();
    idle(Duration.ZERO);
    assertNull(host.getSupportFragmentManager().findFragmentByTag("sheet"));
  }

  @Test
  public void multiSelectCountsRowTapsAndSendsTheSelection() {
    // A multi-select sheet starts at "0 selected" with the send button shown but disabled.
    QuickReplyBottomSheet sheet = show(host, replies(0, "A", "B", "C"), DropdownType.MULTI_SELECT);
    View send = view(sheet, R.id.freshchat_bottomsheet_send_button);
    assertEquals("Select one or more options", sheet.getTitleView().getText().toString());
    assertEquals("0 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    assertTrue(send.isShown());
    assertFalse(send.isEnabled());

    tap(sheet, 0);
    tap(sheet, 2);
    // Two taps give "2 selected", enable send and turn the toggle to "Deselect all".
    assertEquals("2 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    assertTrue(send.isEnabled());
    assertEquals("Deselect all", text(sheet, R.id.freshchat_bottomsheet_unselect_button));
    assertTrue(row(sheet, 2).isChecked());
    send.performClick();
    // Sent in tap order, A then C; sending keeps both selected.
    assertEquals(Arrays.asList("A", "C"), host.sent);
    assertEquals(42L, host.messageId);

    // Tapping a selected row deselects it: 2 becomes 1 and only C is sent next.
    tap(sheet, 0);
    assertEquals("1 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    assertFalse(row(sheet, 0).isChecked());
    send.performClick();
    assertEquals(Arrays.asList("C"), host.sent);
  }

  @Test
  public void selectAllToggleSelectsEveryRowThenClearsTheSelection() {
    QuickReplyBottomSheet sheet = show(host, replies(3), DropdownType.MULTI_SELECT);
    View toggle = view(sheet, R.id.freshchat_bottomsheet_unselect_button);
    View send = view(sheet, R.id.freshchat_bottomsheet_send_button);

    // From empty the toggle selects all three; pressed again it clears to 0, shows "Select all"
    // and disables send.
    toggle.performClick();
    assertEquals("3 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    toggle.performClick();
    assertEquals("0 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    assertEquals("Select all", text(sheet, R.id.freshchat_bottomsheet_unselect_button));
    assertFalse(send.isEnabled());

    toggle.performClick();
    assertEquals("3 selected", text(sheet, R.id.freshchat_bottomsheet_counter));
    send.performClick();
    // Select all takes rows in list order, so padded replies arrive as Option 0, 1, 2.
    assertEquals(Arrays.asList("Option 0", "Option 1", "Option 2"), host.sent);
  }

  @Test
  public void typedQueryFiltersIgnoringCaseAndClearingRestoresTheList() {
    QuickReplyBottomSheet sheet = show(host, replies(12, "Yes please", "No", "Oh YES"), DropdownType.MULTI_SELECT);
    final List<String> queries = new ArrayList<>();
    // The sheet's listener is wrapped to record each delivered query and still pass it on to
    // filter.
    final SearchBottomSheet.SearchQueryListener filter = sheet.queryListener;
    sheet.queryListener = query -> {
      queries.add(query);
      filter.onQueryChanged(query);
    };
    EditText search = (EditText) view(sheet, R.id.freshchat_bottomsheet_search_edittext);

    // Keys land 150 ms apart and no query has arrived 150 ms after the last one; after 50 ms more,
    // 200 ms quiet, the whole text "yes" arrives once.
    for (String key : new String[] {"y", "e", "s"}) {
      search.append(key);
      idle(Duration.ofMillis(150));
    }
    assertTrue(queries.isEmpty());
    idle(Duration.ofMillis(50));
    assertEquals(Arrays.asList("yes"), queries);
    // Matching ignores case and position in the label: "Yes please" and "Oh YES" match, "No" does
    // not.
    assertEquals(Arrays.asList("Yes please", "Oh YES"), rows(sheet));
    assertTrue(sheet.clearSearchButton.isShown());
    // While a query is active the header and the selection bar are hidden.
    assertEquals(View.GONE, view(sheet, R.id.freshchat_bottomsheet_header).getVisibility());
    assertEquals(View.GONE, view(sheet, R.id.freshchat_selection_layout).getVisibility());

    search.setText("xyz");
    idle(Duration.ofMillis(200));
    // A query matching nothing shows the empty-result text and hides the list.
    assertTrue(view(sheet, R.id.no_search_result_text_view).isShown());
    assertFalse(sheet.getRecyclerView().isShown());

    // Clearing empties the field and, after the debounce, restores all 12 rows, the header and the
    // selection bar.
    sheet.clearSearchButton.performClick();
    idle(Duration.ofMillis(200));
    assertEquals("", search.getText().toString());
    assertFalse(view(sheet, R.id.no_search_result_text_view).isShown());
    assertTrue(sheet.getRecyclerView().isShown());
    assertEquals(12, sheet.getRecyclerView().getAdapter().getItemCount());
    assertTrue(view(sheet, R.id.freshchat_bottomsheet_header).isShown());
    assertTrue(view(sheet, R.id.freshchat_selection_layout).isShown());
  }
}
