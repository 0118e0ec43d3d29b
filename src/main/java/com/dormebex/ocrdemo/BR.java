package com.dormebex.ocrdemo;

/**
 * DataBinding identifiers.
 *
 * DO NOT MODIFY. CHANGES WILL BE OVERWRITTEN.
 */
public class BR {
  /**
   * The only binding id defined here, which refers to all bindable properties.
   */
  public static final int _all = 0;
}
