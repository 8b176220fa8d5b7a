/*
 * Turns one name into a display title: it casts the argument to a string, strips every special
 * character and pretty-prints what remains.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.common.util.FormBuilderPrettyPrintUtil;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.designview.formbuilder.FormBuilderUtils;

public class TitleizeName extends Function {

  public static final String FN_NAME = "titleizeName";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final String[] KEYWORDS = {"name"};
  private static final long serialVersionUID = 1L;

  public TitleizeName() {
    setKeywords(KEYWORDS);
  }

  @Override
  public Value<String> eval(EvalPath evalPath, Value[] values, AppianScriptContext context) throws ScriptException {
    // Exactly one argument is accepted. Stripping happens before pretty-printing, so the printer
    // sees only the stripped text.
    check(values, 1, 1);
    String name = Type.STRING.castStorage(values[0], context);
    String titleizedName = FormBuilderPrettyPrintUtil.prettyPrint(FormBuilderUtils.nameStrippedOfAllSpecialCharacters(name));
    return Type.STRING.valueOf(titleizedName);
  }
}
