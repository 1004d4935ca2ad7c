/*
 * Rejects input that contains any of the strings in the security_validator_un_secure_characters
 * array resource, which the constructor copies into an ArrayList. setUnSecureCharacters can
 * replace the list, and a null list turns the check off.
 */
package com.telvavex.ui.validation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvavex.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SecurityValidator
    extends BaseValidator {
  private ArrayList<String> unSecureCharacters;


  public SecurityValidator(Context context, AttributeSet attrs) {
    super(context, attrs);
    String[] forbiddenArray = context.getResources().getStringArray(R.array.security_validator_un_secure_characters);

    setUnSecureCharacters(new ArrayList<String>(Arrays.asList(forbiddenArray)));

    // The security_validator styleable is obtained and recycled without reading any attribute.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.security_validator);
    typedArray.recycle();
  }


  public ArrayList<String> getUnSecureCharacters() {
    return unSecureCharacters;
  }


  public void setUnSecureCharacters(ArrayList<String> value) {
    this.unSecureCharacters = value;
  }


  @Override
  public boolean validate() {
    if (!super.getValidatable().isValidatable() || getUnSecureCharacters() == null) {
      return true;
    } else {
      return validateInput(super.getValidatable().getValue());
    }
  }


  private boolean validateInput(String input) {
    // Each entry is matched with contains, so a multi-character entry counts only as a whole
    // sequence. The first match fails validation, and an empty list lets every value pass.
    for (String forbiddenCharacter : unSecureCharacters) {
      if (input.contains(forbiddenCharacter)) {
        return false;
      }
    }

    return true;
  }
}
