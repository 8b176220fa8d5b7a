/*
 * Reads rows from a CUSTOMER table source through the preview functions. The cases are a filtered
 * preview with custom field values and per-row errors, sorted and counted pages, a row found by an
 * identifier filter, and a connected-system source. For the connected system, use depends on
 * whether the config matches the saved type or the caller is in the set registered for the source.
 * Each test builds the source from the CUSTOMER statements through SourceTestData and binds
 * configs as ri! values.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.DECIMAL;
import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.cdt;
import static com.torneno.recordtypedesigner.RecordTypeDtos.customField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.eval;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.RecordTypeDtos.sourceCfgDto;
import static com.torneno.recordtypedesigner.RecordTypeDtos.store;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static com.torneno.recordtypedesigner.functions.SourceTestData.dataSource;
import static com.torneno.recordtypedesigner.functions.SourceTestData.tableCfg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.connectedsystems.ConnectedSystemService;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.security.auth.SpringSecurityContextHelper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;

class RecordSourceDataPreviewTest {
  /**
   * There are five rows, and edsger_dijkstra has a null SCORE. The lower snake-case names make
   * titleizeName's output easy to check.
   */
  private static final String[] CUSTOMER = {"CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, LAST_NAME VARCHAR(40), SCORE DECIMAL(5,2))",
      "INSERT INTO CUSTOMER VALUES (1, 'ada_lovelace', 9.5), (2, 'alan_turing', 8), (3, 'grace_hopper', 7.25), (4, 'edsger_dijkstra', NULL),"
          + " (5, 'barbara_liskov', 6)"};

  /**
   * Returns a table config over CUSTOMER that maps id, lastName and score to ID, LAST_NAME and
   * SCORE, with id as the record id. The filter may be null for all rows. Each call builds fresh
   * field maps, so it gets fresh field uuids.
   */
  private static Map<String, Object> cfg(String sourceType, String key, String filter) {
    return tableCfg(sourceType, key, "CUSTOMER", filter,
        List.of(field("id", INTEGER, "ID", true), field("lastName", TEXT, "LAST_NAME", false), field("score", DECIMAL, "SCORE", false)));
  }

  @Test
  void previewRowsCarryTheirSourceAndCustomFields() throws Exception {
    // The filter ID > 1 leaves rows 2 to 5.
    Map<String, Object> cfg = cfg("RDBMS_TABLE", dataSource(CUSTOMER), "a!queryFilter(field: \"ID\", operator: \">\", value: 1)");
    // displayName titleizes lastName. broken calls an undefined function, so each row carries an
    // error for that field instead of the whole preview failing.
    cfg.put("customFields", List.of(customField("displayName", TEXT, "titleizeName(lastName)"), customField("broken", INTEGER, "nosuchfn(id)")));
    Map<String, Value<?>> ri = Map.of("cfg", sourceCfgDto(cfg));
    // maxRows 2 keeps only rows 2 and 3 of the filtered source.
    String preview = eval("getRecordSourceDataPreview(sourceCfg: ri!cfg, maxRows: 2, recordTypeUuid: \"any\")", ri).toString();
    // Only the start of the broken field's error is matched, because the rest of its message is
    // not asserted.
    assertTrue(preview.startsWith("{success: true, result: {ID: 2, LAST_NAME: alan_turing, SCORE: 8, displayName: {value: Alan Turing,"
        + " error: }, broken: {value: , error: "), preview);
    assertTrue(preview.contains("}; {ID: 3, LAST_NAME: grace_hopper, SCORE: 7.25, displayName: {value: Grace Hopper, error: }, broken:"),
        preview);
    // Splitting on "nosuchfn" and subtracting one counts how often it occurs. Two occurrences
    // means each of the two rows names the undefined function in its error.
    assertEquals(2, preview.split("nosuchfn").length - 1, preview);
    // maxRows 0 still succeeds, with an empty result.
    assertEquals("{success: true, result: }", eval("getRecordSourceDataPreview(ri!cfg, 0, \"any\")", ri).toString());
  }

  /**
   * Class.forName loads and initializes the PagingInfo value class before its CDT type is looked
   * up by qname. startIndex is 1-based, as the tests below show.
   */
  private static Value<?> paging(int startIndex, int batchSize, String sortField, boolean ascending) throws Exception {
    Class.forName(com.torneno.type.cdt.value.PagingInfo.class.getName());
    return cdt(new QName("urn:torneno:types:system", "PagingInfo"), Map.of("startIndex", startIndex, "batchSize", batchSize,
        "sort", List.of(Map.of("field", sortField, "ascending", ascending))));
  }

  @Test
  void aPageIsReadSortedAndCounted() throws Exception {
    // There is no filter, so all five rows count.
    Value<?> cfg = sourceCfgDto(cfg("RDBMS_TABLE", dataSource(CUSTOMER), null));
    // LAST_NAME descending gives grace, edsger, barbara, alan, ada. Starting at 3 with a batch of
    // 2 yields barbara (5) and alan (2). totalCount counts the whole source, and identifiers come
    // from the ID column named in the fifth argument, in page order.
    assertEquals("[startIndex=3, batchSize=2, sort=[field=LAST_NAME, ascending=false], totalCount=5, data="
        + "{ID: 5, LAST_NAME: barbara_liskov, SCORE: 6}; {ID: 2, LAST_NAME: alan_turing, SCORE: 8}, identifiers=5; 2]",
        eval("getRecordSourceDataPreviewWithPagination(ri!cfg, 10, \"any\", ri!paging, \"ID\", false)",
            Map.of("cfg", cfg, "paging", paging(3, 2, "LAST_NAME", false))).getValue().toString());
  }

  @Test
  void aPageNeedsNoPrimaryKeyFieldAndAnEmptyPageOfAnEmptySourceStartsAtTheFirstRow() throws Exception {
    // This four-argument form names no primary key field.
    String pageCall = "getRecordSourceDataPreviewWithPagination(ri!cfg, 10, \"any\", ri!paging)";
    Value<?> cfg = sourceCfgDto(cfg("RDBMS_TABLE", dataSource(CUSTOMER), null));
    // The first two rows by ID ascending are returned, and identifiers stay empty because no key
    // field was given.
    assertEquals("[startIndex=1, batchSize=2, sort=[field=ID, ascending=true], totalCount=5, data="
        + "{ID: 1, LAST_NAME: ada_lovelace, SCORE: 9.5}; {ID: 2, LAST_NAME: alan_turing, SCORE: 8}, identifiers=]",
        eval(pageCall, Map.of("cfg", cfg, "paging", paging(1, 2, "ID", true))).getValue().toString());
    // ID > 5 matches none of the five rows.
    Value<?> empty = sourceCfgDto(cfg("RDBMS_TABLE", dataSource(CUSTOMER), "a!queryFilter(field: \"ID\", operator: \">\", value: 5)"));
    // A batch of 0 over an empty source reports startIndex 1 and totalCount 0. The preemptive
    // timeout fails the test rather than letting an empty page that never returns hang the run.
    assertEquals("[startIndex=1, batchSize=0, sort=[field=ID, ascending=true], totalCount=0, data=, identifiers=]",
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> eval(pageCall, Map.of("cfg", empty, "paging", paging(1, 0, "ID", true))))
            .getValue().toString());
  }

  @Test
  void aRowIsFoundByItsIdentifier() throws Exception {
    Value<?> cfg = sourceCfgDto(cfg("RDBMS_TABLE", dataSource(CUSTOMER), null));
    // The identifier filter ID = 3 returns that single row.
    assertEquals("{success: true, result: {ID: 3, LAST_NAME: grace_hopper, SCORE: 7.25}}", eval(
        "getRecordSourceDataByIdentifier(ri!cfg, \"any\", ri!expr)", Map.of("cfg", cfg, "expr",
        Value.valueOf("a!queryFilter(field: \"ID\", operator: \"=\", value: 3)"))).toString());
    // A filter on a column the table lacks comes back as success: false with the message, rather
    // than being thrown.
    assertEquals("{success: false, error: The table CUSTOMER has no column CUSTOMER_ID}", eval(
        "getRecordSourceDataByIdentifier(ri!cfg, \"any\", ri!expr)", Map.of("cfg", cfg, "expr",
        Value.valueOf("a!queryFilter(field: \"CUSTOMER_ID\", operator: \"=\", value: 3)"))).toString());
  }

  @Test
  void aConnectedSystemIsPreviewedWithTheSavedSourceOrByItsViewers() throws Exception {
    // The source key is registered with the set {"alice"}. Below, only alice can preview a config
    // that differs from the saved one.
    String cs = dataSource(CUSTOMER);
    HostContext.bean(ConnectedSystemService.class).put(cs, Set.of("alice"));
    Map<String, Object> saved = cfg("CONNECTED_SYSTEM", cs, null);
    String rtUuid = uuid();
    // The record type is stored with exactly this config, so passing saved together with rtUuid
    // matches the stored source.
    store(recordType(rtUuid, "Customer", saved));
    String call = "getRecordSourceDataByIdentifier(ri!cfg, ri!rt, \"a!queryFilter(field: \"\"ID\"\", operator: \"\"=\"\", value: 1)\")";
    String row = "{success: true, result: {ID: 1, LAST_NAME: ada_lovelace, SCORE: 9.5}}";
    Map<String, Value<?>> savedRi = Map.of("cfg", sourceCfgDto(saved), "rt", Value.valueOf(rtUuid));
    // bob is not in alice's set, but the saved config is accepted for him.
    assertEquals(row, SpringSecurityContextHelper.runAs("bob", () -> eval(call, savedRi)).toString());
    // The rebuilt config points at the same source and columns, but its field uuids are fresh, so
    // it no longer matches the saved one.
    Map<String, Value<?>> edited = Map.of("cfg", sourceCfgDto(cfg("CONNECTED_SYSTEM", cs, null)), "rt", Value.valueOf(rtUuid));
    // bob is refused the edited config.
    assertThrows(RuntimeException.class, () -> SpringSecurityContextHelper.runAs("bob", () -> eval(call, edited)));
    // alice, who is in the registered set, may preview the edited config.
    assertEquals(row, SpringSecurityContextHelper.runAs("alice", () -> eval(call, edited)).toString());
  }
}
