/*
 * Shows a 24-hour time picker that opens at the current hour and minute. When a time is set, the
 * host activity receives it if it implements TimePickerListener, and PickerUtils.onTimePicked runs
 * in either case. A configuration change hides the keyboard and dismisses the dialog.
 */
package com.freshchat.consumer.sdk.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.freshchat.consumer.sdk.R;
import com.freshchat.consumer.sdk.util.PickerUtils;
import com.freshchat.consumer.sdk.views.ViewUtils;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  public interface TimePickerListener {
    void onTimeSelected(TimePicker view, int hour, int minute);
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ViewUtils.hideKeyboard(getContext(), getView());
    dismiss();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the current time as the default values for the picker
    final Calendar c = Calendar.getInstance();
    // HOUR_OF_DAY is 0–23, which matches the 24-hour flag passed to the dialog, so 3 PM opens as
    // 15.
    int hour = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);

    // Create a new instance of TimePickerDialog and return it
    return new TimePickerDialog(getActivity(), R.style.FreshchatTimePickerDialogTheme, this, hour, minute,
        true);
  }

  /**
   * Hour and minute are forwarded in 24-hour form, and PickerUtils.onTimePicked is called even
   * when the activity is not a listener.
   */
  public void onTimeSet(TimePicker view, int hour, int minute) {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof TimePickerListener) {
      ((TimePickerListener) activity).onTimeSelected(view, hour, minute);
    }
    PickerUtils.onTimePicked(getContext());
  }
}
