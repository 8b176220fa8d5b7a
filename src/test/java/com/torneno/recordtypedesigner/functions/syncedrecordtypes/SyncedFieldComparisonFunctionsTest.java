/*
 * Checks three expression functions over record fields. getRecordFieldDifferenceCounts matches old
 * and new fields by uuid. convertFieldReferenceKeysToNameKeys rekeys a RecordMap from field uuids
 * to source or field names. isReplicaSchemaCurrent compares a record type with its persisted form.
 * Fields and record types are plain maps from RecordTypeDtos, wrapped as values and bound as ri!
 * inputs for each eval.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.RecordMap;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SyncedFieldComparisonFunctionsTest {

  @Test
  void fieldDifferenceCountsMatchFieldsByUuid() throws Exception {
    Map<String, Object> kept = field("id", INTEGER, true), renamed = field("name", TEXT, false), dropped = field("old", TEXT, false);
    // The copy keeps renamed's uuid, so the rename counts as one edit and not as a delete plus an
    // add.
    Map<String, Object> newName = new LinkedHashMap<>(renamed);
    newName.put("fieldName", "fullName");
    Map<String, Value<?>> ri = Map.of("old", fields(List.of(kept, renamed, dropped)),
        "new", fields(List.of(kept, newName, field("added", TEXT, false))));
    // kept is equal in both lists, so it is not counted. renamed has the same uuid and a new name,
    // giving edited 1. dropped is only in old, giving deleted 1, and added is only in new, giving
    // added 1.
    assertEquals("{addedCount: 1, editedCount: 1, deletedCount: 1}",
        RecordTypeDtos.eval("getRecordFieldDifferenceCounts(oldFields: ri!old, newFields: ri!new)", ri).toString());
  }

  @Test
  void aRepeatedFieldUuidIsRefused() {
    Map<String, Object> id = field("id", INTEGER, true);
    // The same map twice means two fields share one uuid.
    Map<String, Value<?>> ri = Map.of("fields", fields(List.of(id, id)));
    // The duplicate uuid raises IllegalStateException instead of producing counts.
    assertThrows(IllegalStateException.class, () -> RecordTypeDtos.eval("getRecordFieldDifferenceCounts(ri!fields, ri!fields)", ri));
  }

  @Test
  void fieldReferenceKeysBecomeSourceOrFieldNames() throws Exception {
    Map<String, Object> id = field("id", INTEGER, true), name = field("name", TEXT, false);
    // A non-empty source name wins, so id's value is keyed ID_COL.
    id.put("sourceFieldName", "ID_COL");
    // An empty source name falls back to the field name, so this value is keyed name.
    name.put("sourceFieldName", "");
    RecordMap recordMap = new RecordMap();
    recordMap.put((String) id.get("uuid"), Type.INTEGER.valueOf(7));
    recordMap.put((String) name.get("uuid"), Type.STRING.valueOf("Ann"));
    // A uuid matching no field in the source config is left out of the converted record.
    recordMap.put(RecordTypeDtos.uuid(), Type.STRING.valueOf("unknown"));
    Map<String, Value<?>> ri = Map.of("record", Value.valueOf(null, recordMap),
        "source", RecordTypeDtos.sourceCfgDto(RecordTypeDtos.sourceCfg(List.of(id, name))));
    assertEquals("{ID_COL: 7, name: Ann}", RecordTypeDtos.eval("convertFieldReferenceKeysToNameKeys(ri!record, ri!source)", ri).toString());
    // A null record gives a null result, not an empty map.
    assertTrue(RecordTypeDtos.eval("convertFieldReferenceKeysToNameKeys(null, ri!source)", ri).isNull());
  }

  @Test
  void replicaSchemaIsCurrentUntilASyncedFieldChanges() throws Exception {
    Map<String, Object> id = field("id", INTEGER, true), name = field("name", TEXT, false);
    Map<String, Object> persisted = recordType("Account", List.of(id, name));
    // Copied so the persisted type keeps the TEXT-typed name field; only the copy is changed to
    // INTEGER.
    Map<String, Object> changedName = new LinkedHashMap<>(name);
    changedName.put("type", INTEGER);
    // A shallow copy whose sourceCfg is replaced with one holding the changed field.
    Map<String, Object> changed = new LinkedHashMap<>(persisted);
    changed.put("sourceCfg", RecordTypeDtos.sourceCfg(List.of(id, changedName)));
    // same is a separate map with equal content, so the TRUE result below comes from content and
    // not from identity.
    Map<String, Value<?>> ri = Map.of("persisted", RecordTypeDtos.dto(persisted), "same", RecordTypeDtos.dto(new LinkedHashMap<>(persisted)),
        "changed", RecordTypeDtos.dto(changed));
    assertEquals(Value.TRUE, RecordTypeDtos.eval("isReplicaSchemaCurrent(ri!same, ri!persisted)", ri));
    assertEquals(Value.FALSE, RecordTypeDtos.eval("isReplicaSchemaCurrent(recordType: ri!changed, persistedRecordType: ri!persisted)", ri));
  }

  private static Value<?> fields(List<Map<String, Object>> fields) {
    // Wraps the field maps as a list value of the record source field CDT type.
    return RecordTypeDtos.cdt(DesignerDtoRecordSourceCfgConstants.FIELD_QNAME, fields);
  }
}
