package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordTypeConstants;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrnGenerator;
import com.torneno.recordtypedesigner.HostContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

/** Source test data: fresh H2 data sources, source configuration and record type values, and evaluation with ri! inputs. */
public final class SourceTestData {
  private SourceTestData() {
  }

  /** A new in-memory data source, registered under a fresh name, with the statements run on it. */
  public static String dataSource(String... statements) throws Exception {
    String name = "ds" + UUID.randomUUID().toString().replace("-", "");
    String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
    System.setProperty("datasource." + name + ".url", url);
    try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
    return name;
  }

  /** Evaluates through the host's engine with ri! inputs given as name, value pairs. */
  public static Value<?> eval(String expression, Object... riInputs) throws Exception {
    HostContext.get();
    AppianBindings bindings = new AppianBindings();
    for (int i = 0; i < riInputs.length; i += 2) {
      bindings.set(new Id(Domain.RI, (String) riInputs[i]), (Value<?>) riInputs[i + 1]);
    }
    return ExpressionEvaluator.evalWithContext(expression, AppianScriptContextBuilder.init().bindings(bindings).build());
  }

  public static String sourceUuid(String sourceType, String key, String table) {
    return HostContext.bean(SourceTableUrnGenerator.class).generate(RecordSourceType.valueOf(sourceType), key, table).toString();
  }

  /** A CDT instance of the type, with the fields given as name, value pairs (the others null). */
  public static Record record(QName typeName, Object... fieldValues) {
    Type<Record> type = Type.getType(typeName);
    List<String> names = Arrays.asList(type.getFieldNames());
    Object[] values = new Object[names.size()];
    for (int i = 0; i < fieldValues.length; i += 2) {
      values[names.indexOf((String) fieldValues[i])] = fieldValues[i + 1];
    }
    return new Record(type, values);
  }

  public static Record field(String fieldName, Type<?> type, String sourceFieldName, boolean isRecordId) {
    return record(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, "uuid", UUID.randomUUID().toString(), "fieldName", fieldName,
        "type", type.getQNameAsString(), "sourceFieldName", sourceFieldName, "isRecordId", isRecordId, "isUnique", isRecordId);
  }

  public static Record customField(String fieldName, Type<?> type, String expression) {
    return record(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, "uuid", UUID.randomUUID().toString(), "fieldName", fieldName,
        "type", type.getQNameAsString(), "isCustomField", true, "customFieldExpr", expression);
  }

  /** A source configuration with a fresh uuid. */
  public static Value<?> sourceCfg(String sourceType, String sourceUuid, String filter, Record[] fields, Record... customFields) {
    return Value.valueOf(null, record(DesignerDtoRecordSourceCfgConstants.QNAME, "uuid", UUID.randomUUID().toString(),
        "sourceType", sourceType,
        "sourceUuid", sourceUuid, "sourceFilterExpr", filter, "sourceFields", fields, "customFields", customFields));
  }

  public static Value<?> recordType(Value<?> sourceCfg) {
    return recordType(UUID.randomUUID().toString(), sourceCfg);
  }

  public static Value<?> recordType(String uuid, Value<?> sourceCfg) {
    return Value.valueOf(null, record(DesignerDtoRecordTypeConstants.QNAME, "uuid", uuid, "name", "Customer " + uuid,
        "isReplicaEnabled", true, "sourceCfg", sourceCfg));
  }
}
