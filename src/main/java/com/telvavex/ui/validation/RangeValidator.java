/*
 * Checks that a minimum field does not exceed a maximum field. Both fields are found by id from
 * the minComparable and maxComparable attributes and cached after the first lookup. Values are
 * compared as strings, first by length and then in dictionary order, which orders plain
 * non-negative digit strings as numbers. getValidatable is redirected to the minimum field, so
 * code using the base accessor sees that field.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class RangeValidator
    extends BaseValidator {

  private int _minComparableId;
  private int _maxComparableId;
  
  /* Do not use directly (Use getMinComparable() instead) */
  private Validatable _minValidatable;

  /* Do not use directly */
  private Validatable _maxValidatable;
  
  public RangeValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    if (typedArray.hasValue(R.styleable.ui_validator_minComparable)) {
      _minComparableId = typedArray.getResourceId(R.styleable.ui_validator_minComparable, 0);
    }

    if (typedArray.hasValue(R.styleable.ui_validator_maxComparable)) {
      _maxComparableId = typedArray.getResourceId(R.styleable.ui_validator_maxComparable, 0);
    }

    typedArray.recycle();
  }


  private Validatable getMinComparable() {
    if (_minValidatable == null) {
      _minValidatable = (Validatable) getRootView().findViewById(_minComparableId);
    }
    return _minValidatable;
  }


  private Validatable getMaxComparable() {
    if (_maxValidatable == null) {
      _maxValidatable = (Validatable) getRootView().findViewById(_maxComparableId);
    }
    return _maxValidatable;
  }
  
  /**
   * Replaces the base lookup: the validatable attribute is ignored and the minimum field is used
   * as the target.
   */
  public Validatable getValidatable() {
    return getMinComparable();
  }

  @Override
  public boolean validate() {
    
    // If either field is not validatable, or either value is null or empty, there is nothing to
    // compare and the check passes.
    if (!getMinComparable().isValidatable() || !getMaxComparable().isValidatable()) {
      return true;
    }
    
    String min = getMinComparable().getValue();
    String max = getMaxComparable().getValue();
    
    if (min == null || min.length() == 0 || max == null || max.length() == 0) {
      return true;
    }
    
    // A longer max wins: min "99" with max "100" passes, while min "100" with max "99" fails.
    // Equal lengths go on to compareTo, so "250" against "300" passes, "300" against "250" fails,
    // and equal strings pass.
    if (max.length() > min.length()) {
      return true;
    } else if (max.length() < min.length()) {
      return false;
    }
    
    if (min.compareTo(max) <= 0) { 
      return true;
    } else {
      return false;
    }
  }
}
