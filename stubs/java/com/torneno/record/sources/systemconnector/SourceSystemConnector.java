// Stand-in for the platform: reads the tables, columns, row counts and id generators of one source system.
package com.torneno.record.sources.systemconnector;

import com.torneno.common.query.LogicalExpression;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceRecordIdGenerator;
import com.torneno.record.sources.schema.SourceTable;

import java.util.List;

public interface SourceSystemConnector<T extends SourceTable, F extends SourceField> {
  List<T> getTables();

  List<F> getFields(String tableName);

  boolean doesTableExist(String tableName);

  int getNumRows(String tableName, LogicalExpression<?> filter);

  boolean supportsRecordIdGeneration();

  List<SourceRecordIdGenerator> getRecordIdGenerators();
}
