// Stand-in for the platform: a CDT instance, its Type plus one value per field in the type's field order.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.Arrays;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class Record implements Serializable {
  private static final long serialVersionUID = 1L;
  private final Type<Record> type;
  private final Value<?>[] fields;

  /** Each value is cast to its field's type (an open field keeps the inferred type); missing trailing fields are null. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Record(Type type, Object[] fieldValues) {
    String[] names = type.getFieldNames();
    if (names == null) {
      throw new IllegalArgumentException("Type " + type.getQNameAsString() + " is not a CDT type");
    }
    if (fieldValues.length > names.length) {
      throw new IllegalArgumentException("Type " + type.getQNameAsString() + " has " + names.length + " fields, not "
          + fieldValues.length);
    }
    this.type = type;
    this.fields = new Value<?>[names.length];
    for (int i = 0; i < names.length; i++) {
      Object v = i < fieldValues.length ? fieldValues[i] : null;
      Type fieldType = type.getFieldType(names[i]);
      fields[i] = fieldType == null ? Value.valueOf(null, v) : fieldType.valueOf(v);
    }
  }

  public Type<Record> getType() {
    return type;
  }

  private int indexOf(String fieldName) {
    int i = Arrays.asList(type.getFieldNames()).indexOf(fieldName);
    if (i < 0) {
      throw new IllegalArgumentException("Type " + type.getQNameAsString() + " has no field " + fieldName);
    }
    return i;
  }

  public Object get(String fieldName) {
    return fields[indexOf(fieldName)].getValue();
  }

  @SuppressWarnings("rawtypes")
  public Value getValue(String fieldName) {
    return fields[indexOf(fieldName)];
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Record && type.equals(((Record) o).type) && Arrays.equals(fields, ((Record) o).fields);
  }

  @Override
  public int hashCode() {
    return 31 * type.hashCode() + Arrays.hashCode(fields);
  }

  @Override
  public String toString() {
    String[] names = type.getFieldNames();
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < names.length; i++) {
      sb.append(i == 0 ? "" : ", ").append(names[i]).append("=").append(fields[i]);
    }
    return sb.append("]").toString();
  }
}
