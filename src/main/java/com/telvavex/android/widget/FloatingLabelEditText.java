/*
 * Wraps an AppCompat edit text inside a TextInputLayout, with a separate side label, and exposes
 * the inner field's text, hint, error, focus and input settings through this LinearLayout so
 * callers can treat the composite as one field. Both constructors inflate the layout and look up
 * the three children. The attrs constructor then copies hint, single-line, max length, input type,
 * label and text size from XML. Most setters forward to the inner edit text, and padding and
 * gravity are redirected to it once it exists. Saved state is the field's text alone, kept by this
 * view rather than by its children, and any text change clears the shown error.
 */
package com.telvavex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvavex.R;
import com.telvavex.ui.validation.Validatable;

import java.util.Locale;

public class FloatingLabelEditText extends LinearLayout implements Validatable {
    private TextInputLayout _rootView;
    protected AppCompatEditText _editText;
    protected AppCompatTextView _labelText;

	public FloatingLabelEditText(Context context) {
		super(context);

		inflate(context, R.layout.ui_widget_floatingedittext, this);

        _rootView = (TextInputLayout) findViewById(R.id.ui_widget_textEdit_rootView);
		_editText = (AppCompatEditText) findViewById(R.id.ui_widget_textEdit_editText);
        _labelText = (AppCompatTextView) findViewById(R.id.ui_widget_textEdit_labelText);
		// Calls onFinishInflate itself because a view built in code never passes through the
		// layout inflater. That call sizes the label to the field's text and attaches the
		// error-clearing watcher.
		onFinishInflate();
	}
	
