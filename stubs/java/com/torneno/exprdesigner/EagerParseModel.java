// Stand-in for the platform: the expression editor's model of an expression; the stand-in models it as its text.
package com.torneno.exprdesigner;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class EagerParseModel {
  private final String value;

  EagerParseModel(String value) {
    this.value = value;
  }

  /** The expression text the model stands for. */
  public String getValue() {
    return value;
  }

  /** The model as a map {value: expression text}. */
  public Value<ImmutableDictionary> toValue() {
    return Type.MAP.valueOf(ImmutableDictionary.of("value", Type.STRING.valueOf(value)));
  }
}
