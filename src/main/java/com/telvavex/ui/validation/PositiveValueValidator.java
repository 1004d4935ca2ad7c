/*
 * Passes when the target's value, with commas removed, parses as a decimal of zero or more:
 * "1,250.5" passes, while "-3" and "abc" fail.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.util.AttributeSet;

import java.math.BigDecimal;

public class PositiveValueValidator
    extends BaseValidator {
  
  public PositiveValueValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  
  /* (non-Javadoc)
   * @see com.telvavex.ui.validation.BaseValidator#validate()
   */
  @Override
  public boolean validate() {
    if (!super.getValidatable().isValidatable()) {
      return true;
    }
        
    try {
      BigDecimal number = new BigDecimal(
          getValidatable().getValue().replaceAll(",", ""));
          
      // compareTo returns 0 for zero itself, so "0" passes.
      return number.compareTo(BigDecimal.ZERO) >= 0;
    } catch (NumberFormatException ex) {
      // Do nothing. Intentionally
    }
    
    // A value that BigDecimal cannot parse reaches this line and fails.
    return false;
  }
}
