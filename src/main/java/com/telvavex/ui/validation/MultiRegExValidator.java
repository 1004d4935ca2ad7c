/*
 * Holds a set of regular expressions and passes when the target's value, with spaces removed,
 * fully matches any one of them. The XML pattern attribute adds one entry to the set. setPattern
 * and setPatternByID replace the whole set.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

import java.util.Set;
import java.util.TreeSet;

/**
 * Regular Expression validator; passes when any of the patterns matches<br />
 */
public class MultiRegExValidator
    extends BaseValidator {
  /**
   * A TreeSet keeps the patterns sorted and free of duplicates, so they are tried in string order,
   * not in the order they were added.
   */
  private Set<String> _patternSet = new TreeSet<String>();


  public MultiRegExValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ui_validator);

    if (typedArray.hasValue(R.styleable.ui_validator_pattern)) {
      _patternSet.add(typedArray.getString(R.styleable.ui_validator_pattern));
    }

    typedArray.recycle();
  }


  public Set<String> getPattern() {
    return _patternSet;
  }


  public void setPattern(Set<String> value) {
    this._patternSet = value;
  }


  public void setPatternByID(Set<Integer> value) {
    // A new set is built instead of adding to the current one, so earlier patterns are dropped.
    this._patternSet = new TreeSet<String>();

    for (int id : value) {
      _patternSet.add(getResources().getString(id));
    }
  }


  @Override
  public boolean validate() {
    // An empty or null value passes here, and so does any value when the set is null.
    if (!super.getValidatable().isValidatable() //
        || super.getValidatable().getValue() == null //
        || super.getValidatable().getValue().length() == 0 //
        || getPattern() == null) {
      return true;
    }

    // Only spaces are removed, so "12 34" is tested as "1234"; String.matches needs the whole
    // string to match.
    String value = super.getValidatable().getValue().replaceAll(" ", "");

    for (String pattern : _patternSet) {
      if (value.matches(pattern)) {
        return true;
      }
    }

    return false;
  }
}
