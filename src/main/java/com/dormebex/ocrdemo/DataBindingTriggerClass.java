package com.dormebex.ocrdemo;

/**
 * This is an empty class that can be referenced to trigger DataBinding
 * component creation.
 */
public class DataBindingTriggerClass {
}
