/*
 * Expression function that takes a data source name and a table name and asks the connector
 * factory for an RDBMS-table connector bound to that data source. It returns an expression boolean
 * saying whether that connector reports the table as present. The factory is supplied at
 * construction and held in a transient field, so it is not part of the function's serialized
 * state.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.core.Constants;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;

/**
 * a {@link Function} for checking if a database table with a given name exists
 * in a given data source
 *
 */
public class DoesTableExistInRdbmsDataSource extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "doesTableExistInRdbmsDataSource");
  private static final long serialVersionUID = 1L;

  private final transient SourceSystemConnectorFactory<?, ?> connectorFactory;

  public DoesTableExistInRdbmsDataSource(SourceSystemConnectorFactory<?, ?> factory) {
    connectorFactory = factory;
  }

  @Override
  public String[] getKeywords() {
    return new String[] {"datasource", "table"};
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) {
    // Exactly two arguments are required, and both runtime values are cast straight to String, so
    // a non-text value fails with a ClassCastException instead of an expression error.
    check(args, 2, 2);
    final String datasourceName = (String) args[0].getRuntimeValue().getValue();
    final String tableName = (String) args[1].getRuntimeValue().getValue();
    // Connector lookup and the existence check run outside any try block, so their exceptions
    // reach the caller unchanged rather than becoming an error dictionary as in the other
    // functions here.
    final SourceSystemConnector<?, ?> connector = connectorFactory.get(RecordSourceType.RDBMS_TABLE, datasourceName);
    final boolean doesTableExist = connector.doesTableExist(tableName);
    return Type.BOOLEAN.valueOf(doesTableExist ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE);
  }
}
