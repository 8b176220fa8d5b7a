// Stand-in for the platform: the long ids of the built-in data types.
package com.torneno.type;

public final class AppianTypeLong {
  private AppianTypeLong() {}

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
  public static final long LIST_OF_INTEGER = 1001L;
  public static final long LIST_OF_DOUBLE = 1002L;
  public static final long LIST_OF_STRING = 1003L;
  public static final long LIST_OF_BOOLEAN = 1004L;
  public static final long LIST_OF_TIMESTAMP = 1005L;
  public static final long LIST_OF_TYPE = 1006L;
  public static final long LIST_OF_USERNAME = 1007L;
  public static final long LIST_OF_MAP = 1008L;
  public static final long LIST_OF_DICTIONARY = 1009L;
  public static final long LIST_OF_VARIANT = 1010L;
}
