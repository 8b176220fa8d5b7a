// Stand-in for the platform: the few built-in functions the stand-in evaluates itself (a!map, loggedInUser).
package com.torneno.core.expr.tree;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class BuiltinCall extends FunctionCall {
  private static final long serialVersionUID = 1L;
  private static final Id MAP = new Id(Domain.SYS, "map");
  private static final Id LOGGED_IN_USER = new Id(Domain.SYS, "loggedInUser");

  public BuiltinCall(TokenText source, Id id, Tree[] body, String[] keywords) {
    super(source, id, body, keywords);
  }

  public static boolean isBuiltin(Id id) {
    return MAP.equals(id) || LOGGED_IN_USER.equals(id);
  }

  /** a!map(key: value, ...) gives a map of its keyword arguments in order; loggedInUser() the user the evaluation runs as. */
  @Override
  protected Value<?> call(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    Tree[] body = getBody();
    if (LOGGED_IN_USER.equals(getId())) {
      ParameterCountException.check(body, 0, 0);
      return Type.USERNAME.valueOf(SpringSecurityContextHelper.getCurrentUser());
    }
    String[] keywords = getKeywords();
    Map<String, Value<?>> map = new LinkedHashMap<>();
    for (int i = 0; i < body.length; i++) {
      if (keywords == null || keywords[i] == null) {
        throw new ParseTreeException(getName() + " takes only keyword arguments");
      }
      map.put(keywords[i], body[i].eval(evalPath.addPosition(i), context));
    }
    return Type.MAP.valueOf(ImmutableDictionary.of(map));
  }
}
