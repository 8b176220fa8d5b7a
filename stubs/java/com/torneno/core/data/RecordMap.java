// Stand-in for the platform: a queried record's values, keyed by field reference, in field order.
package com.torneno.core.data;

import java.util.LinkedHashMap;

import com.torneno.core.expr.portable.Value;

@SuppressWarnings("rawtypes")
public class RecordMap extends LinkedHashMap<String, Value> {
  private static final long serialVersionUID = 1L;
}
