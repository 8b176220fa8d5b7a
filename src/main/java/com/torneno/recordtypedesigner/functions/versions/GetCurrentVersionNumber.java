/*
 * Expression function, under a system-domain id, that takes a record type UUID as its only keyword
 * argument and returns, as an integer value, the current version number the record type definition
 * service reports for it.
 */
package com.torneno.recordtypedesigner.functions.versions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.service.RecordTypeDefinitionService;

public class GetCurrentVersionNumber extends Function {
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "rtd_versions_getCurrentVersionNumber");
  private static final String[] KEYWORDS = new String[] { "recordTypeUuid" };
  
  /**
   * Transient, so it is not written out when the function is serialized.
   */
  private final transient RecordTypeDefinitionService rtdService;
  
  public GetCurrentVersionNumber(RecordTypeDefinitionService rtdService) {
    this.rtdService = rtdService;
    setKeywords(KEYWORDS);
  }
  
  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Minimum and maximum are both the keyword count, so exactly one argument is accepted.
    check(value, KEYWORDS.length, KEYWORDS.length);
    String recordTypeUuid = value[0].getRuntimeValue().toString();
    
    return Type.INTEGER.valueOf(rtdService.getCurrentVersionNumber(recordTypeUuid));
  }
}
