// Stand-in for the platform: base of the CDT wrappers, whose fields are read and written one by one over a CDT record.
package com.torneno.type.cdt.value;

import com.torneno.core.data.Record;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypedValue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.namespace.QName;

public abstract class AbstractCdt {
  private final Type<Record> type;
  // A field holds its Value, or the list of wrappers handed out or set for it (kept by reference).
  private final Map<String, Object> fields = new LinkedHashMap<>();
  private final Map<String, Type<Record>> listItemTypes = new HashMap<>();

  // The value may be a Value, a TypedValue, a Record, a positional Object[] of fields, a map or null.
  @SuppressWarnings("unchecked")
  protected AbstractCdt(QName qname, Object value) {
    this.type = Type.getType(qname);
    Record record = asRecord(type, value);
    for (String name : type.getFieldNames()) {
      fields.put(name, record == null ? null : record.getValue(name));
    }
  }

  public Value<Record> toValue() {
    return type.valueOf((Record) toValue_Value());
  }

  public Object toValue_Value() {
    String[] names = type.getFieldNames();
    Object[] values = new Object[names.length];
    for (int i = 0; i < names.length; i++) {
      Object field = fields.get(names[i]);
      if (field instanceof List) {
        Record[] records = ((List<?>) field).stream()
            .map(item -> item == null ? null : (Record) ((AbstractCdt) item).toValue_Value()).toArray(Record[]::new);
        values[i] = listItemTypes.get(names[i]).listOf().valueOf(records);
      } else {
        values[i] = field;
      }
    }
    return new Record(type, values);
  }

  protected <T> T get(String name, Type<T> asType) {
    return asType.castStorage(fields.get(name));
  }

  protected Value<?> field(String name) {
    return (Value<?>) fields.get(name);
  }

  protected Boolean getBoolean(String name) {
    Integer b = get(name, Type.BOOLEAN);
    return b == null ? null : b == 1;
  }

  protected Long getLong(String name) {
    Integer i = get(name, Type.INTEGER);
    return i == null ? null : i.longValue();
  }

  protected void set(String name, Object value) {
    fields.put(name, Value.valueOf(null, value));
  }

  @SuppressWarnings("unchecked")
  protected <C extends AbstractCdt> List<C> getList(String name, QName itemQName, Function<Record, C> wrap) {
    Object field = fields.get(name);
    if (field instanceof List) {
      return (List<C>) field;
    }
    Type<Record> itemType = Type.getType(itemQName);
    List<C> list = new ArrayList<>();
    for (Record record : asRecords(itemType, field)) {
      list.add(record == null ? null : wrap.apply(record));
    }
    setList(name, itemQName, list);
    return list;
  }

  protected void setList(String name, QName itemQName, List<? extends AbstractCdt> list) {
    fields.put(name, list);
    listItemTypes.put(name, Type.getType(itemQName));
  }

  private static Record asRecord(Type<Record> recordType, Object value) {
    Object raw = unwrap(value);
    if (raw == null || raw instanceof Record && ((Record) raw).getType() == recordType) {
      return (Record) raw;
    }
    if (raw instanceof Object[] && !(raw instanceof Record[])) {
      return new Record(recordType, (Object[]) raw);
    }
    return recordType.castStorage(raw);
  }

  protected static List<Record> asRecords(Type<Record> itemType, Object value) {
    Object raw = unwrap(value);
    List<Record> records = new ArrayList<>();
    if (raw != null && raw.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(raw); i++) {
        records.add(asRecord(itemType, Array.get(raw, i)));
      }
    } else if (raw != null) {
      records.add(asRecord(itemType, raw));
    }
    return records;
  }

  private static Object unwrap(Object value) {
    Object o = value;
    while (true) {
      if (o instanceof Value) {
        o = ((Value<?>) o).getRuntimeValue().getValue();
      } else if (o instanceof Variant) {
        o = ((Variant) o).getValue();
      } else if (o instanceof TypedValue) {
        o = ((TypedValue) o).getValue();
      } else {
        return o;
      }
    }
  }
}
