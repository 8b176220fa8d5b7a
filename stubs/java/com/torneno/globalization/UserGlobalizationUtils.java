// Stand-in for the platform: globalization settings; the primary time zone is the system property primaryTimeZone, else the JVM's.
package com.torneno.globalization;

import java.time.ZoneId;
import java.util.TimeZone;

public final class UserGlobalizationUtils {
  public static TimeZone getPrimaryTimeZone() {
    String zoneId = System.getProperty("primaryTimeZone");
    return zoneId == null || zoneId.isBlank() ? TimeZone.getDefault() : TimeZone.getTimeZone(ZoneId.of(zoneId.trim()));
  }
}
