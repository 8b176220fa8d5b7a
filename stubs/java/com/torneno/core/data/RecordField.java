// Stand-in for the platform: a record field reference value, known by its query info and typed by the field's type.
package com.torneno.core.data;

import java.io.Serializable;

import com.torneno.core.expr.portable.Type;

public class RecordField implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String queryInfo;
  private final Type<?> type;

  public RecordField(String queryInfo, Type<?> type) {
    this.queryInfo = queryInfo;
    this.type = type;
  }

  @SuppressWarnings("rawtypes")
  public Type getType() {
    return type;
  }

  @Override
  public String toString() {
    return queryInfo;
  }
}
