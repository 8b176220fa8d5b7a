// Stand-in for the platform: shortcuts to build server-side typed values.
package com.torneno.type.util;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

public final class TypedValues {
  private TypedValues() {}

  public static TypedValue tvString(String s) {
    return new TypedValue(AppianTypeLong.STRING, s);
  }
}
