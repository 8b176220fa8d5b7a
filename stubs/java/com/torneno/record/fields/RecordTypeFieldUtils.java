// Stand-in for the platform: walks a dotted field path through CDT properties.
package com.torneno.record.fields;

import com.torneno.core.expr.portable.PropertyDescriptor;

public final class RecordTypeFieldUtils {
  private RecordTypeFieldUtils() {
  }

  public static PropertyDescriptor getNestedRecordField(String[] fieldPath, PropertyDescriptor[] properties) {
    PropertyDescriptor match = null;
    PropertyDescriptor[] candidates = properties;
    for (String fieldName : fieldPath) {
      match = null;
      for (PropertyDescriptor candidate : candidates == null ? new PropertyDescriptor[0] : candidates) {
        if (candidate != null && fieldName.equals(candidate.getName())) {
          match = candidate;
          break;
        }
      }
      if (match == null) {
        return null;
      }
      candidates = match.getType().getInstanceProperties();
    }
    return match;
  }
}
