/*
 * Backs the sys function doesDataSourceExist, which takes a data source name and returns a boolean
 * Value. The result tells whether that name is among the configuration's non-primary data source
 * keys.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rdbms.config.DataConfiguration;

public class DoesDataSourceExist extends Function {
  private static final long serialVersionUID = 1L;
  /**
   * Transient, so it is left out when the function is serialized.
   */
  private final transient DataConfiguration dataConfiguration;

  public static final Id FN_ID = new Id(Domain.SYS, "doesDataSourceExist");
  
  public DoesDataSourceExist(DataConfiguration dataConfiguration) {
    this.dataConfiguration = dataConfiguration;
  }
  
  @Override
  public String[] getKeywords() {
    return new String[]{ "datasource" };
  }
  
  @Override
  public Value eval(EvalPath evalPath, Value value[], AppianScriptContext context) {
    check(value, 1, 1);
    // The argument's runtime value must be a String or null; any other type fails this cast.
    String datasourceName = (String) value[0].getRuntimeValue().getValue();
    boolean datasourceExists = dataConfiguration.getNonPrimaryDataSourceKeys().contains(datasourceName);
    return Type.BOOLEAN.valueOf(datasourceExists ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
  }

}
