/*
 * Shows DatePickerFragment and TimePickerFragment from a host activity under Robolectric and
 * presses each dialog's positive button, with show and pick idling the main looper so the dialog
 * exists and its result is delivered. The tests check which date bounds are applied, that a pick
 * with no arguments lands on today and now, that the host's listener receives it, that the soft
 * keyboard is closed afterwards, and that a host without listeners can still pick.
 */
package com.freshchat.consumer.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PickerFragmentsTest {

  /**
   * Records the last pick as arrays; each stays null until its picker delivers.
   */
  public static class Host extends FragmentActivity implements DatePickerFragment.DatePickerListener,
      TimePickerFragment.TimePickerListener {
    int[] date;
    int[] time;

    @Override
    public void onDateSelected(DatePicker view, int year, int month, int day) {
      date = new int[] {year, month, day};
    }

    @Override
    public void onTimeSelected(TimePicker view, int hour, int minute) {
      time = new int[] {hour, minute};
    }
  }

  /**
   * Idling lets the show transaction run, so getDialog returns the created dialog.
   */
  private static AlertDialog show(FragmentActivity host, DialogFragment picker) {
    picker.show(host.getSupportFragmentManager(), "picker");
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) picker.getDialog();
  }

  private static void pick(AlertDialog dialog) {
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void datePickerTakesParsedBoundsOnlyAndClosesOnConfigurationChange() throws Exception {
    FragmentActivity host = Robolectric.setupActivity(Host.class);
    // "Foo" is no month, so only the minimum parses and the maximum stays at the picker's default.
    DatePickerFragment fragment = DatePickerFragment.newInstance("05 Mar 2020 10:30:00", "31 Foo 2030 10:00:00");
    DatePicker picker = ((DatePickerDialog) show(host, fragment)).getDatePicker();

    // The same pattern and locale as the bounds, so the minimum must match the parsed instant to
    // the millisecond.
    long min = new SimpleDateFormat("dd MMM yyyy hh:mm:ss", Locale.US).parse("05 Mar 2020 10:30:00").getTime();
    assertEquals(min, picker.getMinDate());
    // Unbounded: the same day as a fresh DatePicker's default maximum.
    long day = 24 * 60 * 60 * 1000L;
    // Compared by whole day (millis / 86,400,000) so differences within the default maximum's day
    // do not fail the check.
    assertEquals(new DatePicker(host).getMaxDate() / day, picker.getMaxDate() / day);

    // A configuration change must close the picker, leaving no fragment under its tag.
    fragment.onConfigurationChanged(new Configuration());
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(host.getSupportFragmentManager().findFragmentByTag("picker"));
  }

  @Test
  public void picksOnTodayAndNowReachListeningHostAndCloseTheKeyboard() {
    Host host = Robolectric.setupActivity(Host.class);
    InputMethodManager imm = host.getSystemService(InputMethodManager.class);
    // The keyboard is opened first so the later assertion shows the pick closed it.
    imm.showSoftInput(host.getWindow().getDecorView(), 0);
    Calendar before = Calendar.getInstance();

    pick(show(host, DatePickerFragment.newInstance(null, null)));
    // Calendar.MONTH is zero-based like the listener's month, so the values compare directly.
    assertArrayEquals(new int[] {before.get(Calendar.YEAR), before.get(Calendar.MONTH),
        before.get(Calendar.DAY_OF_MONTH)}, host.date);
    assertFalse(shadowOf(imm).isSoftInputVisible());

    // Reopened because the date pick closed it.
    imm.showSoftInput(host.getWindow().getDecorView(), 0);
    pick(show(host, new TimePickerFragment()));
    Calendar after = Calendar.getInstance();
    // Minutes of the day; accepting the value from before or after the dialog covers a minute
    // rolling over mid-test, e.g. 10:59 then 11:00.
    int picked = host.time[0] * 60 + host.time[1];
    assertTrue(picked == before.get(Calendar.HOUR_OF_DAY) * 60 + before.get(Calendar.MINUTE)
        || picked == after.get(Calendar.HOUR_OF_DAY) * 60 + after.get(Calendar.MINUTE));
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }

  @Test
  public void hostWithoutListenersPicksWithoutError() {
    // A plain FragmentActivity implements neither listener; the pick must not throw and the picker
    // must still be removed.
    FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
    pick(show(host, DatePickerFragment.newInstance(null, null)));
    pick(show(host, new TimePickerFragment()));
    assertNull(host.getSupportFragmentManager().findFragmentByTag("picker"));
  }
}
