// Stand-in for the platform: an expression function, called with its arguments evaluated and placed by position.
package com.torneno.core.expr.fn;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;

import java.io.Serializable;

public abstract class Function implements Serializable {
  private static final long serialVersionUID = 1L;
  private String[] keywords;

  public abstract Value eval(EvalPath evalPath, Value<?>[] values, AppianScriptContext context) throws ScriptException;

  protected static void check(Value<?>[] values, int min, int max) {
    ParameterCountException.check(values, min, max);
  }

  protected void setKeywords(String[] keywords) {
    this.keywords = keywords == null ? null : keywords.clone();
  }

  /** Null when none are declared. */
  public String[] getKeywords() {
    return keywords == null ? null : keywords.clone();
  }
}
