// Stand-in for the platform: keeps the constants used by security rules in an in-memory lookup table.
package com.torneno.record.recordlevelsecurity.service;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordLevelSecurityConstantService {
  private final Map<String, TypedValue> lookupTable = new ConcurrentHashMap<>();

  public RecordLevelSecurityConstantService() {
  }

  public boolean writeConstantsToAdsLookupTable(Map<String, TypedValue> constantUuidToConstants) {
    lookupTable.putAll(constantUuidToConstants);
    return true;
  }
}
