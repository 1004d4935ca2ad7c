/*
 * Builds a date picker from three NumberPickers (year, month, day) whose ranges and day lengths
 * follow the Jalali or Gregorian calendar; DEFAULT picks Gregorian for left-to-right flow and
 * Jalali otherwise. A spin or typed change in any picker caps the day at the month's length and
 * rewrites the host dialog's title with the formatted date. show() builds a MaterialDialog,
 * attaches the chooser through setDialog before showing it, and routes the buttons to go or
 * cancel. Those close the dialog, then call the caller's handlers. CustomDateTime wraps a
 * java.util.Calendar, either Gregorian or JalaliCalendar, to supply today's values and to format
 * dates.
 */
package com.telvavex.ui.gadget.choosers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kishware.date.JalaliCalendar;
import com.telvavex.R;
import com.telvavex.ui.BaseActivity;
import com.telvavex.ui.FlowDirection;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DateChooser extends FrameLayout {
	private static final Logger logger = LoggerFactory.getLogger(DateChooser.class);

	private FlowDirection _flowDirection;
	/**
	 * Null until setDialog and again after go or cancel; onChange reads it without a check, so
	 * only the text watchers guard against null.
	 */
	private Dialog _dialog;
	private NumberPicker _updownY;
	private NumberPicker _updownM;
	private NumberPicker _updownD;
	private View.OnClickListener _positiveClickHandler;
	private View.OnClickListener _negativeClickHandler;
	/**
	 * When true the day picker is hidden and the formatted title omits the day, though the picker
	 * still holds a value.
	 */
	private boolean _hideDayClue;
	private Calendar preferredCalendar;
	public DateChooser(Context context,FlowDirection flowDirection,Calendar preferredCalendar,boolean hideDayClue) {
		super(context);
		// The layout must be inflated before the pickers can be found below.
		inflate(context,R.layout.ui_gadget_chooser_date,this);
		_flowDirection = flowDirection;
		_hideDayClue = hideDayClue;
		_updownD = (NumberPicker)findViewById(R.id.dateChooser_updownD);
		_updownM = (NumberPicker)findViewById(R.id.dateChooser_updownM);
		_updownY = (NumberPicker)findViewById(R.id.dateChooser_updownY);
		_updownD.setVisibility(_hideDayClue?View.GONE:View.VISIBLE);
		this.preferredCalendar = preferredCalendar;
		// Each branch gives a hundred-year window; day max starts at 31 and is narrowed by
		// getMaxValueOfDay once the month changes.
		if (this.preferredCalendar==Calendar.JALALI) {
			_updownY.setMaxValue(1454);
			_updownY.setMinValue(1354);
			_updownM.setMaxValue(12);
			_updownM.setMinValue(1);
			_updownD.setMaxValue(31);
			_updownD.setMinValue(1);
		} else if (this.preferredCalendar==Calendar.GREGORIAN) {
			_updownY.setMaxValue(2076);
			_updownY.setMinValue(1976);
			_updownM.setMaxValue(12);
			_updownM.setMinValue(1);
			_updownD.setMaxValue(31);
			_updownD.setMinValue(1);
		} else {
			// DEFAULT resolves by flow direction; getMaxValueOfDay and CustomDateTime use the same
			// rule, so all three must agree.
			if (_flowDirection==FlowDirection.LeftToRight) {
				_updownY.setMaxValue(2076);
				_updownY.setMinValue(1976);
				_updownM.setMaxValue(12);
				_updownM.setMinValue(1);
				_updownD.setMaxValue(31);
				_updownD.setMinValue(1);
			} else {
				_updownY.setMaxValue(1454);
				_updownY.setMinValue(1354);
				_updownM.setMaxValue(12);
				_updownM.setMinValue(1);
				_updownD.setMaxValue(31);
				_updownD.setMinValue(1);
			}
		}

		_updownD.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,int oldVal,int newVal) {
				onChange();
			}
		});
		// Typed text in the picker's own field is pushed into the picker, since NumberPicker alone
		// may not commit it until focus leaves.
		findInput(_updownD).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text is skipped and values below the minimum are ignored; parseInt throws
				// on any text that is not an integer.
				if (s.toString().length()!=0) {
					Integer value = Integer.parseInt(s.toString());
					if (value >= _updownD.getMinValue()) {
						_updownD.setValue(value);
					}
				}
				// The dialog is null during construction and after closing, so typing then leaves
				// the title alone.
				if (_dialog!=null) {
					onChange();
				}
			}
		});
		// A new month can shorten the month, so the day max is recomputed and the day clamped;
		// e.g. Jalali day 31 moving to month 7 gets max 30 and becomes day 30.
		_updownM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,int oldVal,int newVal) {
				_updownD.setMaxValue(getMaxValueOfDay(picker.getValue()));
				if (_updownD.getValue()>_updownD.getMaxValue()) {
					_updownD.setValue(_updownD.getMaxValue());
				}
				onChange();
			}
		});
		findInput(_updownM).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()!=0) {
					Integer value = Integer.parseInt(s.toString());
					if (value >= _updownM.getMinValue()) {
						_updownM.setValue(value);
						// Unlike the spin listener, typed months only narrow the day range here
						// and do not clamp the day.
						_updownD.setMaxValue(getMaxValueOfDay(_updownM.getValue()));
					}
				}
				if (_dialog!=null) {
					onChange();
				}
			}
		});
		// The year decides leap status, which changes the length of Jalali month 12 and Gregorian
		// February, so the day max is recomputed.
		_updownY.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,int oldVal,int newVal) {
				_updownD.setMaxValue(getMaxValueOfDay(_updownM.getValue()));
				if (_updownD.getValue()>_updownD.getMaxValue()) {
					_updownY.setValue(_updownD.getMaxValue());
				}
				onChange();
			}
		});
		findInput(_updownY).addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length()!=0) {
					Integer value = Integer.parseInt(s.toString());
					if (value >= _updownY.getMinValue()) {
						_updownY.setValue(value);
					}
				}
				if (_dialog!=null) {
					onChange();
				}
			}
		});
		// Starts at today's date in the chosen calendar; CustomDateTime.getMonth is already
		// 1-based to match the month picker.
		CustomDateTime customDateTime = new CustomDateTime(_flowDirection,preferredCalendar);
		_updownY.setValue(customDateTime.getYear());
		_updownM.setValue(customDateTime.getMonth());
		_updownD.setValue(customDateTime.getDay());
	}

	/**
	 * Scans np's children in order and returns the first EditText that is a direct child, or null
	 * if none is.
	 */
	private EditText findInput(final ViewGroup np) {
		int count = np.getChildCount();
		for (int i = 0; i<count; i++) {
			final View child = np.getChildAt(i);
			if (child instanceof ViewGroup) {
				findInput((ViewGroup)child);
			} else if (child instanceof EditText) {
				return (EditText)child;
			}
		}
		return null;
	}

	/**
	 * The chooser itself is passed to the handler as the clicked View, so the handler can read
	 * getYear, getMonth and getDay.
	 */
	private void go() {
		logger.debug("Dialog ok button clicked");
		_dialog.dismiss();
		_dialog = null;
		if (_positiveClickHandler!=null) {
			_positiveClickHandler.onClick(this);
		}
	}

	private void cancel() {
		logger.debug("Dialog cancel button clicked");
		_dialog.cancel();
		_dialog = null;
		if (_negativeClickHandler!=null) {
			_negativeClickHandler.onClick(this);
		}
	}

	/**
	 * Requires a non-null dialog; the title always shows the pickers' current selection.
	 */
	private void onChange() {
		_dialog.setTitle(asString());
	}

	public int getYear() {
		return _updownY.getValue();
	}

	public void setYear(int value) {
		_updownY.setValue(value);
		onChange();
	}

	public int getMonth() {
		return _updownM.getValue();
	}

	/**
	 * The day range is refreshed for the new month, but a day above the new maximum is not clamped
	 * here.
	 */
	public void setMonth(int value) {
		_updownM.setValue(value);
		_updownD.setMaxValue(getMaxValueOfDay(value));
		onChange();
	}

	public int getDay() {
		return _updownD.getValue();
	}

	public void setDay(int value) {
		_updownD.setValue(value);
		onChange();
	}

	/**
	 * The first title comes from today's date, not from the pickers; both read the current time in
	 * the same calendar, so they match right after construction.
	 */
	public void setDialog(Dialog dialog) {
		_dialog = dialog;
		CustomDateTime customDateTime = new CustomDateTime(_flowDirection,preferredCalendar);
		_dialog.setTitle(customDateTime.asString(this,_hideDayClue,false));
	}

	public void setPositiveClickHandler(View.OnClickListener handler) {
		_positiveClickHandler = handler;
	}

	public void setNegativeClickHandler(View.OnClickListener handler) {
		_negativeClickHandler = handler;
	}

	/**
	 * Jalali months 1 to 6 have 31 days and 7 to 11 have 30; month 12 is tested by setting day 30
	 * of zero-based month 11 and reading it back, giving 30 if it holds and 29 otherwise.
	 * Gregorian lengths come from getActualMaximum, e.g. year 2024 month 2 gives 29. Every branch
	 * assigns, so the initial 30 is never returned as is.
	 */
	private int getMaxValueOfDay(int month) {
		int maxValueOfDay = 30;
		if (preferredCalendar==Calendar.JALALI) {
			if ((1<=month && month<=6)) {
				maxValueOfDay = 31;
			} else if ((7<=month && month<=11)) {
				maxValueOfDay = 30;
			} else {
				// the last month has 30 days only in a leap year
				JalaliCalendar jCal = new JalaliCalendar();
				jCal.set(_updownY.getValue(),11,30);
				if (jCal.get(java.util.Calendar.DAY_OF_MONTH)==30) {
					maxValueOfDay = 30;
				} else {
					maxValueOfDay = 29;
				}
			}
		} else if (preferredCalendar==Calendar.GREGORIAN) {
			java.util.Calendar mycal = java.util.Calendar.getInstance();
			// java.util.Calendar months are zero-based, and day 1 keeps the date inside the target
			// month before its length is read.
			mycal.set(_updownY.getValue(),month-1,1);
			maxValueOfDay = mycal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		} else {
			if (_flowDirection==FlowDirection.LeftToRight) {
				java.util.Calendar mycal = java.util.Calendar.getInstance();
				mycal.set(_updownY.getValue(),month-1,1);
				maxValueOfDay = mycal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			} else {
				if ((1<=month && month<=6)) {
					maxValueOfDay = 31;
				} else if ((7<=month && month<=11)) {
					maxValueOfDay = 30;
				} else {
					JalaliCalendar jCal = new JalaliCalendar();
					jCal.set(_updownY.getValue(),11,30);
					if (jCal.get(java.util.Calendar.DAY_OF_MONTH)==30) {
						maxValueOfDay = 30;
					} else {
						maxValueOfDay = 29;
					}
				}
			}
		}
		return maxValueOfDay;
	}

	/**
	 * The month is turned back to zero-based for the calendar's set call.
	 */
	public String asString() {
		CustomDateTime customDateTime = new CustomDateTime(_flowDirection,preferredCalendar,_updownY.getValue(),_updownM.getValue()-1,_updownD.getValue());
		return customDateTime.asString(this,_hideDayClue,false);
	}

	/**
	 * Both title and content use the app font; autoDismiss is off because go and cancel close the
	 * dialog themselves. setDialog runs before show so the title is set and onChange has a dialog.
	 * The returned chooser lets the caller set handlers and read the chosen date.
	 */
	public static DateChooser show(final BaseActivity baseActivity,final Calendar preferredCalendar,boolean hideDayClue) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(baseActivity)
				.positiveText(R.string.dateChooser_positiveButton_text)
				.negativeText(R.string.dateChooser_negativeButton_text)
				.title("")
				.titleGravity(GravityEnum.START)
				.buttonsGravity(GravityEnum.START)
				.typeface(Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(),baseActivity.getBaseContext().getString(R.string.fontName)),
						Typeface.createFromAsset(baseActivity.getBaseContext().getAssets(),baseActivity.getBaseContext().getString(R.string.fontName)));
		final DateChooser dateChooser = new DateChooser(baseActivity,baseActivity.getFlowDirection(),preferredCalendar,hideDayClue);
		builder.customView(dateChooser,true)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dateChooser.go();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dateChooser.cancel();
					}
				})
				.autoDismiss(false);
		MaterialDialog dialog = builder.build();
		dateChooser.setDialog(dialog);
		dialog.show();
		return dateChooser;
	}

	public static class CustomDateTime {
		private Calendar preferredCalendar;
		private java.util.Calendar _calendar;
		private FlowDirection _flowDirection;

		public CustomDateTime(FlowDirection flowDirection,Calendar preferredCalendar) {
			this._flowDirection = flowDirection;
			this.preferredCalendar = preferredCalendar;
			if (this.preferredCalendar==Calendar.JALALI) {
				_calendar = new JalaliCalendar();
			} else if (this.preferredCalendar==Calendar.GREGORIAN) {
				_calendar = java.util.Calendar.getInstance();
			} else {
				_calendar = _flowDirection==FlowDirection.LeftToRight?java.util.Calendar.getInstance():new JalaliCalendar();
			}
		}

		/**
		 * m is zero-based, as java.util.Calendar.set expects; d is the day of month.
		 */
		public CustomDateTime(FlowDirection flowDirection,Calendar preferredCalendar,int y,int m,int d) {
			this(flowDirection,preferredCalendar);
			_calendar.set(y,m,d);
		}

		/**
		 * preferredCalendar stays null here, so asString takes its name-array branch for
		 * right-to-left and its SimpleDateFormat branch for left-to-right.
		 */
		public CustomDateTime(FlowDirection flowDirection,Date date) {
			_flowDirection = flowDirection;
			// JalaliCalendar is built straight from the date, while the Gregorian instance starts
			// at now and needs setTime.
			_calendar = _flowDirection==FlowDirection.LeftToRight?java.util.Calendar.getInstance():new JalaliCalendar(date);
			if (_flowDirection==FlowDirection.LeftToRight) {
				_calendar.setTime(date);
			}
		}

		/**
		 * Right-to-left with GREGORIAN and left-to-right with anything but JALALI use
		 * SimpleDateFormat, e.g. "March,05 2024". The other two cases build day, month name and
		 * year from a resource array indexed by the zero-based MONTH, e.g. day 5 of index 0
		 * becomes "5 " plus the first name plus " " and the year. hideYearClue affects only the
		 * array branches and leaves the trailing space.
		 */
		public String asString(View view,boolean hideDayClue,boolean hideYearClue) {
			if (_flowDirection==FlowDirection.RightToLeft) {
				if (preferredCalendar==Calendar.GREGORIAN) {
					SimpleDateFormat df;
					if (!hideDayClue) {
						df = new SimpleDateFormat("MMMM,dd yyyy");
					} else {
						df = new SimpleDateFormat("MMMM yyyy");
					}
					return df.format(_calendar.getTime());
				} else {
					String[] monthsName = view.getResources().getStringArray(R.array.monthName);
					String format = (hideDayClue?"":(String.valueOf(_calendar.get(java.util.Calendar.DAY_OF_MONTH))+" "))+
							monthsName[_calendar.get(java.util.Calendar.MONTH)]+" "+
							(hideYearClue?"":String.valueOf(_calendar.get(java.util.Calendar.YEAR)));
					return format;
				}
			} else {
				if (preferredCalendar==Calendar.JALALI) {
					String[] monthsName = view.getResources().getStringArray(R.array.month_name_jalali);
					String format = (hideDayClue?"":(String.valueOf(_calendar.get(java.util.Calendar.DAY_OF_MONTH))+" "))+
							monthsName[_calendar.get(java.util.Calendar.MONTH)]+" "+
							(hideYearClue?"":String.valueOf(_calendar.get(java.util.Calendar.YEAR)));
					return format;
				} else {
					SimpleDateFormat df;
					if (!hideDayClue) {
						df = new SimpleDateFormat("MMMM,dd yyyy");
					} else {
						df = new SimpleDateFormat("MMMM yyyy");
					}
					return df.format(_calendar.getTime());
				}
			}
		}

		/**
		 * Returns the wrapped instance itself, so changes made through it change this object.
		 */
		public java.util.Calendar getCalendar() {
			return _calendar;
		}

		public int getYear() {
			return _calendar.get(java.util.Calendar.YEAR);
		}

		/**
		 * Adds one so the 0 to 11 calendar month fits the picker's 1 to 12 range.
		 */
		public int getMonth() {
			return _calendar.get(java.util.Calendar.MONTH)+1;
		}

		public int getDay() {
			return _calendar.get(java.util.Calendar.DAY_OF_MONTH);
		}
	}
}
