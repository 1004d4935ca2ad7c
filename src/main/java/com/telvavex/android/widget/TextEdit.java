/*
 * Wraps an EditText and an overlaid hint view in a FrameLayout inflated from a layout resource,
 * and forwards text, hint, input and validation calls to the inner EditText. A flow direction is
 * fixed at construction, either from a styled attribute or from the device locale. When the locale
 * is exactly "fa" and the flow is right-to-left, applyReshape and onFinishInflate pass both child
 * views to Persianizer. A Watcher shows the hint only while the text is empty, and instance state
 * keeps just the edited string, which is restored through setText.
 */
package com.telvavex.android.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telvavex.R;
import com.telvavex.ui.FlowDirection;
import com.telvavex.ui.persia.Persianizer;
import com.telvavex.ui.validation.Validatable;

import java.util.Locale;

public class TextEdit extends LinearLayout implements Validatable
{
	protected FrameLayout _rootView;
	protected android.widget.TextView _textView;
	protected EditText _editText;
	private FlowDirection _flowDirection;
	/**
	 * Set only by the attribute constructor; when true, the framed background drawable is not
	 * applied.
	 */
	protected boolean _borderless;

	/*
	 * The edited text is saved here and restored through setText(), child views do not save their own state.
	 */

	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		// Only the plain String is kept; spans and selection are not part of this state.
		savedState.stateToSave = _editText.getText().toString();
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// A state not produced by onSaveInstanceState, such as a plain superclass state, is handed
		// to the superclass unchanged.
		if (!(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// Goes through setString, so the restored text is reshaped and the caret is placed at its
		// end.
		setText(savedState.stateToSave);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		// Freezes only this view and not its children. Every TextEdit inflates the same layout and
		// so carries the same child ids, and separately saved child states would overwrite one
		// another in the shared container.
		super.dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		super.dispatchThawSelfOnly(container);
	}

	/**
	 * Holds the superclass state plus the edited string. writeToParcel and the Parcel constructor
	 * must use the same order: superclass state first, then the string.
	 */
	static class SavedState extends BaseSavedState
	{
		String stateToSave;

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			super.writeToParcel(out, flags);
			out.writeString(this.stateToSave);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>()
				{
					public SavedState createFromParcel(Parcel in)
					{
						return new SavedState(in);
					}

					public SavedState[] newArray(int size)
					{
						return new SavedState[size];
					}
				};

		private SavedState(Parcel in)
		{
			super(in);
			this.stateToSave = in.readString();
		}
	}

	public TextEdit(Context context)
	{
		super(context);

		inflate(context, R.layout.ui_widget_textedit, this);

		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		// Locale.equals needs an exact match, so only a plain "fa" locale with no country selects
		// right-to-left; "fa_IR" gives left-to-right.
		this._flowDirection = (currentLocale.equals(new Locale("fa"))) ? FlowDirection.RightToLeft : FlowDirection.LeftToRight;

		_rootView = (FrameLayout) findViewById(R.id.ui_widget_textEdit_rootView);
		// This cast resolves to com.telvavex.android.widget.TextView, not android.widget.TextView;
		// the inflated hint view must be of that type here or the cast throws.
		_textView = (TextView) findViewById(R.id.ui_widget_textEdit_textView);
		_editText = (EditText) findViewById(R.id.ui_widget_textEdit_editText);

		_rootView.setBackgroundResource(R.drawable.telvavex_textedit_bg);

		// The framework calls onFinishInflate only for views built from XML, so this code-only
		// constructor calls it itself to attach the Watcher and style the hint.
		onFinishInflate();
	}

	public TextEdit(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflate(context, R.layout.ui_widget_textedit, this);

		_rootView = (FrameLayout) findViewById(R.id.ui_widget_textEdit_rootView);
		_textView = (android.widget.TextView) findViewById(R.id.ui_widget_textEdit_textView);
		_editText = (EditText) findViewById(R.id.ui_widget_textEdit_editText);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ui_widget_textEdit);

		// The attribute string is parsed as an integer index into FlowDirection.values(), and a
		// non-numeric value makes parseInt throw. The result is right-to-left unless the indexed
		// constant's lower-case name equals that of LeftToRight.
		if (a.hasValue(R.styleable.ui_widget_textEdit_flowDirection))
		{
			String flowDirection = FlowDirection.LeftToRight.toString().toLowerCase();
			String attrFlow = FlowDirection.values()[Integer.parseInt(a.getString(R.styleable.ui_widget_textEdit_flowDirection))].toString()
					.toLowerCase();
			_flowDirection = flowDirection.equals(attrFlow) ? FlowDirection.LeftToRight : FlowDirection.RightToLeft;
		}
		else
		{
			Configuration config = this.getResources().getConfiguration();
			Locale currentLocale = config.locale;
			this._flowDirection = (currentLocale.equals(new Locale("fa"))) ? FlowDirection.RightToLeft : FlowDirection.LeftToRight;
		}

		// _flowDirection is assigned above before this call because setHint runs applyReshape,
		// which reads it.
		setHint(a.getString(R.styleable.ui_widget_textEdit_android_hint));
		_editText.setSingleLine(a.getBoolean(R.styleable.ui_widget_textEdit_android_singleLine, true));

		_borderless = a.getBoolean(R.styleable.ui_widget_textEdit_borderless, false);

		// A missing maxLength attribute yields 0, which setMaxLength treats as no limit.
		setMaxLength(a.getInt(R.styleable.ui_widget_textEdit_android_maxLength, 0));
		// Input type is changed only when the attribute is present, so the layout's own setting is
		// otherwise kept.
		if (a.hasValue(R.styleable.ui_widget_textEdit_android_inputType))
		{
			_editText.setInputType(a.getInt(R.styleable.ui_widget_textEdit_android_inputType, 0));
		}

		a.recycle();

		if (!_borderless)
		{
			_rootView.setBackgroundResource(R.drawable.telvavex_textedit_bg);
		}
	}

