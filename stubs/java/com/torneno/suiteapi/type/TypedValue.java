// Stand-in for the platform: the server-side form of a value, a type id plus a plain Java value.
package com.torneno.suiteapi.type;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class TypedValue implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Long typeId;
  private final Object value;

  public TypedValue(Long typeId, Object value) {
    this.typeId = typeId;
    this.value = value;
  }

  public Long getTypeId() {
    return typeId;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TypedValue && Objects.equals(typeId, ((TypedValue) o).typeId)
        && Objects.deepEquals(value, ((TypedValue) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(typeId) * 31 + Arrays.deepHashCode(new Object[] {value});
  }

  @Override
  public String toString() {
    return "TypedValue[" + typeId + ": " + (value instanceof Object[] ? Arrays.deepToString((Object[]) value) : value) + "]";
  }
}
