/*
 * Tests the relationship-target functions against RelatedRecordTypes, which evaluates expressions
 * over its own stored record types such as customer and order. The tests check the record id field
 * uuid of a known type, null for a random uuid, and the transformation flag read from each stored
 * type's source.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.typeField;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships.RelatedRecordTypes;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RelationshipTargetFunctionsTest {

  @Test
  void getRelationshipTargetFieldUuidGivesTheRecordIdField() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    // The record id field uuid is the type uuid followed by ".id".
    assertEquals(t.customer + ".id", t.eval(null, "getRelationshipTargetFieldUuid(\"" + t.customer + "\")").toString());
  }

  @Test
  void getRelationshipTargetFieldUuidGivesNullForAnUnknownType() {
    assertTrue(new RelatedRecordTypes().eval(null, "getRelationshipTargetFieldUuid(\"" + uuid() + "\")").isNull());
  }

  @Test
  void isTransformationRecordTypeReadsTheSourceOfTheStoredType() {
    RelatedRecordTypes t = new RelatedRecordTypes();
    String transformation = uuid();
    // The added type has TRANSFORMATION as its source and one record id field. The prebuilt order
    // type in the same call is expected to give false.
    t.add(transformation, "Sales", "TRANSFORMATION", List.of(typeField(transformation, "id", INTEGER, true)), List.of(), Map.of());
    assertEquals("true false", t.eval(null, "isTransformationRecordType(\"" + transformation + "\")").booleanValue() + " "
        + t.eval(null, "isTransformationRecordType(recordTypeUuid: \"" + t.order + "\")").booleanValue());
  }

  @Test
  void isTransformationRecordTypeIsFalseForAnUnknownType() {
    assertEquals(false, new RelatedRecordTypes().eval(null, "isTransformationRecordType(\"" + uuid() + "\")").booleanValue());
  }
}
