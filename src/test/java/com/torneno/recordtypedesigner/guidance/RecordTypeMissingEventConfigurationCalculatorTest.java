/*
 * Checks which keys RecordTypeMissingEventConfigurationCalculator finds for events configurations
 * with empty or null parts, using a definition that holds only a uuid and the events
 * configuration.
 */
package com.torneno.recordtypedesigner.guidance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RecordTypeMissingEventConfigurationCalculatorTest {

  @Test
  void missingEventFieldsGiveGuidance() {
    // A null second argument, where the guidance tests' recordType helper puts the automation
    // field, gives only the general missing-configuration key.
    assertEquals(List.of("sysrule.designGuidance.recordType.missingEventConfiguration"),
        guidance(new RecordEventsCfg(RecordTypeDtos.uuid(), null, RecordTypeDtos.uuid(), 7)));
    // An empty comment field and a null last argument give two keys, naming the comment field and
    // the comment event type, in that order.
    assertEquals(List.of("sysrule.designGuidance.recordType.missingCommentFieldInEventConfiguration",
        "sysrule.designGuidance.recordType.missingCommentEventTypeInEventConfiguration"),
        guidance(new RecordEventsCfg(RecordTypeDtos.uuid(), RecordTypeDtos.uuid(), "", null)));
  }

  private static List<String> guidance(RecordEventsCfg eventsCfg) {
    RecordTypeDefinition definition = new RecordTypeDefinition();
    definition.setUuid(RecordTypeDtos.uuid());
    definition.setRecordEventsCfg(eventsCfg);
    return HostContext.bean(RecordTypeMissingEventConfigurationCalculator.class).getDesignGuidance(definition)
        .getDesignGuidanceResults().stream().filter(DesignGuidanceResult::wasFound).map(DesignGuidanceResult::getKey)
        .collect(Collectors.toList());
  }
}
