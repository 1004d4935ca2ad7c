/*
 * Passes when the target is not validatable, or when its value is non-null and at least one
 * character long; both "" and null fail.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.util.AttributeSet;

public class EmptyValueValidator
    extends BaseValidator {

  public EmptyValueValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  @Override
  public boolean validate() {
    return (!super.getValidatable().isValidatable()
      || (super.getValidatable().getValue() != null && super.getValidatable().getValue().length() != 0));
  }
}
