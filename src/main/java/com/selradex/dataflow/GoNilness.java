package com.selradex.dataflow;

/** What is known of whether a value is nil. */
public enum GoNilness {
  NIL, NOT_NIL, UNKNOWN
}
