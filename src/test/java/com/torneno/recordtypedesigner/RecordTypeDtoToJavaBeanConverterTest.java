/*
 * Converts a record type DTO to a definition and checks that name-form field references in the
 * list view template and the security rule come back in stored uuid form. It then checks that
 * design guidance flags a reference to an unknown field uuid once field references are enabled.
 */
package com.torneno.recordtypedesigner;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.recordtypedesigner.guidance.RecordTypeGuidanceCalculator;
import com.torneno.type.AppianTypeLong;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecordTypeDtoToJavaBeanConverterTest {

  @Test
  void dtoBecomesDefinitionWithExpressionsInStoredForm() {
    // The fresh suffix keeps this name from colliding with record types that other tests store in
    // the shared context.
    String typeName = "Customer" + RecordTypeDtos.uuid().replace("-", "");
    Map<String, Object> id = RecordTypeDtos.field("id", INTEGER, true);
    Map<String, Object> name = RecordTypeDtos.field("name", TEXT, false);
    Map<String, Object> recordType = RecordTypeDtos.recordType(typeName, List.of(id, name));
    // The type is stored before the two expressions are put into the map, so the stored version
    // carries neither expression. The assertions below expect the name in those expressions to
    // resolve to this stored type's uuid.
    RecordTypeDtos.store(recordType);
    recordType.put("listViewTemplateExpr", "a!gridColumn(label: \"Name\", value: recordType!" + typeName + ".fields.name)");
    recordType.put("recordLevelSecurityCfgs", List.of(Map.of("uuid", RecordTypeDtos.uuid(), "isActive", true,
        "expression", "a!queryFilter(field: recordType!" + typeName + ".fields.id, operator: \"=\", value: 1)")));

    RecordTypeDtoToJavaBeanConverter converter = HostContext.bean(RecordTypeDtoToJavaBeanConverter.class);
    RecordTypeDefinition definition = converter.getBeanFromDto(RecordTypeDtos.dto(recordType));

    // This is the stored form of a field reference: both uuids sit in braces. For example,
    // recordType!<name>.fields.name becomes recordType!{<type uuid>}.fields.{<name field uuid>}.
    String base = "recordType!{" + recordType.get("uuid") + "}.fields.{";
    assertEquals(recordType.get("uuid"), definition.getUuid());
    assertEquals("a!gridColumn(label: \"Name\", value: " + base + name.get("uuid") + "})", definition.getListViewTemplateExpr());
    assertEquals("a!queryFilter(field: " + base + id.get("uuid") + "}, operator: \"=\", value: 1)",
        definition.getRecordLevelSecurityCfgsReadOnly().get(0).getExpression());
    // The converter reports the record type id as its only type id.
    assertEquals(List.of(AppianTypeLong.RECORD_TYPE_ID), converter.getTypeIds());

    // With the field-references bit set and the template pointing at a random field uuid, the
    // guidance calculator should report an unrecognized field reference.
    recordType.put("enabledFeatures", (int) RecordTypeEnabledFeatures.RTD_FIELD_REFERENCES_BITMASK);
    recordType.put("listViewTemplateExpr", "a!gridColumn(value: " + base + RecordTypeDtos.uuid() + "})");
    DesignGuidanceResultSummary guidance = HostContext.bean(RecordTypeGuidanceCalculator.class)
        .getDesignGuidance(converter.getBeanFromDto(RecordTypeDtos.dto(recordType)));
    // Only results whose wasFound is true are kept, so this list names every guidance that fired;
    // here that is exactly one key.
    assertEquals(List.of("sysrule.designGuidance.recordType.unrecognizedFieldReference"), guidance.getDesignGuidanceResults().stream()
        .filter(DesignGuidanceResult::wasFound).map(DesignGuidanceResult::getKey).toList());
  }
}