	@Override
	public void onFinishInflate()
	{
		// Gives the hint the same pixel size as the typed text it stands in for.
		_textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editText.getTextSize());
		_textView.setTextColor(getResources().getColor(R.color.telvavex_default_widget_hint));

		_editText.addTextChangedListener(new Watcher());

		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		// Same reshaping as applyReshape, plus right gravity on both child views.
		if (currentLocale.equals(new Locale("fa")))
		{
			if (this._flowDirection == FlowDirection.RightToLeft)
			{
				Persianizer.persianize(getContext(), _textView);
				Persianizer.persianize(getContext(), _editText);
				_textView.setGravity(Gravity.RIGHT);
				_editText.setGravity(Gravity.RIGHT);
			}
		}
	}

	public void setHint(String hint)
	{
		_textView.setText(hint);
		this.applyReshape();
	}

	public void setHint(int resourceId)
	{
		_textView.setText(resourceId);
		this.applyReshape();
	}

	@Override
	public String getValue()
	{
		// Leading and trailing whitespace is trimmed; getTextNotTrimed returns the raw string.
		return _editText.getText().toString().trim();
	}

	public String getTextNotTrimed()
	{
		return _editText.getText().toString();
	}

	@Override
	public boolean focus()
	{
		return _editText.requestFocus();
	}

	@Override
	public boolean isValidatable()
	{
		// Hidden (INVISIBLE or GONE) or disabled fields are left out of validation.
		return this.getVisibility() == View.VISIBLE && _editText.isEnabled();
	}

	@Override
	public boolean isEnabled()
	{
		// Reads only the inner EditText; the layout's own enabled flag is neither read nor
		// changed.
		return _editText.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		_editText.setEnabled(enabled);
	}

	/**
	 * Runs Persianizer on both child views only for an exact "fa" locale with right-to-left flow,
	 * and does nothing otherwise; it runs after each hint or text change.
	 */
	public void applyReshape()
	{
		Configuration config = this.getResources().getConfiguration();
		Locale currentLocale = config.locale;
		if (currentLocale.equals(new Locale("fa")))
		{
			if (this._flowDirection == FlowDirection.RightToLeft)
			{
				Persianizer.persianize(getContext(), this._textView);
				Persianizer.persianize(getContext(), this._editText);
			}
		}
	}

	public void setString(String text)
	{
		this._editText.setText(text);
		this.applyReshape();

		// Puts the caret after the last character; a null Editable leaves the selection untouched.
		Editable txt = this._editText.getText();
		if (txt != null)
			this._editText.setSelection(txt.length());
	}

	public void setMaxLength(int maxLength)
	{
		// Replaces every existing filter, including any from setFilters, with one LengthFilter.
		// For example, 10 stops input past ten characters, while 0 leaves the current filters as
		// they are.
		if (maxLength != 0)
		{
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			this._editText.setFilters(FilterArray);
		}
	}

	public void setText(String str)
	{
		this.setString( str );
	}

	public Editable getText()
	{
		return _editText.getText();
	}

	public void setInputType(int type)
	{
		_editText.setInputType(type);
	}

	public void setOnEditorActionListener(android.widget.TextView.OnEditorActionListener listener)
	{
		_editText.setOnEditorActionListener(listener);
	}

	public void setSingleLine(boolean singleLine)
	{
		_editText.setSingleLine(singleLine);
	}

	/**
	 * Replaces all filters, including a length limit from setMaxLength or the maxLength attribute.
	 */
	public void setFilters(InputFilter[] filters)
	{
		_editText.setFilters(filters);
	}

	public void setTransformationMethod(TransformationMethod transformationMethod)
	{
		_editText.setTransformationMethod(transformationMethod);
	}

	private class Watcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// INVISIBLE rather than GONE keeps the hint's space in the FrameLayout. Deleting the
			// last character makes the length 0 and shows the hint again.
			_textView.setVisibility(_editText.getText().length() == 0 ? VISIBLE : INVISIBLE);
		}

	}

}
