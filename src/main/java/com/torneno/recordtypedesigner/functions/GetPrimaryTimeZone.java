/*
 * Script function that returns the primary time zone's identifier as a string; it reads no
 * arguments and does not call check, so any values passed are ignored.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.globalization.UserGlobalizationUtils;

import java.util.TimeZone;

/**
 * Returns the ID of the primary time zone.
 */
public class GetPrimaryTimeZone extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getPrimaryTimeZone");
  private static final long serialVersionUID = 1L;

  @Override
  public Value eval(final EvalPath evalPath, final Value[] values, final AppianScriptContext appianScriptContext)
      throws ScriptException {
    TimeZone primaryTz = UserGlobalizationUtils.getPrimaryTimeZone();
    // getID gives the zone's ID string, for example "America/New_York", rather than its display
    // name or offset.
    return Type.STRING.valueOf(primaryTz.getID());
  }

}
