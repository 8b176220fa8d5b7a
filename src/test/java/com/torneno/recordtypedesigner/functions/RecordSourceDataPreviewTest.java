package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.functions.SourceTestData.customField;
import static com.torneno.recordtypedesigner.functions.SourceTestData.dataSource;
import static com.torneno.recordtypedesigner.functions.SourceTestData.eval;
import static com.torneno.recordtypedesigner.functions.SourceTestData.field;
import static com.torneno.recordtypedesigner.functions.SourceTestData.record;
import static com.torneno.recordtypedesigner.functions.SourceTestData.recordType;
import static com.torneno.recordtypedesigner.functions.SourceTestData.sourceCfg;
import static com.torneno.recordtypedesigner.functions.SourceTestData.sourceUuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.security.auth.SpringSecurityContextHelper;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class RecordSourceDataPreviewTest {
  private static final String[] CUSTOMER = {"CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, LAST_NAME VARCHAR(40), SCORE DECIMAL(5,2))",
      "INSERT INTO CUSTOMER VALUES (1, 'ada_lovelace', 9.5), (2, 'alan_turing', 8), (3, 'grace_hopper', 7.25), (4, 'edsger_dijkstra', NULL),"
          + " (5, 'barbara_liskov', 6)"};

  private static Value<?> cfg(String sourceType, String key, String filter, Record... customFields) {
    return sourceCfg(sourceType, sourceUuid(sourceType, key, "CUSTOMER"), filter,
        new Record[] {field("id", Type.INTEGER, "ID", true), field("lastName", Type.STRING, "LAST_NAME", false),
            field("score", Type.DOUBLE, "SCORE", false)}, customFields);
  }

  private static Value<?> text(String text) {
    return Type.STRING.valueOf(text);
  }

  @Test
  void previewRowsCarryTheirSourceAndCustomFields() throws Exception {
    Value<?> cfg = cfg("RDBMS_TABLE", dataSource(CUSTOMER), "a!queryFilter(field: \"ID\", operator: \">\", value: 1)",
        customField("displayName", Type.STRING, "titleizeName(lastName)"), customField("broken", Type.INTEGER, "nosuchfn(id)"));
    String preview = eval("getRecordSourceDataPreview(sourceCfg: ri!cfg, maxRows: 2, recordTypeUuid: \"any\")", "cfg", cfg).toString();
    assertTrue(preview.startsWith("{success: true, result: {ID: 2, LAST_NAME: alan_turing, SCORE: 8, displayName: {value: Alan Turing,"
        + " error: }, broken: {value: , error: "), preview);
    assertTrue(preview.contains("}; {ID: 3, LAST_NAME: grace_hopper, SCORE: 7.25, displayName: {value: Grace Hopper, error: }, broken:"),
        preview);
    assertEquals(2, preview.split("nosuchfn").length - 1, preview);
    assertEquals("{success: true, result: }", eval("getRecordSourceDataPreview(ri!cfg, 0, \"any\")", "cfg", cfg).toString());
  }

  @Test
  void aPageIsReadSortedAndCounted() throws Exception {
    Value<?> cfg = cfg("RDBMS_TABLE", dataSource(CUSTOMER), null);
    Class.forName(com.torneno.type.cdt.value.PagingInfo.class.getName());
    Value<?> paging = Value.valueOf(null, record(new QName("urn:torneno:types:system", "PagingInfo"), "startIndex", 3, "batchSize", 2,
        "sort", new Record[] {record(SortInfo.QNAME, "field", "LAST_NAME", "ascending", false)}));
    assertEquals("[startIndex=3, batchSize=2, sort=[field=LAST_NAME, ascending=false], totalCount=5, data="
        + "{ID: 5, LAST_NAME: barbara_liskov, SCORE: 6}; {ID: 2, LAST_NAME: alan_turing, SCORE: 8}, identifiers=5; 2]",
        eval("getRecordSourceDataPreviewWithPagination(ri!cfg, 10, \"any\", ri!paging, \"ID\", false)", "cfg", cfg, "paging", paging)
            .getValue().toString());
  }

  @Test
  void aRowIsFoundByItsIdentifier() throws Exception {
    Value<?> cfg = cfg("RDBMS_TABLE", dataSource(CUSTOMER), null);
    assertEquals("{success: true, result: {ID: 3, LAST_NAME: grace_hopper, SCORE: 7.25}}", eval(
        "getRecordSourceDataByIdentifier(ri!cfg, \"any\", ri!expr)", "cfg", cfg, "expr",
        text("a!queryFilter(field: \"ID\", operator: \"=\", value: 3)")).toString());
    assertEquals("{success: false, error: The table CUSTOMER has no column CUSTOMER_ID}", eval(
        "getRecordSourceDataByIdentifier(ri!cfg, \"any\", ri!expr)", "cfg", cfg, "expr",
        text("a!queryFilter(field: \"CUSTOMER_ID\", operator: \"=\", value: 3)")).toString());
  }

  @Test
  void aConnectedSystemIsPreviewedWithTheSavedSourceOrByItsViewers() throws Exception {
    String cs = dataSource(CUSTOMER);
    HostContext.bean(ConnectedSystemService.class).put(cs, Set.of("alice"));
    Value<?> saved = cfg("CONNECTED_SYSTEM", cs, null);
    String rtUuid = UUID.randomUUID().toString();
    HostContext.bean(RecordTypeDefinitionService.class).save(
        HostContext.bean(RecordTypeFactory.class).getRecordType(recordType(rtUuid, saved)).getDefinition());
    String call = "getRecordSourceDataByIdentifier(ri!cfg, ri!rt, \"a!queryFilter(field: \"\"ID\"\", operator: \"\"=\"\", value: 1)\")";
    String row = "{success: true, result: {ID: 1, LAST_NAME: ada_lovelace, SCORE: 9.5}}";
    assertEquals(row, SpringSecurityContextHelper.runAs("bob", () -> eval(call, "cfg", saved, "rt", text(rtUuid))).toString());
    Value<?> edited = cfg("CONNECTED_SYSTEM", cs, null);
    assertThrows(RuntimeException.class, () -> SpringSecurityContextHelper.runAs("bob", () -> eval(call, "cfg", edited, "rt", text(rtUuid))));
    assertEquals(row, SpringSecurityContextHelper.runAs("alice", () -> eval(call, "cfg", edited, "rt", text(rtUuid))).toString());
  }
}
