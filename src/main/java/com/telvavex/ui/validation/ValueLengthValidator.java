/*
 * Enforces optional lower and upper bounds on the character length of the target's value. Each
 * bound comes from minLength or maxLength, given either as a literal integer or as a reference to
 * an integer resource. A bound of -1 means that side is not checked.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

public class ValueLengthValidator
    extends BaseValidator {

  /**
   * Both bounds default to -1, which turns that side of the check off.
   */
  private int _minLength = -1;
  private int _maxLength = -1;

  
  public ValueLengthValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    if (typedArray.hasValue(R.styleable.ui_validator_minLength)) {
      // getResourceId returns 0 when the attribute holds a literal rather than a reference, so 0
      // selects getInt and any other id is read as an integer resource.
      int attributeId = typedArray.getResourceId(R.styleable.ui_validator_minLength, 0);
      setMinLength((attributeId == 0) //
                      ? typedArray.getInt(R.styleable.ui_validator_minLength, -1) //
                      : getResources().getInteger(attributeId));
    }

    if (typedArray.hasValue(R.styleable.ui_validator_maxLength)) {
      int attributeId = typedArray.getResourceId(R.styleable.ui_validator_maxLength, 0);
      setMaxLength((attributeId == 0) //
            ? typedArray.getInt(R.styleable.ui_validator_maxLength, -1) //
            : getResources().getInteger(attributeId));
    }

    typedArray.recycle();
  }


  public int getMinLength() {
    return _minLength;
  }


  public void setMinLength(int value) {
    this._minLength = value;
  }


  public int getMaxLength() {
    return _maxLength;
  }


  public void setMaxLength(int value) {
    this._maxLength = value;
  }

  @Override
  public boolean validate() {
    boolean result = true;
    
    if (!super.getValidatable().isValidatable()) {
      return result;
    }
    
    if (getMinLength() != -1) {
      // Both bounds are inclusive: with min 3 and max 5, "ab" fails, "abc" and "abcde" pass, and
      // "abcdef" fails.
      result = result && (getMinLength() <= getValidatable().getValue().length());
    }

    if (getMaxLength() != -1) {
      result = result && (getValidatable().getValue().length() <= getMaxLength());
    }
    
    return result;
  }
}
