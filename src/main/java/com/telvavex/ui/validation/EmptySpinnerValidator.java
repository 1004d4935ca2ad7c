/*
 * Requires a value in the target field, with a separate case for FloatingLabelSpinner: a spinner
 * with no selected item fails and reports notPopulatedErrorMessage instead of the base message.
 * validate and getErrorMessage run the same spinner check, so the message returned matches the
 * reason the check failed.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;
import com.telvavex.android.widget.FloatingLabelSpinner;

public class EmptySpinnerValidator
    extends BaseValidator {
  /**
   * Set from the notPopulatedErrorMessage attribute; stays null when that attribute is absent.
   */
  private String notPopulatedErrorMessage;


  public EmptySpinnerValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.empty_spinner_validator);

    if (typedArray.hasValue(R.styleable.empty_spinner_validator_notPopulatedErrorMessage)) {
      setNotPopulatedErrorMessage(typedArray.getString(R.styleable.empty_spinner_validator_notPopulatedErrorMessage));
    }

    typedArray.recycle();
  }


  @Override
  public boolean validate() {
    Validatable validatable = super.getValidatable();

    // A field that reports itself as not validatable always passes.
    if (!validatable.isValidatable()) {
      return true;
    }

    if (validatable instanceof FloatingLabelSpinner //
        && ((FloatingLabelSpinner) validatable).getSelectedItem() == null) {
      return false;
    }

    // Reached by every non-spinner target and by spinners that have a selection; a null or empty
    // value fails.
    return (validatable.getValue() != null && validatable.getValue().length() != 0);
  }
  
  public void setNotPopulatedErrorMessage(String value) {
    this.notPopulatedErrorMessage = value;
  }
  
  @Override
  public String getErrorMessage() {
    Validatable validatable = super.getValidatable();

    if (validatable instanceof FloatingLabelSpinner //
       && ((FloatingLabelSpinner) validatable).getSelectedItem() == null) {
      return notPopulatedErrorMessage;
    }

    return super.getErrorMessage();
  }
}
