// Stand-in for the platform: a data type (id, qualified name, storage class) and its registry and casts.
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.xml.namespace.QName;

import com.torneno.core.data.ControlPanelReference;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;
import com.torneno.core.data.RecordMap;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

public class Type<T> implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final String NAMESPACE = "urn:torneno:types";
  private static final long FIRST_CDT_ID = 5000L;
  private static final long LIST_OFFSET = 1000L;

  private static final Map<Long, Type<?>> BY_ID = new ConcurrentHashMap<>();
  private static final Map<QName, Type<?>> BY_QNAME = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_CDT_ID = new AtomicLong(FIRST_CDT_ID);

  private enum Kind { INTEGER, DOUBLE, STRING, BOOLEAN, TIMESTAMP, TYPE, MAP, DICTIONARY, VARIANT, OPAQUE, CDT, LIST }

  public static final Type<Object> NULL = scalar(AppianTypeLong.NULL, "Null", Kind.OPAQUE, Object.class);
  public static final Type<Integer> INTEGER = scalar(AppianTypeLong.INTEGER, "Integer", Kind.INTEGER, Integer.class);
  public static final Type<Double> DOUBLE = scalar(AppianTypeLong.DOUBLE, "Decimal", Kind.DOUBLE, Double.class);
  public static final Type<String> STRING = scalar(AppianTypeLong.STRING, "Text", Kind.STRING, String.class);
  public static final Type<Integer> BOOLEAN = scalar(AppianTypeLong.BOOLEAN, "Boolean", Kind.BOOLEAN, Integer.class);
  public static final Type<Double> TIMESTAMP = scalar(AppianTypeLong.TIMESTAMP, "Datetime", Kind.TIMESTAMP, Double.class);
  @SuppressWarnings("rawtypes")
  public static final Type<Type> TYPE = scalar(AppianTypeLong.TYPE, "Type", Kind.TYPE, Type.class);
  public static final Type<String> USERNAME = scalar(AppianTypeLong.USERNAME, "User", Kind.STRING, String.class);
  public static final Type<ImmutableDictionary> MAP = scalar(AppianTypeLong.MAP, "Map", Kind.MAP, ImmutableDictionary.class);
  public static final Type<Dictionary> DICTIONARY = scalar(AppianTypeLong.DICTIONARY, "Dictionary", Kind.DICTIONARY, Dictionary.class);
  public static final Type<Variant> VARIANT = scalar(AppianTypeLong.VARIANT, "Any", Kind.VARIANT, Variant.class);
  public static final Type<Object> INTERFACE = scalar(AppianTypeLong.INTERFACE, "Interface", Kind.OPAQUE, Object.class);
  public static final Type<Integer[]> LIST_OF_INTEGER = INTEGER.listOf();
  private static final Type<Double[]> LIST_OF_DOUBLE = DOUBLE.listOf();
  public static final Type<String[]> LIST_OF_STRING = STRING.listOf();
  private static final Type<Integer[]> LIST_OF_BOOLEAN = BOOLEAN.listOf();
  @SuppressWarnings("rawtypes")
  public static final Type<Type[]> LIST_OF_TYPE = TYPE.listOf();
  public static final Type<ImmutableDictionary[]> LIST_OF_MAP = MAP.listOf();
  public static final Type<Dictionary[]> LIST_OF_DICTIONARY = DICTIONARY.listOf();
  public static final Type<Object[]> LIST = VARIANT.listOf();

  private static final Type<RecordMap> RECORD_MAP = scalar(AppianTypeLong.RECORD_MAP, "RecordMap", Kind.OPAQUE, RecordMap.class);
  private static final Type<RecordField> RECORD_FIELD = scalar(AppianTypeLong.RECORD_FIELD, "RecordField", Kind.OPAQUE, RecordField.class);
  private static final Type<ControlPanelReference> CONTROL_PANEL =
      scalar(AppianTypeLong.CONTROL_PANEL, "ControlPanel", Kind.OPAQUE, ControlPanelReference.class);

  static {
    scalar(AppianTypeLong.RECORD_TYPE_ID, "RecordType", Kind.OPAQUE, Object.class);
    TIMESTAMP.listOf();
    USERNAME.listOf();
  }

  private final Long id;
  private final QName qname;
  private final Kind kind;
  private final Class<T> storageClass;
  private final Type<?> elementType;
  private final String[] fieldNames;
  private final QName[] fieldTypeNames;
  private transient Type<?> listType;

  private Type(Long id, QName qname, Kind kind, Class<T> storageClass, Type<?> elementType, String[] fieldNames,
      QName[] fieldTypeNames) {
    this.id = id;
    this.qname = qname;
    this.kind = kind;
    this.storageClass = storageClass;
    this.elementType = elementType;
    this.fieldNames = fieldNames;
    this.fieldTypeNames = fieldTypeNames;
  }

  private static <T> Type<T> scalar(long id, String local, Kind kind, Class<T> storageClass) {
    return register(new Type<>(id, new QName(NAMESPACE, local), kind, storageClass, null, null, null));
  }

  private static <T> Type<T> register(Type<T> type) {
    BY_ID.put(type.id, type);
    BY_QNAME.put(type.qname, type);
    return type;
  }

  /** Defines a CDT, or returns the same one defined before; a null field type leaves the field open. */
  public static synchronized Type<Record> defineCdt(QName qname, String[] fieldNames, QName[] fieldTypes) {
    if (fieldNames.length != fieldTypes.length) {
      throw new IllegalArgumentException("Type " + qname + " has " + fieldNames.length + " fields but "
          + fieldTypes.length + " field types");
    }
    Type<?> existing = BY_QNAME.get(qname);
    if (existing != null) {
      if (existing.kind != Kind.CDT || !Arrays.equals(existing.fieldNames, fieldNames)
          || !Arrays.equals(existing.fieldTypeNames, fieldTypes)) {
        throw new IllegalStateException("Type " + qname + " is already defined differently");
      }
      @SuppressWarnings("unchecked")
      Type<Record> found = (Type<Record>) existing;
      return found;
    }
    Type<Record> type = new Type<>(NEXT_CDT_ID.getAndAdd(2), qname, Kind.CDT, Record.class, null,
        fieldNames.clone(), fieldTypes.clone());
    register(type);
    type.listOf();
    return type;
  }

  /** A list type is its own list type. */
  @SuppressWarnings("unchecked")
  public synchronized <L> Type<L> listOf() {
    if (kind == Kind.LIST) {
      return (Type<L>) this;
    }
    if (listType == null) {
      long listId = kind == Kind.CDT ? id + 1 : id + LIST_OFFSET;
      QName listName = new QName(qname.getNamespaceURI(), qname.getLocalPart() + "[]");
      Class<?> arrayClass = Array.newInstance(storageClass, 0).getClass();
      listType = register(new Type<>(listId, listName, Kind.LIST, (Class<Object>) arrayClass, this, null, null));
    }
    return (Type<L>) listType;
  }

  @SuppressWarnings("rawtypes")
  public static Type getType(QName qname) {
    return qname == null ? null : BY_QNAME.get(qname);
  }

  @SuppressWarnings("rawtypes")
  public static Type getType(Long id) {
    return id == null ? null : BY_ID.get(id);
  }

  @SuppressWarnings("rawtypes")
  public static Type getType(Integer id) {
    return id == null ? null : BY_ID.get(id.longValue());
  }

  /** By "{ns}local" text, a bare local name of the core namespace, or a numeric id. */
  @SuppressWarnings("rawtypes")
  public static Type getType(String typeName) {
    if (typeName == null || typeName.isEmpty()) {
      return null;
    }
    if (typeName.startsWith("{")) {
      return BY_QNAME.get(QName.valueOf(typeName));
    }
    if (typeName.chars().allMatch(Character::isDigit)) {
      return BY_ID.get(Long.valueOf(typeName));
    }
    return BY_QNAME.get(new QName(NAMESPACE, typeName));
  }

  public static Type<?>[] getType(Integer[] ids) {
    if (ids == null) {
      return new Type<?>[0];
    }
    return Arrays.stream(ids).map(i -> (Type<?>) getType(i)).toArray(Type<?>[]::new);
  }

  public static Value<Integer> getBooleanValue(boolean b) {
    return b ? Value.TRUE : Value.FALSE;
  }

  public Long getTypeId() {
    return id;
  }

  public QName getQName() {
    return qname;
  }

  public String getQNameAsString() {
    return qname.toString();
  }

  public String getTypeName() {
    return qname.getLocalPart();
  }

  public boolean isType(Type<?> other) {
    return this == other;
  }

  public boolean isListType() {
    return kind == Kind.LIST;
  }

  public boolean isFieldAddressable() {
    return kind == Kind.CDT;
  }

  public Type<?> getTypeOf() {
    return elementType;
  }

  public String[] getFieldNames() {
    return fieldNames == null ? null : fieldNames.clone();
  }

  /** Null for an open field. */
  public Type<?> getFieldType(String fieldName) {
    int i = fieldNames == null ? -1 : Arrays.asList(fieldNames).indexOf(fieldName);
    if (i < 0) {
      throw new IllegalArgumentException("Type " + qname + " has no field " + fieldName);
    }
    QName name = fieldTypeNames[i];
    if (name == null) {
      return null;
    }
    Type<?> t = BY_QNAME.get(name);
    String local = name.getLocalPart();
    if (t == null && local.endsWith("[]")) {
      Type<?> item = BY_QNAME.get(new QName(name.getNamespaceURI(), local.substring(0, local.length() - 2)));
      t = item == null ? null : item.listOf();
    }
    if (t == null) {
      throw new IllegalStateException("Field " + fieldName + " of type " + qname + " has the unknown type " + name);
    }
    return t;
  }

  /** Open fields are Any. */
  public PropertyDescriptor[] getInstanceProperties() {
    if (fieldNames == null) {
      return new PropertyDescriptor[0];
    }
    PropertyDescriptor[] properties = new PropertyDescriptor[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      Type<?> t = getFieldType(fieldNames[i]);
      properties[i] = new PropertyDescriptor(t == null ? VARIANT : t, fieldNames[i]);
    }
    return properties;
  }

  public Value<T> valueOf(T storage) {
    return new Value<>(this, castStorage(storage));
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  public Value<T> getNull() {
    return nullValue();
  }

  public Value<T> cast(Value<?> value, AppianScriptContext context) {
    return new Value<>(this, castStorage(value));
  }

  public T castStorage(Object value, AppianScriptContext context) {
    return castStorage(value);
  }

  public T castStorage(Object value, Session session) {
    return castStorage(value);
  }

  /** From a plain Java object, a Value, a Variant, a TypedValue or another storage. */
  @SuppressWarnings("unchecked")
  public T castStorage(Object value) {
    if (kind == Kind.STRING && (value instanceof Value || value instanceof Variant || value instanceof TypedValue)) {
      Value<?> v = (Value<?>) Value.valueOf(null, value).getRuntimeValue();
      return (T) textOf(v.getType(), v.getValue());
    }
    if (kind == Kind.VARIANT && value != null) {
      Value<?> v = Value.valueOf(null, value);
      return (T) (v.getValue() instanceof Variant ? v.getValue() : new Variant(v));
    }
    Object o = unwrap(value);
    if (o == null) {
      return null;
    }
    if (storageClass.isInstance(o) && (kind != Kind.CDT || ((Record) o).getType() == this)
        && (kind != Kind.LIST || elementType.kind != Kind.CDT || allOfType((Object[]) o, elementType))) {
      return (T) o;
    }
    return (T) convert(o);
  }

  private static Object unwrap(Object value) {
    Object o = value;
    while (true) {
      if (o instanceof Value) {
        o = ((Value<?>) o).getValue();
      } else if (o instanceof Variant) {
        o = ((Variant) o).getValue();
      } else if (o instanceof TypedValue) {
        o = ServerAPI.typedValueToValue((TypedValue) o);
      } else if (o instanceof java.util.Optional) {
        o = ((java.util.Optional<?>) o).orElse(null);
      } else {
        return o;
      }
    }
  }

  private static boolean allOfType(Object[] records, Type<?> type) {
    for (Object r : records) {
      if (r != null && ((Record) r).getType() != type) {
        return false;
      }
    }
    return true;
  }

  private Object convert(Object o) {
    switch (kind) {
      case INTEGER:
        return toInteger(trimmedSingle(o));
      case DOUBLE:
        return toDouble(trimmedSingle(o));
      case BOOLEAN:
        return toBoolean(trimmedSingle(o));
      case STRING:
        return toText(o);
      case TIMESTAMP:
        return toTimestamp(trimmedSingle(o));
      case TYPE:
        return toType(single(o));
      case MAP:
        return toImmutableDictionary(single(o));
      case DICTIONARY:
        return toDictionary(single(o));
      case CDT:
        return o.getClass() == Object[].class ? new Record(this, (Object[]) o) : toRecord(single(o));
      case LIST:
        return toList(o);
      default:
        throw cannotCast(o);
    }
  }

  /** The single item, trimmed when it is text; blank text is null. */
  private Object trimmedSingle(Object o) {
    Object item = single(o);
    if (item instanceof String) {
      String s = ((String) item).trim();
      return s.isEmpty() ? null : s;
    }
    return item;
  }

  private Object single(Object o) {
    Object[] items = asArray(o);
    if (items == null) {
      return o;
    }
    if (items.length == 1) {
      return unwrap(items[0]);
    }
    throw cannotCast(o);
  }

  private static Object[] asArray(Object o) {
    if (o instanceof Object[]) {
      return (Object[]) o;
    }
    if (o instanceof Collection) {
      return ((Collection<?>) o).toArray();
    }
    if (o != null && o.getClass().isArray()) {
      int n = Array.getLength(o);
      Object[] items = new Object[n];
      for (int i = 0; i < n; i++) {
        items[i] = Array.get(o, i);
      }
      return items;
    }
    return null;
  }

  private IllegalArgumentException cannotCast(Object o) {
    return new IllegalArgumentException("Cannot cast a value of class " + o.getClass().getName() + " to type " + qname);
  }

  private Integer toInteger(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof Integer) {
      return (Integer) o;
    }
    if (o instanceof Double || o instanceof Float || o instanceof BigDecimal) {
      double d = ((Number) o).doubleValue();
      return Double.isNaN(d) ? null : (int) Math.round(d);
    }
    if (o instanceof Number) {
      return ((Number) o).intValue();
    }
    if (o instanceof Boolean) {
      return (Boolean) o ? 1 : 0;
    }
    if (o instanceof String) {
      try {
        return Integer.valueOf((String) o);
      } catch (NumberFormatException e) {
        try {
          return (int) Math.round(Double.parseDouble((String) o));
        } catch (NumberFormatException e2) {
          throw cannotCast(o);
        }
      }
    }
    throw cannotCast(o);
  }

  private Double toDouble(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof Number) {
      return ((Number) o).doubleValue();
    }
    if (o instanceof Boolean) {
      return (Boolean) o ? 1d : 0d;
    }
    if (o instanceof String) {
      try {
        return Double.valueOf((String) o);
      } catch (NumberFormatException e) {
        throw cannotCast(o);
      }
    }
    throw cannotCast(o);
  }

  private Integer toBoolean(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof Boolean) {
      return (Boolean) o ? 1 : 0;
    }
    if (o instanceof Number) {
      return ((Number) o).doubleValue() != 0 ? 1 : 0;
    }
    if (o instanceof String) {
      if ("true".equalsIgnoreCase((String) o) || "1".equals(o)) {
        return 1;
      }
      if ("false".equalsIgnoreCase((String) o) || "0".equals(o)) {
        return 0;
      }
    }
    throw cannotCast(o);
  }

  /** Milliseconds since the epoch. */
  private Double toTimestamp(Object o) {
    if (o == null) {
      return null;
    }
    if (o instanceof Date) {
      return (double) ((Date) o).getTime();
    }
    if (o instanceof Instant) {
      return (double) ((Instant) o).toEpochMilli();
    }
    if (o instanceof Number) {
      return ((Number) o).doubleValue();
    }
    if (o instanceof String) {
      try {
        return (double) Instant.parse((String) o).toEpochMilli();
      } catch (RuntimeException e) {
        throw cannotCast(o);
      }
    }
    throw cannotCast(o);
  }

  /** Booleans as true/false, Datetimes as ISO-8601 instants, list items joined by "; ". */
  private String textOf(Type<?> type, Object storage) {
    if (storage == null) {
      return null;
    }
    if (storage instanceof Variant) {
      Value<?> v = ((Variant) storage).getRuntimeValue();
      return textOf(v.getType(), v.getValue());
    }
    if (type.kind == Kind.BOOLEAN && storage instanceof Integer) {
      return (Integer) storage != 0 ? "true" : "false";
    }
    if (type.kind == Kind.TIMESTAMP && storage instanceof Double) {
      return Instant.ofEpochMilli(Math.round((Double) storage)).toString();
    }
    if (type.kind == Kind.LIST && storage.getClass().isArray()) {
      return join(asArray(storage), item -> textOf(type.elementType, item));
    }
    return toText(storage);
  }

  private String toText(Object o) {
    Object[] items = asArray(o);
    if (items != null) {
      return join(items, item -> toText(unwrap(item)));
    }
    if (o == null) {
      return null;
    }
    if (o instanceof Type) {
      return ((Type<?>) o).getQNameAsString();
    }
    if (o instanceof Double) {
      double d = (Double) o;
      return d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }
    return String.valueOf(o);
  }

  private static String join(Object[] items, java.util.function.Function<Object, String> text) {
    return Arrays.stream(items).map(text).map(s -> s == null ? "" : s).collect(Collectors.joining("; "));
  }

  private Type<?> toType(Object o) {
    if (o == null) {
      return null;
    }
    Type<?> t = null;
    if (o instanceof Type) {
      t = (Type<?>) o;
    } else if (o instanceof Number && !(o instanceof Double || o instanceof Float)) {
      t = getType(((Number) o).longValue());
    } else if (o instanceof QName) {
      t = getType((QName) o);
    } else if (o instanceof String) {
      t = getType((String) o);
    }
    if (t == null) {
      throw cannotCast(o);
    }
    return t;
  }

  private ImmutableDictionary toImmutableDictionary(Object o) {
    return o == null ? null : ImmutableDictionary.of(toEntries(o));
  }

  private Dictionary toDictionary(Object o) {
    return o == null ? null : Dictionary.of(toEntries(o));
  }

  private Map<String, Value<?>> toEntries(Object o) {
    Map<String, Value<?>> entries = new LinkedHashMap<>();
    if (o instanceof ImmutableDictionary) {
      ImmutableDictionary d = (ImmutableDictionary) o;
      for (String k : d.getKeys()) {
        entries.put(k, d.get(k));
      }
    } else if (o instanceof Dictionary) {
      Dictionary d = (Dictionary) o;
      for (String k : d.getKeys()) {
        entries.put(k, d.getValue(k));
      }
    } else if (o instanceof Record) {
      Record r = (Record) o;
      for (String k : r.getType().fieldNames) {
        entries.put(k, r.getValue(k));
      }
    } else if (o instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
        entries.put(String.valueOf(e.getKey()), Value.valueOf(null, e.getValue()));
      }
    } else {
      throw cannotCast(o);
    }
    return entries;
  }

  private Record toRecord(Object o) {
    if (o == null) {
      return null;
    }
    Map<String, Value<?>> entries = toEntries(o);
    return new Record(this, Arrays.stream(fieldNames).map(entries::get).toArray());
  }

  private Object toList(Object o) {
    Object[] items = asArray(o);
    if (items == null) {
      items = new Object[] {o};
    }
    Object array = Array.newInstance(elementType.storageClass, items.length);
    for (int i = 0; i < items.length; i++) {
      Object item = items[i];
      if (elementType.kind == Kind.VARIANT) {
        Array.set(array, i, item instanceof Variant ? item : new Variant(Value.valueOf(null, item)));
      } else {
        Array.set(array, i, elementType.castStorage(item));
      }
    }
    return array;
  }

  /** Null gives NULL. */
  static Type<?> infer(Object o) {
    if (o == null) {
      return NULL;
    }
    if (o instanceof String || o instanceof Character) {
      return STRING;
    }
    if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte || o instanceof BigInteger) {
      return INTEGER;
    }
    if (o instanceof Number) {
      return DOUBLE;
    }
    if (o instanceof Boolean) {
      return BOOLEAN;
    }
    if (o instanceof Date || o instanceof Instant) {
      return TIMESTAMP;
    }
    if (o instanceof Type || o instanceof QName) {
      return TYPE;
    }
    if (o instanceof RecordMap) {
      return RECORD_MAP;
    }
    if (o instanceof RecordField) {
      return RECORD_FIELD;
    }
    if (o instanceof ControlPanelReference) {
      return CONTROL_PANEL;
    }
    if (o instanceof ImmutableDictionary || o instanceof Map) {
      return MAP;
    }
    if (o instanceof Dictionary) {
      return DICTIONARY;
    }
    if (o instanceof Record) {
      return ((Record) o).getType();
    }
    if (o instanceof Variant) {
      return VARIANT;
    }
    Object[] items = asArray(o);
    if (items != null) {
      Type<?> byClass = o.getClass().isArray() ? listTypeOf(o.getClass().getComponentType()) : null;
      if (byClass != null) {
        return byClass;
      }
      Type<?> common = null;
      for (Object item : items) {
        Type<?> t = item instanceof Value ? ((Value<?>) item).getType() : infer(unwrap(item));
        if (t == NULL || t.kind == Kind.LIST || (common != null && common != t)) {
          return LIST;
        }
        common = t;
      }
      return common == null || common == VARIANT ? LIST : common.listOf();
    }
    return VARIANT;
  }

  private static Type<?> listTypeOf(Class<?> component) {
    if (component == String.class) {
      return LIST_OF_STRING;
    }
    if (component == Integer.class || component == Long.class || component == int.class || component == long.class
        || component == Short.class || component == short.class) {
      return LIST_OF_INTEGER;
    }
    if (component == Double.class || component == double.class || component == Float.class || component == float.class) {
      return LIST_OF_DOUBLE;
    }
    if (component == Boolean.class || component == boolean.class) {
      return LIST_OF_BOOLEAN;
    }
    if (Type.class.isAssignableFrom(component)) {
      return LIST_OF_TYPE;
    }
    if (component == ImmutableDictionary.class) {
      return LIST_OF_MAP;
    }
    if (component == Dictionary.class) {
      return LIST_OF_DICTIONARY;
    }
    return null;
  }

  @Override
  public String toString() {
    return qname.getLocalPart();
  }

  private Object readResolve() {
    Type<?> registered = BY_ID.get(id);
    return registered != null ? registered : this;
  }
}
