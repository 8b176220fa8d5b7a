// Stand-in for the platform: conversions of Date and Time storage (epoch milliseconds as a Double).
package com.torneno.util;

import java.sql.Timestamp;

public final class DateTimeUtils {
  public static Timestamp toTimestamp(Double storage) {
    return storage == null ? null : new Timestamp(Math.round(storage));
  }
}
