// Stand-in for the platform: converts a typed value holding CDTs (one or a list) to an array of their bean classes.
package com.torneno.common.xml;

import com.torneno.core.expr.portable.Type;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public final class JaxbConverter {
  private JaxbConverter() {}

  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(TypedValue typedValue, Class<T> beanClass, TypeService typeService)
      throws JaxbConversionException {
    Object value = typedValue == null ? null : typedValue.getValue();
    Type<?> type = value == null ? null : typeService.getType(typedValue.getTypeId());
    boolean list = type != null ? type.isListType() : value instanceof Object[];
    Object[] items = value == null ? new Object[0] : list ? (Object[]) value : new Object[] {value};
    Long itemTypeId = list && type != null ? type.getTypeOf().getTypeId() : value == null ? null : typedValue.getTypeId();
    T[] beans = (T[]) Array.newInstance(beanClass, items.length);
    try {
      Constructor<T> constructor = beanClass.getConstructor(TypedValue.class, TypeService.class);
      for (int i = 0; i < items.length; i++) {
        TypedValue item = items[i] instanceof TypedValue ? (TypedValue) items[i] : new TypedValue(itemTypeId, items[i]);
        beans[i] = constructor.newInstance(item, typeService);
      }
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new JaxbConversionException(e);
    }
    return beans;
  }
}
