package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static com.torneno.recordtypedesigner.functions.SourceTestData.customField;
import static com.torneno.recordtypedesigner.functions.SourceTestData.dataSource;
import static com.torneno.recordtypedesigner.functions.SourceTestData.eval;
import static com.torneno.recordtypedesigner.functions.SourceTestData.field;
import static com.torneno.recordtypedesigner.functions.SourceTestData.record;
import static com.torneno.recordtypedesigner.functions.SourceTestData.recordType;
import static com.torneno.recordtypedesigner.functions.SourceTestData.sourceCfg;
import static com.torneno.recordtypedesigner.functions.SourceTestData.sourceUuid;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;


import org.junit.jupiter.api.Test;

class GetSourceFieldMismatchesTest {

  @Test
  void recordFieldsAndTheSourceFilterAreComparedWithTheLiveTable() throws Exception {
    String ds = dataSource("CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(40), SCORE DECIMAL(5,2), NOTES CLOB)");
    Record score = field("score", Type.BOOLEAN, "SCORE", false);
    Record age = field("age", Type.INTEGER, "AGE", false);
    Record[] fields = {field("id", Type.INTEGER, "ID", true), field("name", Type.STRING, "NAME", false), score, age};
    Record label = customField("label", Type.STRING, "name");
    Value<?> rt = recordType(sourceCfg("RDBMS_TABLE",
        sourceUuid("RDBMS_TABLE", ds, "CUSTOMER"), "a!queryFilter(field: \"STATUS\", operator: \"=\", value: \"open\")", fields,
        label));
    String t = "{urn:torneno:types}";
    String uuids = score.get("uuid") + "; " + age.get("uuid");
    assertEquals("{mismatchedRecordFieldUuids: " + uuids + ", unmappedSourceFields: "
        + "{name: NOTES, sourceFieldType: CHARACTER LARGE OBJECT, recommendedType: " + t + "Text, interchangeableTypes: " + t + "Text; "
        + t + "User, isUnique: false, isPrimaryKey: false}; {name: SCORE, sourceFieldType: DECIMAL, recommendedType: " + t + "Decimal, "
        + "interchangeableTypes: " + t + "Decimal; " + t + "Text, isUnique: false, isPrimaryKey: false}, mappedRecordFields: "
        + "{recordFieldName: id, recordFieldType: " + t + "Integer, uuid: " + fields[0].get("uuid") + ", recordFieldSubType: , "
        + "sourceField: {name: ID}}; {recordFieldName: name, recordFieldType: " + t + "Text, uuid: " + fields[1].get("uuid")
        + ", recordFieldSubType: , sourceField: {name: NAME}}; {recordFieldName: label, recordFieldType: " + t + "Text, uuid: "
        + label.get("uuid")
        + ", recordFieldSubType: , sourceField: {name: }}, sourceFilterMismatches: {sourceField: STATUS, reason: MISSING}}",
        eval("getSourceFieldMismatches(recordType: ri!rt)", "rt", rt).toString());

    Type<Record> fieldType = Type.getType(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME);
    Record idColumn = record(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, "type", t + "Integer", "sourceFieldName", "ID",
        "sourceFieldType", "INTEGER", "isRecordId", true, "isUnique", true, "interchangeableTypes", new String[] {t + "Integer", t + "Boolean"});
    assertEquals("{mismatchedRecordFieldUuids: " + fields[1].get("uuid") + "; " + uuids + ", unmappedSourceFields: , "
        + "mappedRecordFields: {recordFieldName: id, recordFieldType: " + t + "Integer, uuid: " + fields[0].get("uuid")
        + ", recordFieldSubType: , sourceField: {name: ID}}; {recordFieldName: label, recordFieldType: " + t + "Text, uuid: "
        + label.get("uuid")
        + ", recordFieldSubType: , sourceField: {name: }}, sourceFilterMismatches: {sourceField: STATUS, reason: MISSING}}",
        eval("getSourceFieldMismatches(ri!rt, ri!columns)", "rt", rt, "columns", fieldType.listOf().valueOf(new Record[] {idColumn}))
            .toString());
  }

  @Test
  void aSourceThatCannotBeReadGivesEmptyLists() throws Exception {
    Value<?> rt = recordType(sourceCfg("RDBMS_TABLE",
        sourceUuid("RDBMS_TABLE", "nowhere", "CUSTOMER"), null, new Record[] {field("id", Type.INTEGER, "ID", true)}));
    assertEquals("{mismatchedRecordFieldUuids: , unmappedSourceFields: , mappedRecordFields: , sourceFilterMismatches: }",
        eval("getSourceFieldMismatches(ri!rt)", "rt", rt).toString());
  }
}
