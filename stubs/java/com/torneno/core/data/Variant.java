// Stand-in for the platform: an any-typed value wrapper (the storage of Variant and of list-of-any items).
package com.torneno.core.data;

import java.io.Serializable;
import java.util.Objects;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class Variant implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Value<?> value;

  public Variant(Value<?> value) {
    this.value = value == null ? Type.NULL.nullValue() : value;
  }

  public Object getValue() {
    return getRuntimeValue().getValue();
  }

  /** Nested Variants unwrapped. */
  @SuppressWarnings("unchecked")
  public <T> Value<T> getRuntimeValue() {
    return (Value<T>) value.getRuntimeValue();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Variant && Objects.equals(getRuntimeValue(), ((Variant) o).getRuntimeValue());
  }

  @Override
  public int hashCode() {
    return getRuntimeValue().hashCode();
  }

  @Override
  public String toString() {
    return getRuntimeValue().toString();
  }
}
