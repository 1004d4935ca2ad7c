/*
 * The inverse of the equality check: passes when the two fields named by comparableA and
 * comparableB hold different strings. Both ids come from the constructor, and each view is found
 * from the root view on first access and then cached. The inherited validatable target is not
 * consulted.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class InequalityValidator
    extends BaseValidator {
  /**
   * Each id stays 0 when its attribute is absent.
   */
  private int _aComparableId;
  private int _bComparableId;

  /* Do not use directly (Use getComparableA() instead) */
  private Validatable _aValidatable;

  /* Do not use directly */
  private Validatable _bValidatable;


  public InequalityValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    if (typedArray.hasValue(R.styleable.ui_validator_comparableA)) {
      _aComparableId = typedArray.getResourceId(R.styleable.ui_validator_comparableA, 0);
    }

    if (typedArray.hasValue(R.styleable.ui_validator_comparableB)) {
      _bComparableId = typedArray.getResourceId(R.styleable.ui_validator_comparableB, 0);
    }

    typedArray.recycle();
  }


  public Validatable getComparableA() {
    if (_aValidatable == null) {
      _aValidatable = (Validatable) getRootView().findViewById(_aComparableId);
    }
    return _aValidatable;
  }


  public Validatable getComparableB() {
    if (_bValidatable == null) {
      _bValidatable = (Validatable) getRootView().findViewById(_bComparableId);
    }
    return _bValidatable;
  }


  @Override
  public boolean validate() {
    // If either field is not validatable, the result is true and no value is read. Otherwise "a"
    // against "a" fails and "a" against "b" passes, using exact String.equals.
    return (!getComparableA().isValidatable() //
              || !getComparableB().isValidatable()) //
            || !getComparableA().getValue().equals(getComparableB().getValue());
  }
}
