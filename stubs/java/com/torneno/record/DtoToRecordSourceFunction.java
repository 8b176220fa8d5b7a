// Stand-in for the platform: turns a source-configuration DTO value into a record source.
package com.torneno.record;

import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.ReadOnlyRecordSource;

public interface DtoToRecordSourceFunction {
  ReadOnlyRecordSource apply(Value value);
}
