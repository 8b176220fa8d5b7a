// Stand-in for the platform: converts a typed value holding CDTs (one or a list) to an array of their bean classes.
package com.torneno.common.xml;

import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.util.TypedValues;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.util.List;

public final class JaxbConverter {
  @SuppressWarnings("unchecked")
  public static <T> T[] toArray(TypedValue typedValue, Class<T> beanClass, TypeService typeService)
      throws JaxbConversionException {
    List<TypedValue> items = TypedValues.items(typedValue);
    T[] beans = (T[]) Array.newInstance(beanClass, items.size());
    try {
      Constructor<T> constructor = beanClass.getConstructor(TypedValue.class, TypeService.class);
      for (int i = 0; i < beans.length; i++) {
        beans[i] = constructor.newInstance(items.get(i), typeService);
      }
    } catch (ReflectiveOperationException | RuntimeException e) {
      throw new JaxbConversionException(e);
    }
    return beans;
  }
}
