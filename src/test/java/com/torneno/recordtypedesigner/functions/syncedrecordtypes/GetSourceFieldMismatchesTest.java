/*
 * Checks getSourceFieldMismatches, which compares a record type's fields, custom fields and source
 * filter with the columns of its source table. The first test runs it twice: first against the
 * live CUSTOMER table in a fresh test data source, then against a column list passed in as a
 * second argument. The results differ only because the list replaces the table. The second test
 * shows that a data source that cannot be read yields four empty lists rather than an error.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static com.torneno.recordtypedesigner.RecordTypeDtos.BOOLEAN;
import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.cdt;
import static com.torneno.recordtypedesigner.RecordTypeDtos.customField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.dto;
import static com.torneno.recordtypedesigner.RecordTypeDtos.eval;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static com.torneno.recordtypedesigner.functions.SourceTestData.dataSource;
import static com.torneno.recordtypedesigner.functions.SourceTestData.tableCfg;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GetSourceFieldMismatchesTest {

  @Test
  void recordFieldsAndTheSourceFilterAreComparedWithTheLiveTable() throws Exception {
    String ds = dataSource("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), SCORE DECIMAL(5,2), NOTES CLOB)");
    // Typed BOOLEAN over the DECIMAL column SCORE, so its uuid is reported as mismatched. SCORE
    // still shows among the unmapped source fields.
    Map<String, Object> score = field("score", BOOLEAN, "SCORE", false);
    // AGE is not a column of CUSTOMER, so this field is mismatched too.
    Map<String, Object> age = field("age", INTEGER, "AGE", false);
    List<Map<String, Object>> fields = List.of(field("id", INTEGER, "ID", true), field("name", TEXT, "NAME", false), score, age);
    // A custom field has no source column; it is listed as mapped with an empty source field name.
    Map<String, Object> label = customField("label", TEXT, "name");
    // The filter names STATUS, which the table lacks, so the result reports STATUS with reason
    // MISSING.
    Map<String, Object> cfg = tableCfg("RDBMS_TABLE", ds, "CUSTOMER", "a!queryFilter(field: \"STATUS\", operator: \"=\", value: \"open\")",
        fields);
    // Set after tableCfg, on the mutable map it returns, because tableCfg takes no custom fields.
    cfg.put("customFields", List.of(label));
    Value<?> rt = dto(recordType(uuid(), "Customer", cfg));
    String t = "{urn:torneno:types}";
    // List values print joined by "; ", so the expected text joins the uuids the same way, in
    // field order.
    String uuids = score.get("uuid") + "; " + age.get("uuid");
    // Only ID, NAME and the custom label count as mapped. NOTES (a CLOB) is unmapped with Text
    // recommended, and SCORE is unmapped with Decimal recommended.
    assertEquals("{mismatchedRecordFieldUuids: " + uuids + ", unmappedSourceFields: "
        + "{name: NOTES, sourceFieldType: CHARACTER LARGE OBJECT, recommendedType: " + t + "Text, interchangeableTypes: " + t + "Text; "
        + t + "User, isUnique: false, isPrimaryKey: false}; {name: SCORE, sourceFieldType: DECIMAL, recommendedType: " + t + "Decimal, "
        + "interchangeableTypes: " + t + "Decimal; " + t + "Text, isUnique: false, isPrimaryKey: false}, mappedRecordFields: "
        + "{recordFieldName: id, recordFieldType: " + t + "Integer, uuid: " + fields.get(0).get("uuid") + ", recordFieldSubType: , "
        + "sourceField: {name: ID}}; {recordFieldName: name, recordFieldType: " + t + "Text, uuid: " + fields.get(1).get("uuid")
        + ", recordFieldSubType: , sourceField: {name: NAME}}; {recordFieldName: label, recordFieldType: " + t + "Text, uuid: "
        + label.get("uuid")
        + ", recordFieldSubType: , sourceField: {name: }}, sourceFilterMismatches: {sourceField: STATUS, reason: MISSING}}",
        eval("getSourceFieldMismatches(recordType: ri!rt)", Map.of("rt", rt)).toString());

    // A single supplied column, ID; its interchangeable types are part of the input rather than
    // read from the table.
    Map<String, Object> idColumn = Map.of("type", t + "Integer", "sourceFieldName", "ID", "sourceFieldType", "INTEGER", "isRecordId", true,
        "isUnique", true, "interchangeableTypes", List.of(t + "Integer", t + "Boolean"));
    // With only ID supplied, name's column NAME is missing, so name joins the mismatched uuids
    // ahead of score and age. No supplied column is left unmapped. The filter check still reports
    // STATUS missing.
    assertEquals("{mismatchedRecordFieldUuids: " + fields.get(1).get("uuid") + "; " + uuids + ", unmappedSourceFields: , "
        + "mappedRecordFields: {recordFieldName: id, recordFieldType: " + t + "Integer, uuid: " + fields.get(0).get("uuid")
        + ", recordFieldSubType: , sourceField: {name: ID}}; {recordFieldName: label, recordFieldType: " + t + "Text, uuid: "
        + label.get("uuid")
        + ", recordFieldSubType: , sourceField: {name: }}, sourceFilterMismatches: {sourceField: STATUS, reason: MISSING}}",
        eval("getSourceFieldMismatches(ri!rt, ri!columns)", Map.of("rt", rt, "columns",
            cdt(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, List.of(idColumn)))).toString());
  }

  @Test
  void aSourceThatCannotBeReadGivesEmptyLists() throws Exception {
    // "nowhere" is a data source key that was never created.
    Value<?> rt = dto(recordType(uuid(), "Customer", tableCfg("RDBMS_TABLE", "nowhere", "CUSTOMER", null,
        List.of(field("id", INTEGER, "ID", true)))));
    assertEquals("{mismatchedRecordFieldUuids: , unmappedSourceFields: , mappedRecordFields: , sourceFilterMismatches: }",
        eval("getSourceFieldMismatches(ri!rt)", Map.of("rt", rt)).toString());
  }
}
