// Stand-in for the platform: compares a synced record type and its source filter with the live source schema.
package com.torneno.record.sources.schema;

import com.torneno.common.query.LogicalExpression;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Expression;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;

import java.util.List;
import java.util.Optional;

public class SyncedRecordTypeSourceValidator {
  private final SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;

  public SyncedRecordTypeSourceValidator(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory) {
    this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
  }

  public SourceFieldDifferences sourceFieldDifferences(SupportsReadOnlyReplicatedRecordType recordType,
      Optional<List<SourceField>> preFetchedSourceFields) {
    throw new UnsupportedOperationException("SyncedRecordTypeSourceValidator.sourceFieldDifferences: not in the stand-in yet");
  }

  public Optional<LogicalExpression<?>> validateSourceFilter(Expression sourceFilter, SourceSystemConnector<?, ?> connector,
      String tableName, AppianScriptContext context) {
    throw new UnsupportedOperationException("SyncedRecordTypeSourceValidator.validateSourceFilter: not in the stand-in yet");
  }
}
