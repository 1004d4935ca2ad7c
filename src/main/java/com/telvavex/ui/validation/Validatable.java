package com.telvavex.ui.validation;

/**
 * Implemented by input views that validators check.
 */
public interface Validatable {

  /**
   * When false, every validator passes this input.
   */
  boolean isValidatable();
  String getValue();
  
  /**
   * Focus on the component
   */
  boolean focus();
}
