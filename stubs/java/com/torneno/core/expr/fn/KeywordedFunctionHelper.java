// Stand-in for the platform: declares a function's keyword parameters and reads its arguments by keyword.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeywordedFunctionHelper {
  private final List<String> keywords;
  private final List<Boolean> required;

  private KeywordedFunctionHelper(List<String> keywords, List<Boolean> required) {
    this.keywords = keywords;
    this.required = required;
  }

  public static Builder builder() {
    return new Builder();
  }

  /** A required argument that is missing or null fails. */
  public KeywordedParamMap toKeywordedMap(Value<?>[] values) throws FunctionException {
    if (values.length > keywords.size()) {
      throw new FunctionException("Expected at most " + keywords.size() + " arguments but got " + values.length);
    }
    Map<String, Value<?>> params = new LinkedHashMap<>();
    for (int i = 0; i < keywords.size(); i++) {
      Value<?> value = i < values.length ? values[i] : null;
      if (required.get(i) && Value.isNull(value)) {
        throw new FunctionException("The argument " + keywords.get(i) + " is required and must not be null");
      }
      if (value != null) {
        params.put(keywords.get(i), value);
      }
    }
    return new KeywordedParamMap(params);
  }

  public static class Builder {
    private final List<String> keywords = new ArrayList<>();
    private final List<Boolean> required = new ArrayList<>();

    public Builder requiredNotNull(String keyword) {
      keywords.add(keyword);
      required.add(true);
      return this;
    }

    public Builder optional(String keyword) {
      keywords.add(keyword);
      required.add(false);
      return this;
    }

    /** Registers the keywords, in declaration order, on the function. */
    public KeywordedFunctionHelper build(Function function) {
      function.setKeywords(keywords.toArray(new String[0]));
      return new KeywordedFunctionHelper(List.copyOf(keywords), List.copyOf(required));
    }
  }

  public static class KeywordedParamMap {
    private final Map<String, Value<?>> params;

    KeywordedParamMap(Map<String, Value<?>> params) {
      this.params = params;
    }

    /** Null when it was not given. */
    public Value<?> getValue(String keyword) {
      return params.get(keyword);
    }

    public String getString(String keyword) {
      return Type.STRING.castStorage(params.get(keyword));
    }

    public boolean getBoolean(String keyword, boolean defaultValue) {
      Integer b = Type.BOOLEAN.castStorage(params.get(keyword));
      return b == null ? defaultValue : b != 0;
    }
  }
}
