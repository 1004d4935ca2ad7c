/*
 * Checks that the target's value lies between rangeMinValue and rangeMaxValue, inclusive, read
 * according to rangeDataType. All three settings are kept as strings, whether they come from XML
 * or from the setters. Only "int" and "integer", in any letter case, are compared; for other types
 * a non-empty value passes.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class ValueRangeValidator
    extends BaseValidator {
  private String _RangeDataType;
  private String _RangeMinValue;
  private String _RangeMaxValue;


  public ValueRangeValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    setRangeDataType( //
        (typedArray.hasValue(R.styleable.ui_validator_rangeDataType)) //
            ? typedArray.getString(R.styleable.ui_validator_rangeDataType) //
            : null);

    setRangeMinValue( //
        (typedArray.hasValue(R.styleable.ui_validator_rangeMinValue)) //
            ? typedArray.getString(R.styleable.ui_validator_rangeMinValue) //
            : null);

    setRangeMaxValue( //
        (typedArray.hasValue(R.styleable.ui_validator_rangeMaxValue)) //
            ? typedArray.getString(R.styleable.ui_validator_rangeMaxValue) //
            : null);

    typedArray.recycle();
  }


  public String getRangeDataType() {
    return _RangeDataType;
  }


  public void setRangeDataType(String value) {
    this._RangeDataType = value;
  }


  public String getRangeMinValue() {
    return _RangeMinValue;
  }


  public void setRangeMinValue(String value) {
    this._RangeMinValue = value;
  }


  public String getRangeMaxValue() {
    return _RangeMaxValue;
  }


  public void setRangeMaxValue(String value) {
    this._RangeMaxValue = value;
  }

  @Override
  public boolean validate() {
    if (!super.getValidatable().isValidatable()) {
      return true;
    }

    // With no data type the check fails, even when bounds are set.
    if (getRangeDataType() == null) {
      return false;
    }

    // An empty or null value fails here, even though several validators in this package let such
    // values pass.
    if (super.getValidatable().getValue() == null || super.getValidatable().getValue().length() == 0) {
      return false;
    }

    try {
      // toLowerCase lets "Int" or "INTEGER" match. With min 1 and max 10, "5" passes, while "0"
      // and "11" fail.
      if (getRangeDataType().toLowerCase().equals("int") || getRangeDataType().toLowerCase().equals("integer")) {
        int max = Integer.parseInt(getRangeMaxValue());
        int min = Integer.parseInt(getRangeMinValue());
        int val = Integer.parseInt(super.getValidatable().getValue());
        return min <= val && val <= max;
      }
    } catch (Throwable e) {
      // Any parse failure gives false, whether in the value or in a missing or non-numeric bound.
      return false;
    }

    // Data types other than int and integer reach this line and pass with no comparison.
    return true;
  }
}
