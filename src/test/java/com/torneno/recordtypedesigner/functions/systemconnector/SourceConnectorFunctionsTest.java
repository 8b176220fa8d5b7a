/*
 * Checks the functions that read a relational source created by SourceTestData. They list tables
 * and check whether one exists, describe a table's columns, count rows with and without a source
 * filter, and reject bad filters with messages. They also list id generators. The remaining tests
 * cover a missing data source or table and a connected system that only its viewers may read.
 * Results are mostly compared in their printed "{success: ..., result or error: ...}" form.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.dto;
import static com.torneno.recordtypedesigner.RecordTypeDtos.eval;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.RecordTypeDtos.sourceCfgDto;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static com.torneno.recordtypedesigner.functions.SourceTestData.dataSource;
import static com.torneno.recordtypedesigner.functions.SourceTestData.tableCfg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SourceConnectorFunctionsTest {
  /**
   * Shared DDL. Each test creates its own data source from it through dataSource.
   */
  private static final String CUSTOMER = "CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, EMAIL VARCHAR(50), SCORE DECIMAL(5,2))";

  /**
   * A source config with no filter and no fields, enough for functions that read only the type,
   * key and table.
   */
  private static Value<?> source(String sourceType, String key, String table) {
    return sourceCfgDto(tableCfg(sourceType, key, table, null, List.of()));
  }

  /**
   * Builds a record type over CUSTOMER with the given filter and fields and returns its printed
   * row count result.
   */
  private static String count(String ds, String filter, List<Map<String, Object>> fields) throws Exception {
    Value<?> rt = dto(recordType(uuid(), "Customer", tableCfg("RDBMS_TABLE", ds, "CUSTOMER", filter, fields)));
    return eval("getNumRowsForSourceTable(ri!rt)", Map.of("rt", rt)).toString();
  }

  @Test
  void tablesAndTheirExistenceAreReadFromTheDataSource() throws Exception {
    // The quoted lower-case table keeps its case. The view is listed as well, after the two tables
    // in this output.
    String ds = dataSource(CUSTOMER, "CREATE TABLE \"order_line\" (ID INT)", "CREATE VIEW ACTIVE_CUSTOMER AS SELECT * FROM CUSTOMER");
    assertEquals("{success: true, result: {label: CUSTOMER, name: CUSTOMER}; {label: order_line, name: order_line}; "
        + "{label: ACTIVE_CUSTOMER, name: ACTIVE_CUSTOMER}}",
        eval("getSourceTables(sourceType: \"RDBMS_TABLE\", dataSourceName: ri!ds)", Map.of("ds", Value.valueOf(ds))).toString());
    assertEquals(Value.TRUE, eval("doesTableExistInRdbmsDataSource(ri!ds, \"order_line\")", Map.of("ds", Value.valueOf(ds))));
    // The name must match exactly: "order_line" exists and "ORDER_LINE" does not.
    assertEquals(Value.FALSE, eval("doesTableExistInRdbmsDataSource(ri!ds, \"ORDER_LINE\")", Map.of("ds", Value.valueOf(ds))));
  }

  @Test
  void fieldsCarryTypesKeysAndUniqueness() throws Exception {
    // AT is indexed, the only column reported with isRollingSyncSupportedIndex true. The BLOB
    // column DATA is absent from the expected result.
    String ds = dataSource("CREATE TABLE EVENT (ID INT PRIMARY KEY, CODE VARCHAR(9) UNIQUE, AT TIMESTAMP, DATA BLOB)",
        "CREATE INDEX EVENT_AT ON EVENT (AT)");
    String t = "{urn:torneno:types}";
    // The primary key ID is reported unique as well as CODE; each column gets a recommended type
    // and its interchangeable types.
    assertEquals("{success: true, result: {name: ID, sourceFieldType: INTEGER, isPrimaryKey: true, isUnique: true, type: " + t
        + "Integer, interchangeableTypes: " + t + "Integer; " + t + "Decimal; " + t + "Text, isRollingSyncSupportedIndex: false}; "
        + "{name: CODE, sourceFieldType: CHARACTER VARYING, isPrimaryKey: false, isUnique: true, type: " + t + "Text, "
        + "interchangeableTypes: " + t + "Text; " + t + "User, isRollingSyncSupportedIndex: false}; "
        + "{name: AT, sourceFieldType: TIMESTAMP, isPrimaryKey: false, isUnique: false, type: " + t + "Datetime, "
        + "interchangeableTypes: " + t + "Datetime; " + t + "Text, isRollingSyncSupportedIndex: true}}",
        eval("getFieldsForSourceTable(recordSource: ri!src)", Map.of("src", source("RDBMS_TABLE", ds, "EVENT"))).toString());
  }

  @Test
  void rowsAreCountedWithAndWithoutTheSourceFilter() throws Exception {
    String ds = dataSource(CUSTOMER, "INSERT INTO CUSTOMER (ID, EMAIL, SCORE) VALUES (1, 'a@x.org', 1.5), (2, 'b@y.org', 7),"
        + " (3, 'c@x.org', 9.25), (4, NULL, NULL), (5, 'd@z.org', 2)");
    List<Map<String, Object>> fields = List.of(field("id", INTEGER, "ID", true), field("email", TEXT, "EMAIL", false));
    // Without a filter all five rows count.
    assertEquals("{success: true, result: 5}", count(ds, null, fields));
    String filter = "a!queryLogicalExpression(operator: \"OR\", filters: {a!queryFilter(field: \"EMAIL\", operator: \"ends with\","
        + " value: \"@x.org\"), a!queryFilter(\"SCORE\", \"between\", {5, 8})}, logicalExpressions: "
        + "a!queryFilter(field: \"EMAIL\", operator: \"is null\"))";
    assertEquals("{success: true, result: 4}", count(ds, filter, fields));
  }

  @Test
  void sourceFiltersThatTheJobRefusesGiveTheirMessages() throws Exception {
    String ds = dataSource(CUSTOMER);
    // Each pair is a filter and the error the row count reports for it.
    String[][] cases = {
        {"a!queryFilter(field: \"ID\", operator: \"=\", value: cons!MAX_ID)", "Source filters cannot reference constants."},
        {"a!queryFilter(field: \"ID\", operator: \"=\", value: rule!maxId())", "Source filters cannot reference rules."},
        {"titleizeName(\"ID\")", "The source filter must be a query filter or a logical expression of query filters."},
        {"a!queryFilter(field: \"AGE\", operator: \">\", value: 3)", "The source filter field AGE does not exist in the source."},
        {"a!queryFilter(field: \"ID\", operator: \"=\", value: \"one\")",
            "The source filter condition ID = one compares values of different types."}};
    for (String[] c : cases) {
      // The filter text is the assertion message, so a failure names its case.
      assertEquals("{success: false, error: " + c[1] + "}", count(ds, c[0], List.of()), c[0]);
    }
  }

  @Test
  void sequencesAreTheRecordIdGenerators() throws Exception {
    String ds = dataSource("CREATE SEQUENCE CUSTOMER_SEQ", "CREATE SEQUENCE ORDER_SEQ");
    Value<?> src = source("RDBMS_TABLE", ds, "CUSTOMER");
    Value<?> generators = eval("getRecordIdGenerators(recordSourceCfg: ri!src)", Map.of("src", src));
    String[] uuids = (String[]) generators.getValue();
    // Two sequences give two generator uuids, in ascending order.
    assertEquals(2, uuids.length);
    assertTrue(uuids[0].compareTo(uuids[1]) < 0);
    // The same generators come back for ORDERS, a table that does not exist.
    assertEquals(generators, eval("getRecordIdGenerators(ri!src)", Map.of("src", source("RDBMS_TABLE", ds, "ORDERS"))));
    assertEquals(Value.TRUE, eval("supportsRecordIdGeneration(ri!src)", Map.of("src", src)));
  }

  @Test
  void aDataSourceThatDoesNotExistOrAMissingTableGivesTheJobsMessages() throws Exception {
    Value<?> missing = source("RDBMS_TABLE", "nowhere", "CUSTOMER");
    // Evaluated with no bound inputs. Listing tables of an unknown data source gives a failure
    // result, not an exception.
    assertEquals("{success: false, error: The tables of this data source could not be read.}",
        HostContext.eval("getSourceTables(\"RDBMS_TABLE\", \"nowhere\")").toString());
    assertEquals("{success: false, error: The data source nowhere does not exist.}",
        eval("getFieldsForSourceTable(ri!src)", Map.of("src", missing)).toString());
    // Id generation support is plainly false for the missing data source.
    assertEquals(Value.FALSE, eval("supportsRecordIdGeneration(ri!src)", Map.of("src", missing)));
    // Unlike the functions above, the existence check throws for an unknown data source.
    assertThrows(RuntimeException.class, () -> HostContext.eval("doesTableExistInRdbmsDataSource(\"nowhere\", \"CUSTOMER\")"));
    String ds = dataSource(CUSTOMER);
    // The data source exists but CUSTOMERS does not, which gives a different message.
    assertEquals("{success: false, error: The source data could not be read.}",
        eval("getFieldsForSourceTable(ri!src)", Map.of("src", source("RDBMS_TABLE", ds, "CUSTOMERS"))).toString());
  }

  @Test
  void aConnectedSystemIsReadOnlyByItsViewers() throws Exception {
    String cs = dataSource(CUSTOMER);
    // Registers the data source as a connected system that only alice may see.
    HostContext.bean(ConnectedSystemService.class).put(cs, Set.of("alice"));
    String call = "getSourceTables(sourceType: \"CONNECTED_SYSTEM\", dataSourceName: ri!cs)";
    // bob is refused with an exception rather than a failure result.
    assertThrows(RuntimeException.class, () -> SpringSecurityContextHelper.runAs("bob", () -> eval(call, Map.of("cs", Value.valueOf(cs)))));
    assertEquals("{success: true, result: {label: CUSTOMER, name: CUSTOMER}}",
        SpringSecurityContextHelper.runAs("alice", () -> eval(call, Map.of("cs", Value.valueOf(cs)))).toString());
  }
}
