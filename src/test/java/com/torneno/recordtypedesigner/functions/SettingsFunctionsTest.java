/*
 * Tests that the settings functions give the system default time zone id and the fixed values 100
 * for synced columns, 10 for custom fields and 1000 for the expression rule object count
 * threshold.
 */
package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.recordtypedesigner.HostContext;

import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class SettingsFunctionsTest {

  @Test
  void settingsAreReadThroughTheirFunctions() throws Exception {
    assertEquals(ZoneId.systemDefault().getId(), HostContext.eval("getPrimaryTimeZone()").toString());
    assertEquals(100, HostContext.eval("getSyncedRecordsColumnLimit()").getValue());
    assertEquals(10, HostContext.eval("getSyncedRecordsCustomFieldLimit()").getValue());
    assertEquals(1000, HostContext.eval("rtd_getExpressionRuleObjectCountThreshold()").getValue());
  }
}
