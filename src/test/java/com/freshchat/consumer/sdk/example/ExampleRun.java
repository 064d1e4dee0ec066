/*
 * Opens each dialog from one Host activity, idling the main looper after every show, tap and
 * dismiss so fragment transactions and posted work finish before views are read. The steps run in
 * order: a date pick, a time pick, a single-select tap, then two multi-select taps and a send,
 * each printing the dialog's state and then the host callback it triggers.
 */
package com.freshchat.consumer.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.adapter.QuickReplyDropDownAdapter;
import com.freshchat.consumer.sdk.beans.DropdownType;
import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.freshchat.consumer.sdk.ui.DatePickerFragment;
import com.freshchat.consumer.sdk.ui.QuickReplyBottomSheet;
import com.freshchat.consumer.sdk.ui.TimePickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Example, not a test: a host Activity shows each dialog under Robolectric, makes a pick on it and
 * prints what the dialog showed and what the host received. Run: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

  /**
   * Implements all four listener interfaces; QuickReplyBottomSheetTest shows a sheet throws at
   * show when its host lacks either adapter listener, even in single select.
   */
  public static class Host extends FragmentActivity implements DatePickerFragment.DatePickerListener,
      TimePickerFragment.TimePickerListener, QuickReplyDropDownAdapter.OnItemSelectedListener,
      QuickReplyDropDownAdapter.OnMultipleItemSelectedListener {

    @Override
    public void onDateSelected(DatePicker view, int year, int month, int day) {
      // DatePicker months are zero-based, so the pick made below, month 1, prints as 02.
      System.out.printf("Host received date: %d-%02d-%02d%n", year, month + 1, day);
    }

    @Override
    public void onTimeSelected(TimePicker view, int hour, int minute) {
      System.out.printf("Host received time: %02d:%02d%n", hour, minute);
    }

    @Override
    public void onItemSelected(MessageFragment fragment, long quickReplyMessageId) {
      System.out.println("Host received quick reply: " + ((QuickReplyButtonFragment) fragment).getLabel()
          + " (message " + quickReplyMessageId + ")");
    }

    @Override
    public void onMultipleItemsSelected(List<MessageFragment> fragments, long quickReplyMessageId) {
      List<String> labels = new ArrayList<>();
      for (MessageFragment fragment : fragments) {
        labels.add(((QuickReplyButtonFragment) fragment).getLabel());
      }
      System.out.println("Host received multi-select send: " + labels + " (message " + quickReplyMessageId + ")");
    }
  }

  /**
   * Runs every task already queued on the paused main looper, such as a pending fragment
   * transaction.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tapRow(RecyclerView list, int position) {
    // findViewHolderForAdapterPosition returns null for a row not laid out, so only rows near the
    // top, like 0, 2 and 3 here, can be tapped this way.
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle();
  }

  private static String text(QuickReplyBottomSheet sheet, int id) {
    return ((TextView) sheet.requireView().findViewById(id)).getText().toString();
  }

  private static QuickReplyBottomSheet showSheet(Host host, DropdownType type, long messageId) {
    List<MessageFragment> replies = new ArrayList<>();
    for (String label : new String[] {"Yes", "No", "Maybe later", "Call me", "Email me", "Track my order",
        "Cancel my order", "Return an item", "Talk to an agent", "Opening hours", "Store near me", "Other"}) {
      replies.add(new QuickReplyButtonFragment(label));
    }
    QuickReplyBottomSheet sheet = QuickReplyBottomSheet.newInstance(replies, type, messageId);
    // The type's name as tag keeps the two sheets' tags distinct.
    sheet.show(host.getSupportFragmentManager(), type.name());
    idle();
    RecyclerView list = sheet.getRecyclerView();
    List<String> rows = new ArrayList<>();
    // Child views are only the rows laid out, so this prints the first rows on screen, not all
    // twelve.
    for (int i = 0; i < list.getChildCount(); i++) {
      rows.add(((TextView) list.getChildAt(i)).getText().toString());
    }
    System.out.println(type + " sheet \"" + sheet.getTitleView().getText() + "\", " + list.getAdapter().getItemCount()
        + " replies, first rows shown: " + rows);
    return sheet;
  }

  @Test
  public void run() {
    Host host = Robolectric.setupActivity(Host.class);

    // Bounds use the same day, month name, year and time pattern that PickerFragmentsTest parses
    // with Locale.US.
    DatePickerFragment datePicker = DatePickerFragment.newInstance("01 Jan 2020 10:00:00", "31 Dec 2030 11:59:59");
    datePicker.show(host.getSupportFragmentManager(), "date");
    idle();
    DatePickerDialog dateDialog = (DatePickerDialog) datePicker.getDialog();
    DatePicker picker = dateDialog.getDatePicker();
    System.out.printf("Date picker shows %d-%02d-%02d, from %s to %s%n", picker.getYear(), picker.getMonth() + 1,
        picker.getDayOfMonth(), new Date(picker.getMinDate()), new Date(picker.getMaxDate()));
    // 29 February 2024 exists because 2024 is a leap year, and it lies inside the bounds; the host
    // then prints 2024-02-29.
    picker.updateDate(2024, 1, 29);
    dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    TimePickerFragment timePicker = new TimePickerFragment();
    timePicker.show(host.getSupportFragmentManager(), "time");
    idle();
    // The time picker dialog is read through its saved-state bundle, using the hour, minute and
    // is24hour keys.
    Bundle state = timePicker.getDialog().onSaveInstanceState();
    System.out.printf("Time picker shows %02d:%02d, 24-hour: %b%n", state.getInt("hour"), state.getInt("minute"),
        state.getBoolean("is24hour"));
    ((TimePickerDialog) timePicker.getDialog()).updateTime(18, 30);
    ((AlertDialog) timePicker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();

    // A tap on row 2, "Maybe later", prints that label with message 101.
    QuickReplyBottomSheet single = showSheet(host, DropdownType.SINGLE_SELECT, 101L);
    tapRow(single.getRecyclerView(), 2);
    // Dismissed first so the multi-select sheet is the only sheet shown.
    single.dismiss();
    idle();

    QuickReplyBottomSheet multi = showSheet(host, DropdownType.MULTI_SELECT, 102L);
    // Rows 0 and 3 are "Yes" and "Call me"; the counter then reads "2 selected" and the toggle
    // "Deselect all".
    tapRow(multi.getRecyclerView(), 0);
    tapRow(multi.getRecyclerView(), 3);
    System.out.println("Multi-select counter: " + text(multi, R.id.freshchat_bottomsheet_counter) + ", toggle: "
        + text(multi, R.id.freshchat_bottomsheet_unselect_button));
    // The send reaches the host at once, printing [Yes, Call me] with message 102, so no idle
    // follows.
    multi.requireView().findViewById(R.id.freshchat_bottomsheet_send_button).performClick();
  }
}
