/*
 * Passes when the target's whole value matches one regular expression. An empty or null value is
 * decided by the canBeNull flag alone, and when no pattern is set, any non-empty value passes.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

/**
 * Regular Expression validator<br />
 */
public class RegExValidator
    extends BaseValidator {
  private String _pattern;
  /**
   * Defaults to false, so empty input fails unless canBeNull is set.
   */
  private boolean _canBeNull;


  public RegExValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    setPattern( //
        (typedArray.hasValue(R.styleable.ui_validator_pattern)) //
            ? typedArray.getString(R.styleable.ui_validator_pattern) //
            : null);

    setCanBeNull(typedArray.getBoolean(R.styleable.ui_validator_canBeNull, false));

    typedArray.recycle();
  }


  public String getPattern() {
    return _pattern;
  }


  public void setPattern(String value) {
    this._pattern = value;
  }


  public void setPattern(int value) {
    this._pattern = getContext().getResources().getString(value);
  }


  public boolean getCanBeNull() {
    return _canBeNull;
  }


  public void setCanBeNull(boolean value) {
    this._canBeNull = value;
  }


  @Override
  public boolean validate() {
    
    if (!super.getValidatable().isValidatable()) {
      return true;
    }

    if (super.getValidatable().getValue() == null //
          || super.getValidatable().getValue().length() == 0) {
      // Empty input never reaches the pattern: with canBeNull false, "" fails even if the pattern
      // would match it.
      return getCanBeNull();
    }

    // String.matches needs a full match: the pattern "[0-9]+" accepts "123" but not "12a".
    if (getPattern() == null //
        || super.getValidatable().getValue().matches(getPattern())) {
      return true;
    }

    return false;
  }
}
