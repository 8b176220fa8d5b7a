// Stand-in for the platform: the objects outside the record type that its security rules use.
package com.torneno.record.recordlevelsecurity;

import com.torneno.suiteapi.type.TypedValue;

import java.util.Map;

public interface RlsExternalDependencies {
  Map<String, TypedValue> getConstantUuidToConstantsMap();
}