	/**
	 * Does not call onFinishInflate; on the XML path the layout inflater invokes it after this
	 * constructor, so it sees the text size applied below.
	 */
	public FloatingLabelEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.ui_widget_floatingedittext, this);
        _rootView = (TextInputLayout) findViewById(R.id.ui_widget_textEdit_rootView);
		_editText = (AppCompatEditText) findViewById(R.id.ui_widget_textEdit_editText);
        _labelText = (AppCompatTextView)findViewById(R.id.ui_widget_textEdit_labelText);
		
		if(attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ui_widget_editText);

			setHint(array.getString(R.styleable.ui_widget_editText_android_hint));
			// Single line defaults to true when the attribute is absent.
			_editText.setSingleLine(array.getBoolean(R.styleable.ui_widget_editText_android_singleLine, true));
            // A missing maxLength reads as 0, which setMaxLength treats as no limit, leaving the
            // filters untouched.
            setMaxLength(array.getInt(R.styleable.ui_widget_editText_android_maxLength, 0));

            if(array.hasValue(R.styleable.ui_widget_editText_android_inputType)) {
                _editText.setInputType(array.getInt(R.styleable.ui_widget_editText_android_inputType, 0));
            }
			
			if(array.hasValue(R.styleable.ui_widget_editText_label)) {
				_labelText.setText(array.getString(R.styleable.ui_widget_editText_label));
			}
			
			if(array.hasValue(R.styleable.ui_widget_editText_android_textSize)) {
				// Read in pixels and applied with COMPLEX_UNIT_PX so the XML dimension is not
				// scaled a second time.
				final int textSize = array.getDimensionPixelSize(R.styleable.ui_widget_editText_android_textSize, 0);
				_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}

			// Exact comparison, so a phone input type carrying any extra flag bits skips this
			// branch. Phone numbers are forced left-aligned and left-to-right whatever the locale.
			if(_editText.getInputType() == InputType.TYPE_CLASS_PHONE) {
				setGravity(Gravity.LEFT);
                if(Build.VERSION.SDK_INT > 16) {
                    setTextDirection(View.TEXT_DIRECTION_LTR);
                }

                // The locale is captured once at construction. The listener is never removed, so
                // it recomputes padding on every global layout pass.
                ViewTreeObserver vto = _labelText.getViewTreeObserver();
                final Locale locale = getContext().getResources().getConfiguration().locale;

                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reserves room for the label equal to its width plus 15 px. Which side
                        // gets it depends on the language and API level, e.g. a 120 px label gives
                        // 135 px of padding.
                        if ("fa".equals(locale.getLanguage())) {

                            if(Build.VERSION.SDK_INT > 16) {
                                // The guard skips padding while the label's width does not exceed
                                // its own padding, as when it is not yet measured and has width 0.
                                // On API 17+ in this branch, setPadding(135, 0, 0, 0) changes only
                                // the left side, because zeros keep the current values.
                                if (_labelText.getWidth() - _labelText.getPaddingEnd() - _labelText.getPaddingRight() > 0) {
                                    setPadding(_labelText.getWidth() + 15, 0, 0, 0);
                                }
                            }
                            else {
                                if (_labelText.getWidth() - _labelText.getPaddingRight() > 0) {
                                    setPadding(0, 0, _labelText.getWidth() + 15, 0);
                                }
                            }
                        }
                        else {

                            // Mirrors the branch above: right padding on API 17+, left padding
                            // below it.
                            if(Build.VERSION.SDK_INT > 16) {
                                if (_labelText.getWidth() - _labelText.getPaddingEnd() - _labelText.getPaddingLeft() > 0) {
                                    setPadding(0, 0, _labelText.getWidth() + 15, 0);
                                }
                            }
                            else {
                                if (_labelText.getWidth() - _labelText.getPaddingLeft() > 0) {
                                    setPadding(_labelText.getWidth() + 15, 0, 0, 0);
                                }

                            }
                        }
                    }
                });

			}

			// Every read from the TypedArray must happen before it is recycled.
			array.recycle();
		}
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.stateToSave = this.getText();
        return ss;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        // The same listener is set on both the wrapper and the inner field, so it can be invoked
        // for a focus change on either view.
        _editText.setOnFocusChangeListener(l);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this class did not create goes straight to the superclass.
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        _editText.setText(ss.stateToSave);
    }

    @Override
    public void onFinishInflate() {
        // Matches the label size to the field's current pixel size, so on the XML path the label
        // follows any android:textSize applied in the constructor.
        _labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _editText.getTextSize());
        _editText.addTextChangedListener(new Watcher());
    }

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Calls made before _editText is assigned, such as any from the superclass constructor,
		// apply to this layout itself.
		if(_editText == null) {
			super.setPadding(left, top, right, bottom);
			return;
		}

        // A zero means keep the edit text's current padding on that side, so a side cannot be set
        // to exactly 0 here. For example, setPadding(0, 0, 135, 0) changes only the right padding.
        left = left == 0 ? _editText.getPaddingLeft() : left;
        right = right == 0 ? _editText.getPaddingRight() : right;
		
		top = top == 0 ? _editText.getPaddingTop() : top;
		bottom = bottom == 0 ? _editText.getPaddingBottom() : bottom;
		
		_editText.setPadding(left, top, right, bottom);
	}

	@Override
	public void setGravity(int gravity) {
		if(_editText == null) {
			super.setGravity(gravity);
			return;
		}
		
		_editText.setGravity(gravity);
	}
	
	@TargetApi(17)
	@Override
	public void setTextDirection(int direction) {
		_editText.setTextDirection(direction);
	}
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Saves only this view's own state and not its children's. Every instance inflates
		// children with the same ids, so their entries would collide, and the text is saved
		// through SavedState instead.
		super.dispatchFreezeSelfOnly(container);
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	public void setHint(String value) {
		_editText.setHint(value);
        // The hint goes to both the edit text and the TextInputLayout.
        _rootView.setHint(value);
		applyReshape();
	}

    public void setHint(int res) {
        _editText.setHint(res);
        // The edit text resolves the resource first, and its resulting hint is then copied to the
        // TextInputLayout.
        _rootView.setHint(_editText.getHint());
        applyReshape();
    }

    public void setError(String value) {
        _rootView.setError(value);
        // Null hides the error area; any other string, even an empty one, enables it.
        _rootView.setErrorEnabled(value != null);
    }

	public void setLabel(int res) {
		_labelText.setText(res);
	}
	
	public void setLabel(String value) {
		_labelText.setText(value);
	}

    @Override
    public String getValue() {
        return getText();
    }

    @Override
    public boolean focus() {
        return _editText.requestFocus();
    }

    @Override
    public boolean isValidatable() {
        // Hidden or disabled fields are skipped by validation; INVISIBLE and GONE both count as
        // hidden.
        return getVisibility() == VISIBLE && _editText.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return _editText.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The layout's own enabled flag is left unchanged; isEnabled reports the inner field's
        // flag.
        _labelText.setEnabled(enabled);
        _editText.setEnabled(enabled);
    }

	/**
	 * An empty hook that runs after hint and text changes; subclasses may override it.
	 */
	public void applyReshape() { }
	
	public void setString(int res) {
		_editText.setText(res);
		applyReshape();
	}
	
	public void setString(String s) {
		// Does nothing until the inner field is assigned.
		if(_editText != null) {
			_editText.setText(s);
			applyReshape();
		}
	}
	
	public void setMaxLength(int maxLength) {
		// Zero leaves the current filters in place. Any other value replaces all existing filters,
		// including ones set through setFilters, with a single LengthFilter; e.g. 10 caps input at
		// 10 characters.
		if(maxLength != 0) {
			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(maxLength);
			_editText.setFilters(filters);
		} 
	}
	
	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		_editText.setOnEditorActionListener(listener);
	}
	
	public void setText(String text) {
		setString(text);
	}
	
	/**
	 * Only the exact type TEXT with TEXT_VARIATION_PASSWORD stays untrimmed. Other password
	 * variations, or that type with extra flags such as multi-line, are trimmed.
	 */
	public String getText() {
        // Password text is returned as typed; everything else is trimmed
        return _editText.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ? _editText.getText().toString() : _editText.getText().toString().trim();
	}
	
	public void setText(int res) {
		setString(res);
	}
	
	public void setText(SpannableStringBuilder sbb) {
		// Unlike the other text setters, this one does not call applyReshape.
		_editText.setText(sbb);
	}
	
	public void setInputType(int type) {
		_editText.setInputType(type);
	}
	
	public void addTextChangedListener(TextWatcher watcher) {
		_editText.addTextChangedListener(watcher);
	}
	
	public void removeTextChangedListener(TextWatcher watcher) {
		_editText.removeTextChangedListener(watcher);
	}
	
	public int getSelectionStart() {
		return _editText.getSelectionStart();
	}
	
	public int getSelectionEnd() {
		return _editText.getSelectionEnd();
	}
	
	
	public void setSelection(int selection) {
		_editText.setSelection(selection);
	}
	
	public void setTextIsSelectable(boolean selectable) {
		_editText.setTextIsSelectable(selectable);
	}
	
	@Override
	public void setFocusableInTouchMode(boolean focus) {
		super.setFocusableInTouchMode(focus);
		_editText.setFocusableInTouchMode(focus);
	}
	
	@Override
	public void setLongClickable(boolean clickable) {
		super.setLongClickable(clickable);
		_editText.setLongClickable(clickable);
	}

	public void setSingleLine(boolean value) {
		_editText.setSingleLine(value);
	}
	
	public void setFilters(InputFilter[] filters) {
		_editText.setFilters(filters);
	}

	public void setTransformationMethod(TransformationMethod method) {
		_editText.setTransformationMethod(method);
	}
	
	public void setHintString(int hint) {
		setHint(hint);
	}

	public void setHintString(String hint) {
		setHint(hint);
	}
	
	public void setMovementMethod(MovementMethod movement) {
		_editText.setMovementMethod(movement);
	}
	
	public TextPaint getPaint() {
		return _editText.getPaint();
	}
	
	public int getLabelWidth() {
		return _labelText.getWidth();
	}

	public float getTextSize() {
		return _editText.getTextSize();
	}
	
	/**
	 * Clears the error on every text change, including programmatic setText calls and state
	 * restore.
	 */
	private class Watcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable text) { }

		@Override
		public void beforeTextChanged(CharSequence text, int before, int start, int count) { }

		@Override
		public void onTextChanged(CharSequence text, int before, int start, int count) { setError(null); }
	}
	
	/**
	 * The Parcel constructor must read in the same order as writeToParcel writes: superclass state
	 * first, then the text string.
	 */
	private static class SavedState extends BaseSavedState {
        String stateToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }
	
	    private SavedState(Parcel in) {
	        super(in);
	        stateToSave = in.readString();
	    }
	
	    @Override
	    public void writeToParcel(Parcel out, int flags) {
	        super.writeToParcel(out, flags);
	        out.writeString(stateToSave);
	    }
	    
	
	    /**
	     * Parcelable requires this creator to rebuild SavedState from a Parcel.
	     */
	    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
	        @Override
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }
	
	
	        @Override
	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
}
