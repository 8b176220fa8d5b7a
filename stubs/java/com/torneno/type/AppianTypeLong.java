// Stand-in for the platform: the long ids of the built-in data types.
package com.torneno.type;

public final class AppianTypeLong {
  public static final long NULL = 0L;
  public static final long INTEGER = 1L;
  public static final long DOUBLE = 2L;
  public static final long STRING = 3L;
  public static final long BOOLEAN = 4L;
  public static final long TIMESTAMP = 5L;
  public static final long TYPE = 6L;
  public static final long USERNAME = 7L;
  public static final long MAP = 8L;
  public static final long DICTIONARY = 9L;
  public static final long VARIANT = 10L;
  public static final long INTERFACE = 11L;
  public static final long RECORD_TYPE_ID = 12L;
  public static final long RECORD_MAP = 13L;
  public static final long RECORD_FIELD = 14L;
  public static final long CONTROL_PANEL = 15L;
  public static final long LIST_OF_INTEGER = 1001L;
  public static final long LIST_OF_STRING = 1003L;
}
