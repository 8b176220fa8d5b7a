// Stand-in for the platform: compares a synced record type and its source filter with the live source schema.
package com.torneno.record.sources.schema;

import com.torneno.common.query.LogicalExpression;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.systemconnector.SourceQueryFilter;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.type.AppianTypeLong;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class SyncedRecordTypeSourceValidator {
  private final SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;

  public SyncedRecordTypeSourceValidator(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory) {
    this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
  }

  public SourceFieldDifferences sourceFieldDifferences(SupportsReadOnlyReplicatedRecordType recordType,
      Optional<List<SourceField>> preFetchedSourceFields) {
    ReadOnlyRecordSource source = ((ReadOnlyRecordTypeDefinition) recordType).getReadOnlyRecordSource();
    SourceTableUrn urn = new SourceTableUrnParser().parse(source.getSourceType(), source.getSourceUuid());
    Map<String, SourceField> byName = byName(preFetchedSourceFields.isPresent() ? preFetchedSourceFields.get()
        : sourceSystemConnectorFactory.get(source.getSourceType(), urn.getSourceSystemKey()).getFields(urn.getTableName()));
    List<SourceFieldMismatch> mismatches = new ArrayList<>();
    Set<String> mapped = new HashSet<>();
    for (ReadOnlyRecordSourceField field : source.getSourceFieldsReadOnly()) {
      SourceField sourceField = byName.get(field.getSourceFieldName());
      Type<?> type = Type.getType(field.getType());
      if (sourceField == null) {
        mismatches.add(new SourceFieldMismatch(field, null, EnumSet.of(SchemaMismatchType.MISSING)));
      } else if (type == null || !sourceField.getInterchangeableAppianTypeIds().contains(type.getTypeId())) {
        mismatches.add(new SourceFieldMismatch(field, sourceField, EnumSet.of(SchemaMismatchType.INCOMPATIBLE_TYPE)));
      }
      mapped.add(field.getSourceFieldName());
    }
    List<SourceField> unmapped = byName.values().stream().filter(field -> !mapped.contains(field.getName()))
        .collect(Collectors.toCollection(ArrayList::new));
    List<SourceFilterMismatch> filterMismatches = source.getSourceFilterExpr().isEmpty() ? List.of()
        : filterMismatches(SourceQueryFilter.parse(source.getSourceFilterExpr(), AppianScriptContextBuilder.init().build()), byName);
    return new SourceFieldDifferences(unmapped, mismatches, filterMismatches);
  }

  // Valid when each condition names a column of the table with a value of a matching kind.
  public Optional<LogicalExpression<?>> validateSourceFilter(Expression sourceFilter, SourceSystemConnector<?, ?> connector,
      String tableName, AppianScriptContext context) {
    SourceQueryFilter filter = SourceQueryFilter.parse(sourceFilter.getDisplayExpression(), context);
    List<SourceFilterMismatch> mismatches = filterMismatches(filter, byName(connector.getFields(tableName)));
    if (!mismatches.isEmpty()) {
      throw new SourceFilterInvalidException(SourceFilterInvalidException.Reason.SOURCE_FIELD_MISMATCH, null, mismatches);
    }
    return Optional.of(filter);
  }

  private static Map<String, SourceField> byName(List<? extends SourceField> fields) {
    Map<String, SourceField> byName = new LinkedHashMap<>();
    fields.forEach(field -> byName.put(field.getName(), field));
    return byName;
  }

  private static List<SourceFilterMismatch> filterMismatches(SourceQueryFilter filter, Map<String, SourceField> byName) {
    List<SourceFilterMismatch> mismatches = new ArrayList<>();
    for (SourceQueryFilter.Condition condition : filter.getConditions()) {
      SourceField field = byName.get(condition.getField());
      if (field == null) {
        mismatches.add(new SourceFilterMismatch(condition, SchemaMismatchType.MISSING));
      } else if (condition.getItems().stream().anyMatch(item -> !matches(item, field.getRecommendedAppianTypeId()))) {
        mismatches.add(new SourceFilterMismatch(condition, SchemaMismatchType.INCOMPATIBLE_TYPE));
      }
    }
    return mismatches;
  }

  // Numbers match number columns and text matches text columns; null matches any column.
  private static boolean matches(Value<?> item, long columnTypeId) {
    return item.isNull() || kind(item.getType().getTypeId()) == kind(columnTypeId);
  }

  private static long kind(long typeId) {
    return typeId == AppianTypeLong.DOUBLE ? AppianTypeLong.INTEGER : typeId == AppianTypeLong.USERNAME ? AppianTypeLong.STRING : typeId;
  }
}
