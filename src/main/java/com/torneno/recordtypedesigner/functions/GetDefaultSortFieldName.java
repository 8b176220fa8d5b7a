/*
 * Returns the selection label of the deepest first choice in a list of nested sort choices, or a
 * typed null string when the list is empty. The single argument is converted through JAXB into
 * NestedChoice objects, and a conversion failure is rethrown as IllegalArgumentException.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.common.xml.JaxbConverter;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.NestedChoice;

public class GetDefaultSortFieldName extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "getDefaultSortFieldName");
  private static final long serialVersionUID = 1L;
  private final transient TypeService typeService;
  /**
   * Keyword name for the one argument, registered through setKeywords in the constructor.
   */
  private static final String[] KEYWORDS = {"nestedSortFields"};

  public GetDefaultSortFieldName(final TypeService typeService) {
    this.typeService = typeService;
    this.setKeywords(KEYWORDS);
  }

  @Override
  public Value<?> eval(EvalPath evalPath, final Value[] values, final AppianScriptContext appianScriptContext)
      throws ScriptException {
    check(values, 1, 1);
    try {
      final NestedChoice[] nestedSortFields = JaxbConverter.toArray(ServerAPI.valueToTypedValue(values[0]),
          NestedChoice.class, typeService);
      // An empty list yields a typed null string rather than an error.
      if (nestedSortFields.length == 0) {
        return Type.STRING.nullValue();
      }
      NestedChoice currentSelection = nestedSortFields[0];
      // Follows only the first nested choice at each level until it reaches one with none; for A
      // holding [B, X] and B holding [C], the walk goes A, B, C and returns C's label.
      while (!currentSelection.getNestedChoices().isEmpty()) {
        currentSelection = currentSelection.getNestedChoices().get(0);
      }
      return Type.STRING.valueOf(currentSelection.getSelectionLabel());
    } catch (JaxbConversionException e) {
      throw new IllegalArgumentException(e);
    }
  }

}
