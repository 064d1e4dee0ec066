/*
 * Shows a date picker dialog that opens on today's date and can be bounded by optional minimum and
 * maximum dates passed as strings. newInstance stores only the bounds that are non-empty.
 * onCreateDialog parses each bound with parseDate and applies only the ones that parse. When a
 * date is set, the host activity receives it if it implements DatePickerListener, and
 * PickerUtils.onDatePicked runs in either case. A configuration change dismisses the dialog.
 */
package com.freshchat.consumer.sdk.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.util.LogUtils;
import com.freshchat.consumer.sdk.util.PickerUtils;
import com.freshchat.consumer.sdk.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

  public interface DatePickerListener {
    void onDateSelected(DatePicker view, int year, int month, int day);
  }

  /**
   * Creates a fragment used to pickup date in Calendar
   */
  public static DatePickerFragment newInstance(String minDate, String maxDate) {
    DatePickerFragment datePickerFragment = new DatePickerFragment();
    Bundle args = new Bundle();
    // Empty bounds are left out of the Bundle, so getString returns null for them later and
    // parseDate skips them.
    if (StringUtils.isNotEmpty(minDate)) {
      args.putString("minDate", minDate);
    }
    if (StringUtils.isNotEmpty(maxDate)) {
      args.putString("maxDate", maxDate);
    }
    datePickerFragment.setArguments(args);
    return datePickerFragment;
  }

  /**
   * Expects the US-locale pattern "dd MMM yyyy hh:mm:ss". It returns null for empty text, and also
   * for text that fails to parse after logging the exception, so a malformed bound is ignored
   * rather than stopping the dialog from being built.
   */
  public Date parseDate(String date) {
    if (StringUtils.isEmpty(date)) {
      return null;
    }

    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy hh:mm:ss", Locale.US);
    try {
      return sdf.parse(date);
    } catch (ParseException e) {
      LogUtils.logException(e);
    }
    return null;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The dialog closes on rotation or any other configuration change instead of being rebuilt
    // with its current selection.
    dismiss();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the current date as the default date in the picker
    final Calendar c = Calendar.getInstance();
    int year = c.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, so for March the picker gets 2, and month values later passed
    // to onDateSelected use the same 0–11 range.
    int month = c.get(Calendar.MONTH);
    int day = c.get(Calendar.DAY_OF_MONTH);

    // Create a new instance of DatePickerDialog and return it
    DatePickerDialog datePickerDialog =
            new DatePickerDialog(getContext(), R.style.FreshchatDatePickerDialogTheme, this, year, month, day);

    if (getArguments() != null) {
      Date minDate = parseDate(getArguments().getString("minDate"));
      if(minDate != null) {
        // The picker bounds take epoch milliseconds, so the parsed Date is converted with getTime.
        datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
      }
      Date maxDate = parseDate(getArguments().getString("maxDate"));
      if(maxDate != null) {
        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
      }
    }
    return datePickerDialog;
  }

  /**
   * The month arrives zero-based from the picker and is forwarded unchanged.
   * PickerUtils.onDatePicked is called whether or not the activity is a listener.
   */
  public void onDateSet(DatePicker view, int year, int month, int day) {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof DatePickerListener) {
      ((DatePickerListener) activity).onDateSelected(view, year, month, day);
    }
    PickerUtils.onDatePicked(getContext());
  }
}
