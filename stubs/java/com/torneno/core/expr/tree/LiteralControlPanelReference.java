// Stand-in for the platform: a literal reference to a control panel by its name (cp!{name}); it evaluates to that reference.
package com.torneno.core.expr.tree;

import com.torneno.core.data.ControlPanelReference;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Value;

public class LiteralControlPanelReference extends LiteralObjectReference {
  private static final long serialVersionUID = 1L;
  private final String name;

  public LiteralControlPanelReference(String name) {
    this.name = name;
  }

  @Override
  public String asStoredForm() {
    return "cp!{" + name + "}";
  }

  @Override
  public Value<?> eval(EvalPath evalPath, AppianScriptContext context) {
    return Value.valueOf(context.getSession(), (ControlPanelReference) () -> name);
  }
}
