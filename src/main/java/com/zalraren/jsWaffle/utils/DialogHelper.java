/*
 * Each public method builds an AlertDialog, or a date or time picker, on
 * WaffleActivity.mainInstance, shows it and returns at once. The page's JsResult stays open until
 * a listener answers it. builder and show attach the same cancel listener, so leaving with Back
 * calls result.cancel(), while answer, cancel and the inline listeners hold the confirm paths. The
 * prompt variants turn defaultValue into the dialog's starting state and confirm a string back.
 * mainInstance must therefore be set before any method is called.
 */
package com.zalraren.jsWaffle.utils;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.zalraren.jsWaffle.WaffleActivity;

import java.util.Calendar;

/**
 * Native dialogs for the page's alert, confirm and prompt. Each shows on WaffleActivity.mainInstance,
 * answers the page through its result when the user is done (Back cancels) and returns true.
 */
public class DialogHelper {

	public static boolean alert(String title, String message, JsResult result) {
		// With a null value, answer calls the plain confirm() that an alert expects.
		builder(title, message, result).setPositiveButton("OK", answer(result, null)).show();
		return true;
	}

	public static boolean confirm(String title, String message, JsResult result) {
		builder(title, message, result)
			.setPositiveButton("OK", answer(result, null))
			.setNegativeButton("Cancel", cancel(result)).show();
		return true;
	}

	public static boolean inputDialog(String title, String message, String defaultValue, final JsPromptResult result) {
		// A fresh EditText for each call; the OK listener reads it when tapped, not when the
		// dialog is built.
		final EditText edit = new EditText(WaffleActivity.mainInstance);
		edit.setText(defaultValue);
		builder(title, message, result).setView(edit)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirms whatever is typed, the empty string included.
					result.confirm(edit.getText().toString());
				}
			})
			.setNegativeButton("Cancel", cancel(result)).show();
		return true;
	}

	public static boolean dialogYesNo(String title, String message, String defaultValue, JsPromptResult result) {
		// The page receives the string "yes" or "no", not a boolean.
		builder(title, message, result)
			.setPositiveButton("Yes", answer(result, "yes"))
			.setNegativeButton("No", answer(result, "no")).show();
		return true;
	}

	/** Offers the comma-separated items of defaultValue; answers the one tapped. */
	public static boolean selectList(String title, String message, String defaultValue, final JsPromptResult result) {
		// "red,green,blue" gives three items. "a,b," gives two, since split drops trailing empty
		// strings, and an empty defaultValue gives one empty item.
		final String[] items = defaultValue.split(",");
		// The message is left out, so the dialog holds only the title and the list.
		builder(title, null, result).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Tapping an item answers at once; there is no OK button, and Back cancels.
				result.confirm(items[which]);
			}
		}).show();
		return true;
	}

	/** Offers the comma-separated items of defaultValue; answers the checked ones, joined by commas. */
	public static boolean checkboxList(String title, String message, String defaultValue, final JsPromptResult result) {
		final String[] items = defaultValue.split(",");
		// All boxes start unchecked; the listener keeps this array in step and the OK listener
		// reads it.
		final boolean[] checked = new boolean[items.length];
		builder(title, null, result)
			.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			})
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					StringBuilder chosen = new StringBuilder();
					for (int i = 0; i < items.length; i++) {
						if (checked[i]) {
							// A comma goes only between items: with "a,b,c" and b and c checked
							// the answer is "b,c", and with none checked it is "".
							chosen.append(chosen.length() > 0 ? "," : "").append(items[i]);
						}
					}
					result.confirm(chosen.toString());
				}
			})
			.setNegativeButton("Cancel", cancel(result)).show();
		return true;
	}

	/** Starts at defaultValue (yyyy-mm-dd, empty: today); answers yyyy-mm-dd. */
	public static boolean datePickerDialog(String title, String message, String defaultValue, final JsPromptResult result) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH), day = c.get(Calendar.DAY_OF_MONTH);
		// The text month is 1-based and Calendar's is 0-based, so "-03-" becomes 2. A part that is
		// not a number, or fewer than three parts, throws here before any dialog shows.
		if (defaultValue.length() > 0) {
			String[] v = defaultValue.split("-");
			year = Integer.parseInt(v[0]);
			month = Integer.parseInt(v[1]) - 1;
			day = Integer.parseInt(v[2]);
		}
		DatePickerDialog dialog = new DatePickerDialog(WaffleActivity.mainInstance, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Turns the month back to 1-based and zero-pads every field: year 987, month 0,
				// day 5 answer "0987-01-05".
				result.confirm(String.format("%04d-%02d-%02d", year, month + 1, day));
			}
		}, year, month, day);
		// The picker is not built by builder, so show gives it the same title, message and cancel
		// handling.
		show(dialog, title, message, result);
		return true;
	}

	/** Starts at defaultValue (hh:mm, empty: now); answers hh:mm. */
	public static boolean timePickerDialog(String title, String message, String defaultValue, final JsPromptResult result) {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY), minute = c.get(Calendar.MINUTE);
		if (defaultValue.length() > 0) {
			// "9:05" starts the picker at 9 and 5 and later answers "09:05"; the true passed below
			// asks for the 24-hour clock.
			String[] v = defaultValue.split(":");
			hour = Integer.parseInt(v[0]);
			minute = Integer.parseInt(v[1]);
		}
		TimePickerDialog dialog = new TimePickerDialog(WaffleActivity.mainInstance, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hour, int minute) {
				result.confirm(String.format("%02d:%02d", hour, minute));
			}
		}, hour, minute, true);
		show(dialog, title, message, result);
		return true;
	}

	/** A seek bar from 0 to 100 at defaultValue; answers its number. */
	public static boolean seekbarDialog(String title, String message, String defaultValue, final JsPromptResult result) {
		final SeekBar seek = new SeekBar(WaffleActivity.mainInstance);
		seek.setMax(100);
		// An empty or non-numeric defaultValue throws here; the SeekBar keeps the progress within
		// 0 to 100.
		seek.setProgress(Integer.parseInt(defaultValue));
		builder(title, message, result).setView(seek)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm(String.valueOf(seek.getProgress()));
				}
			})
			.setNegativeButton("Cancel", cancel(result)).show();
		return true;
	}

	private static AlertDialog.Builder builder(String title, String message, JsResult result) {
		// Every dialog made here cancels its result when dismissed without an answer, so the
		// page's call returns instead of waiting.
		return new AlertDialog.Builder(WaffleActivity.mainInstance)
			.setTitle(title).setMessage(message).setOnCancelListener(cancelled(result));
	}

	private static void show(AlertDialog dialog, String title, String message, JsResult result) {
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setOnCancelListener(cancelled(result));
		dialog.show();
	}

	/** Confirms the result, with value as the prompt's answer unless it is null. */
	private static DialogInterface.OnClickListener answer(final JsResult result, final String value) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A non-null value may be passed only with a JsPromptResult, as the cast requires.
				if (value == null) {
					result.confirm();
				} else {
					((JsPromptResult) result).confirm(value);
				}
			}
		};
	}

	private static DialogInterface.OnClickListener cancel(final JsResult result) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling makes the page's confirm() return false and its prompt() return null.
				result.cancel();
			}
		};
	}

	private static DialogInterface.OnCancelListener cancelled(final JsResult result) {
		return new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		};
	}
}
