/*
 * Presents a dropdown choice in the same floating-label style as the text field. A
 * FloatingLabelEditText wrapper shows the hint and error, a Spinner holds the items, and an
 * AppCompatTextView takes focus after later picks. The constructor inflates the layout, locks the
 * wrapper against typing and selection, and installs an internal selection listener. That listener
 * syncs the wrapper's text with the chosen position, then forwards to any listener set through
 * setOnItemSelectedListener. Items come from XML, a string-array resource or a String array, each
 * turned into TitleValue objects, and the saved state is just the selected position.
 */
package com.telvavex.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telvavex.R;
import com.telvavex.ui.gadget.Spinner;
import com.telvavex.ui.validation.Validatable;

import net.gartavex.TitleValue;

public class FloatingLabelSpinner extends LinearLayout implements Validatable {
	/**
	 * Stays true until the first selection callback, which leaves focus alone; setItems(String[])
	 * sets it again, so the next callback after new items also leaves focus alone.
	 */
	private boolean mIsSpinnerFirstCall = true;
	
	protected FloatingLabelEditText _editText;
	protected Spinner _spinner;
    protected AppCompatTextView _labelText;

    /**
     * The caller's listener. The internal spinner listener forwards to it after doing its own
     * work, so callers never replace that internal listener.
     */
    private AdapterView.OnItemSelectedListener selectedListener;

	public FloatingLabelSpinner(Context context) {
		this(context, null);
	}
	
	public FloatingLabelSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.ui_widget_floatingspinner, this);

		_editText = (FloatingLabelEditText)findViewById(R.id.ui_widget_floating_spinner_wrapper);
		_spinner = (Spinner)findViewById(R.id.ui_widget_floating_spinner_spinner);
        _labelText = (AppCompatTextView)findViewById(R.id.ui_widget_textEdit_labelText);


        // The wrapper is display-only: it cannot be focused by touch, long-pressed or selected.
        _editText.setFocusableInTouchMode(false);
        _editText.setLongClickable(false);
        _editText.setTextIsSelectable(false);

        // Makes the label a focus target so that selections can move focus onto it.
        _labelText.setFocusable(true);
        _labelText.setFocusableInTouchMode(true);

		_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	            // Position 0 counts as no choice and gives the wrapper empty text. Any other
	            // position gives it a single space, which is non-empty text with nothing visible.
	            // Each setText also clears the wrapper's error through its watcher.
	            if(position == 0) {
            		_editText.setText("");
            	} else {
            		_editText.setText(" ");
            	}
	            
	            if(!mIsSpinnerFirstCall) {
	            	_labelText.requestFocus();
	            }
	            
	            mIsSpinnerFirstCall = false;

                if(selectedListener != null) selectedListener.onItemSelected(parent, view, position, id);
	        }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, focus always moves to the label; onItemSelected instead
                // skips this on its first call.
                _labelText.requestFocus();

                if(selectedListener != null) selectedListener.onNothingSelected(parent);
            }
	    });
		
		if(attrs != null) {
			// Reuses the choiceGroup styleable: android:hint goes to the wrapper, and an items
			// text array fills the spinner.
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ui_gadget_choiceGroup);

			setHint(array.getString(R.styleable.ui_gadget_choiceGroup_android_hint));
			
			CharSequence[] items = array.getTextArray(R.styleable.ui_gadget_choiceGroup_items);
			if(items != null) {
				_spinner.setItems(TitleValue.transform(items));
			}
			
			array.recycle();
		}
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the position is saved, not the items, so a restore selects by index among whatever
        // items are present then.
        ss.selectedIndexToSave = _spinner.getSelectedItemPosition();
        return ss;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        _spinner.setOnFocusChangeListener(l);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());

        _spinner.setSelection(ss.selectedIndexToSave);
    }
	
	@Override
	public void setGravity(int gravity) {
		// Before _spinner is assigned, as during any superclass constructor call, gravity applies
		// to this layout.
		if(_spinner == null) {
			super.setGravity(gravity);
			return;
		}
		
		_spinner.setGravity(gravity);
	}
	
	@TargetApi(17)
	@Override
	public void setTextDirection(int direction) {
		_spinner.setTextDirection(direction);
	}
	
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Child ids repeat in every instance, so children do not save their own state; the
		// position travels through SavedState instead.
		super.dispatchFreezeSelfOnly(container);
	}
	
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}

	public void setHint(String value) {
		_editText.setHint(value);
		applyReshape();
	}

    public void setError(String value) {
        // Errors show on the wrapper and are cleared whenever its text changes, which every
        // selection causes.
        _editText.setError(value);
    }

    @Override
    public String getValue() {
        // Requires a selected item of type TitleValue; with nothing selected, getSelectedItem is
        // null and this line throws a NullPointerException.
        TitleValue option = (TitleValue)getSelectedItem();
        return option.getValue();
    }

    @Override
    public boolean focus() {
        return _spinner.requestFocus();
    }

    @Override
    public boolean isValidatable() {
        return getVisibility() == VISIBLE && _spinner.isEnabled();
    }

    @Override
    public boolean isEnabled() {
        return _spinner.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the spinner is toggled; the wrapper and the label keep their enabled state.
        _spinner.setEnabled(enabled);
    }

	public void applyReshape() { }
	
	public int getSelectedItemPosition() {
		return _spinner.getSelectedItemPosition();
	}
	
	public long getSelectedItemId() {
		return _spinner.getSelectedItemId();
	}
	
	public Object getSelectedItem() {
		return _spinner.getSelectedItem();
	}
	
	public void setSelection(int position) {
		_spinner.setSelection(position);
	}
	
	public void setSelection(int position, boolean animate) {
		_spinner.setSelection(position, animate);
	}

	public void setItems(int items) {
		// -1 means no resource and leaves the items unchanged. Unlike setItems(String[]), this
		// does not reset the first-call flag, so the next selection callback can move focus.
		if(items != -1) {
			CharSequence[] values = getResources().getTextArray(items);
			_spinner.setItems(TitleValue.transform(values));
		} 
	}
	
	public void setItems(String[] items) {
		// Null leaves the current items unchanged.
		if(items != null) {
			mIsSpinnerFirstCall = true;
			_spinner.setItems(TitleValue.transform(items));
		}		
	}

	public int getCount() {
		return _spinner.getCount();
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		// The touch listener goes only to the spinner, never to this layout.
		_spinner.setOnTouchListener(listener);
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
		selectedListener = onItemSelectedListener;
	}

    /**
     * The Parcel order is superclass state first, then the position int, and the Parcel
     * constructor must read it in that same order.
     */
    private static class SavedState extends BaseSavedState {
        int selectedIndexToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedIndexToSave = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedIndexToSave);
        }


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
