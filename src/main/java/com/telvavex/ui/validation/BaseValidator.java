/*
 * Abstract base for validators that are declared as hidden views in a layout and carry
 * configuration only. The constructor reads the error message, the enabled flag and the target
 * view id from the ui_validator styleable. Subclasses implement validate() and reach the checked
 * field through getValidatable(), which finds it by id from the root view.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.telvavex.R;

/**
 * Base class for all validators
 */
public abstract class BaseValidator
    extends View {
  
  private boolean _Enabled  = true;
  private String _errorMessage;
  /**
   * Stays 0 when the validatable attribute is absent.
   */
  private int _validatableId;
  /* Do not use directly (Use getValidatable() instead) */
  private Validatable _validatable;


  public BaseValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    if (typedArray.hasValue(R.styleable.ui_validator_errorMessage)) {
      setErrorMessage(typedArray.getString(R.styleable.ui_validator_errorMessage));
    }

    if (typedArray.hasValue(R.styleable.ui_validator_validatorEnabled)) {
      setEnabled(typedArray.getBoolean(R.styleable.ui_validator_validatorEnabled, true));
    }

    if (typedArray.hasValue(R.styleable.ui_validator_validatable)) {
      _validatableId = typedArray.getResourceId(R.styleable.ui_validator_validatable, 0);
    }

    typedArray.recycle();
    // Runs after every attribute is read, so the validator takes no space and draws nothing at run
    // time.
    setVisibility(GONE);// Hides the control in run-time
  }


  public Validatable getValidatable() {
    // Looked up on first call and then cached; getRootView reaches the whole hierarchy only once
    // this view is attached.
    if (_validatable == null) {
      _validatable = (Validatable) getRootView().findViewById(_validatableId);
    }
    return _validatable;
  }


  public void setValidatable(Validatable value) {
    _validatable = value;
  }


  public String getErrorMessage() {
    return _errorMessage;
  }


  public void setErrorMessage(String value) {
    _errorMessage = value;
  }


  public void setErrorMessage(int value) {
    _errorMessage = getContext().getResources().getString(value);
  }


  public boolean isEnabled() {
    return _Enabled;
  }


  /**
   * Overrides View.setEnabled without calling super, so only this flag changes and the view's own
   * enabled state is left as it was.
   */
  public void setEnabled(boolean value) {
    _Enabled = value;
  }


  public abstract boolean validate();
}
