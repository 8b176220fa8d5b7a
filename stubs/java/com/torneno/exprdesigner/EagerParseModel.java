// Stand-in for the platform: the expression editor's model of an expression: a node with its kind, display text and child nodes.
package com.torneno.exprdesigner;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EagerParseModel {
  private final String type;
  private final String keyword;
  private final String value;
  private final List<EagerParseModel> children;

  EagerParseModel(String type, String keyword, String value, List<EagerParseModel> children) {
    this.type = type;
    this.keyword = keyword;
    this.value = value;
    this.children = children;
  }

  /** Display form. */
  public String getValue() {
    return value;
  }

  /** {type, keyword, value, children}. */
  public Value<ImmutableDictionary> toValue() {
    Map<String, Value<?>> map = new LinkedHashMap<>();
    map.put("type", Type.STRING.valueOf(type));
    map.put("keyword", Type.STRING.valueOf(keyword));
    map.put("value", Type.STRING.valueOf(value));
    map.put("children", Type.LIST_OF_MAP.valueOf(children.stream().map(c -> c.toValue().getValue()).toArray(ImmutableDictionary[]::new)));
    return Type.MAP.valueOf(ImmutableDictionary.of(map));
  }
}
