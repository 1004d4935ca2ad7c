/*
 * Checks that two fields, named by the comparableA and comparableB attributes, hold equal strings.
 * The constructor reads both ids, and each view is found from the root view on first access and
 * then cached. validate does not use the inherited validatable target.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class EqualityValidator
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


  public EqualityValidator(Context context, AttributeSet attrs) {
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
    // Values are compared only when both fields are validatable; if either is not, the check
    // passes. String.equals is exact, so "abc" and "ABC", or "1" and "01", count as different.
    return (getComparableA().isValidatable() && getComparableB().isValidatable()) //
        ? (getComparableA().getValue().equals(getComparableB().getValue())) //
        : true;
  }
}
