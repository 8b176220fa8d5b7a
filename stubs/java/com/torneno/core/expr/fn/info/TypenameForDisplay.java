// Stand-in for the platform: the display name of a type given its id, e.g. "Text" or "List of Integer".
package com.torneno.core.expr.fn.info;

import com.torneno.core.expr.portable.Type;

import java.util.Locale;
import java.util.function.Function;

public class TypenameForDisplay {
  private final Function<Long, Type> typeResolver;

  public TypenameForDisplay(Function<Long, Type> typeResolver) {
    this.typeResolver = typeResolver;
  }

  /** The stand-in has no localized type names. */
  public String typeToString(Long typeId, Locale locale) {
    Type<?> type = typeResolver.apply(typeId);
    if (type == null) {
      return String.valueOf(typeId);
    }
    return type.isListType() ? "List of " + type.getTypeOf() : type.toString();
  }
}
