/*
 * Runs RecordTypeGuidanceCalculator, taken from HostContext, over record type definitions and
 * checks the design guidance it finds. The recordType helper stores a Target and an Event record
 * type and builds an unstored Source from a DTO. It points nine parts of Source, plus its events
 * configuration, at Source's status field or, when broken, at a field uuid that exists nowhere. A
 * broken definition should give three findings in a fixed order, a clean one a SUCCESS summary
 * with one unfound result, and an unparseable template an ERROR. metadataGuidance checks a
 * reference through field metadata that names an interface, before and after that interface is
 * registered.
 */
package com.torneno.recordtypedesigner.guidance;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.TEXT;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.uuid;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.common.query.ReadOnlyFilter;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.RecordUiSecurityType;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.evaluation.DesignGuidanceResult;
import com.torneno.designguidance.evaluation.DesignGuidanceResultSummary;
import com.torneno.designguidance.evaluation.SummaryStatus;
import com.torneno.object.AppianObjectService;
import com.torneno.record.domain.FacetType;
import com.torneno.record.domain.ReadOnlyFieldCfg;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeEnabledFeatures;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearch;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearchField;
import com.torneno.record.ui.HasRecordUiSecurity;
import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;
import com.torneno.recordlevelsecurity.RecordLevelSecurityCfg;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;
import com.torneno.suiteapi.common.paging.SortInfo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class RecordTypeGuidanceCalculatorTest {

  @Test
  void everyPartWithAnUnknownFieldGivesItsGuidance() {
    DesignGuidanceResultSummary summary = HostContext.bean(RecordTypeGuidanceCalculator.class).getDesignGuidance(recordType(true));

    List<DesignGuidanceResult> results = summary.getDesignGuidanceResults();
    // Missing keyword syntax comes from the broken template's a!applyValidations call, whose
    // argument has no keyword. The invalid events configuration comes from its comment field being
    // the missing uuid, and the unrecognized references come from the missing field.
    assertEquals(List.of("sysrule.designGuidance.expressions.missingKeywordSyntax", "sysrule.designGuidance.recordType.eventsCfgInvalid",
        "sysrule.designGuidance.recordType.unrecognizedFieldReference"),
        results.stream().map(DesignGuidanceResult::getKey).collect(Collectors.toList()));
    assertEquals(RecommendationSeverity.MEDIUM, results.get(0).getRecommendationSeverity());
    assertArrayEquals(new String[] {"List > Template"}, results.get(0).getMessageParameters());
    assertEquals(RecommendationSeverity.HIGH, results.get(1).getRecommendationSeverity());
    DesignGuidanceResult unknownFields = results.get(2);
    assertEquals(RecommendationSeverity.HIGH, unknownFields.getRecommendationSeverity());
    // Nine is one for each part that names the missing field: relationship, template, user filter,
    // default filters, search, sort and the three security rules. The events configuration gives
    // its own finding and is not counted here.
    assertEquals(9, unknownFields.getInstanceCount());
    // The nine places form one parameter, joined by semicolons in alphabetical order. The sort
    // field shows as List > Edit list > Feed list sort field and the detail views as Views >
    // Security rules.
    assertArrayEquals(new String[] {"Default filters; List > Edit list > Feed list sort field; List > Template; "
        + "Record-level security; Related actions > Security rules; Relationships: \"target\"; Search and filters > Search; "
        + "Search and filters > User filters: \"Status\"; Views > Security rules"}, unknownFields.getMessageParameters());
  }

  @Test
  void cleanRecordTypeGivesNone() {
    DesignGuidanceResultSummary summary = HostContext.bean(RecordTypeGuidanceCalculator.class).getDesignGuidance(recordType(false));

    assertEquals(SummaryStatus.SUCCESS, summary.getSummaryStatus());
    // A clean definition still gives exactly one result, and that result is not found.
    assertEquals(List.of(false), summary.getDesignGuidanceResults().stream().map(DesignGuidanceResult::wasFound).collect(Collectors.toList()));
  }

  @Test
  void expressionThatDoesNotParseMarksAnError() {
    RecordTypeDefinition definition = recordType(false);
    // The call is left open, so the template cannot be parsed.
    definition.setListViewTemplateExpr("a!gridColumn(label: ");

    DesignGuidanceResultSummary summary = HostContext.bean(RecordTypeGuidanceCalculator.class).getDesignGuidance(definition);

    // A parse failure turns the summary status to ERROR, yet, as in the clean case, the one result
    // is not found.
    assertEquals(SummaryStatus.ERROR, summary.getSummaryStatus());
    assertEquals(List.of(false), summary.getDesignGuidanceResults().stream().map(DesignGuidanceResult::wasFound).collect(Collectors.toList()));
  }

  @Test
  void fieldMetadataIsUnrecognizedUntilItsInterfaceExists() {
    String interfaceUuid = uuid();
    // Before the interface exists, the metadata reference counts as an unrecognized field
    // reference in the list view template.
    assertEquals(List.of("sysrule.designGuidance.recordType.unrecognizedFieldReference: List > Template"),
        metadataGuidance(interfaceUuid));

    // Registers an object of the interface type under the uuid that the metadata names; after
    // that, the same reference gives no guidance.
    HostContext.bean(AppianObjectService.class).put(Type.INTERFACE.getTypeId(), interfaceUuid);
    assertEquals(List.of(), metadataGuidance(interfaceUuid));
  }

  /** The guidance found for a new stored record type whose list view calls its field's metadata that names the interface. */
  private static List<String> metadataGuidance(String interfaceUuid) {
    Map<String, Object> status = field("status", TEXT, false);
    String metadataUuid = uuid();
    // One metadata entry: the template calls it by its own uuid, and its object uuid is the
    // interface.
    status.put("metaData", List.of(Map.of("uuid", metadataUuid, "metaDataObjectUuid", interfaceUuid)));
    Map<String, Object> source = RecordTypeDtos.recordType("Meta", List.of(field("id", INTEGER, true), status));
    RecordTypeDefinition definition = RecordTypeDtos.store(source);
    definition.setEnabledFeatures(RecordTypeEnabledFeatures.RTD_FIELD_REFERENCES_BITMASK);
    // The grid column's value reads the status field's metadata entry and calls it with value: 1;
    // the reference starts on a second line.
    definition.setListViewTemplateExpr("a!gridColumn(value:\n  recordType!{" + source.get("uuid") + "}.fields.{" + status.get("uuid")
        + "}.metadata.{" + metadataUuid + "}(value: 1))");
    // Keeps only found results, each as its key, a colon and its parameters joined by semicolons,
    // so a definition with no guidance gives an empty list.
    return HostContext.bean(RecordTypeGuidanceCalculator.class).getDesignGuidance(definition).getDesignGuidanceResults().stream()
        .filter(DesignGuidanceResult::wasFound).map(r -> r.getKey() + ": " + String.join("; ", r.getMessageParameters())).toList();
  }

  /** A record type whose every part refers to its status field, or, when broken, to a field that does not exist. */
  private static RecordTypeDefinition recordType(boolean broken) {
    // Target's id is the field the relationship joins to, and Target is stored before Source
    // refers to it.
    Map<String, Object> targetId = field("id", INTEGER, true);
    Map<String, Object> target = RecordTypeDtos.recordType("Target", List.of(targetId, field("name", TEXT, false)));
    RecordTypeDtos.store(target);
    Map<String, Object> automationId = field("automationId", TEXT, false);
    Map<String, Object> comment = field("comment", TEXT, false);
    // Event holds the automation and comment fields that the events configuration names.
    Map<String, Object> event = RecordTypeDtos.recordType("Event", List.of(field("id", INTEGER, true), automationId, comment));
    RecordTypeDtos.store(event);

    Map<String, Object> targetRef = field("targetId", INTEGER, false);
    Map<String, Object> status = field("status", TEXT, false);
    Map<String, Object> source = RecordTypeDtos.recordType("Source", List.of(field("id", INTEGER, true), targetRef, status));
    // Source's targetId joins Target's id many to one; the name target is what the message quotes
    // as Relationships: "target".
    Map<String, Object> relationship = RecordTypeDtos.relationship("target", "MANY_TO_ONE", targetRef, target, targetId);
    // A fresh uuid behind the prefix gives a field uuid that no record type here has.
    String missing = "missing" + uuid();
    if (broken) {
      relationship.put("targetRecordTypeFieldUuid", missing);
    }
    source.put("recordRelationshipCfgs", List.of(relationship));
    // Source itself is not stored; its definition, relationship included, comes from the DTO
    // through RecordTypeFactory.
    RecordTypeDefinition definition = HostContext.bean(RecordTypeFactory.class).getRecordType(RecordTypeDtos.dto(source)).getDefinition();

    // Every part below refers to this field, except the a!applyValidations argument, which always
    // names status.
    String field = broken ? missing : (String) status.get("uuid");
    String reference = "recordType!{" + source.get("uuid") + "}.fields.{";
    // One query filter on field, shared by record-level security and by the guided security of
    // detail views and related actions.
    String rule = "a!queryFilter(field: " + reference + field + "}, operator: \"=\", value: \"open\")";
    definition.setEnabledFeatures(RecordTypeEnabledFeatures.RTD_FIELD_REFERENCES_BITMASK);
    // The broken template reads the missing field and gives a!applyValidations its reference
    // without a keyword; the clean one reads status and passes every argument by keyword.
    definition.setListViewTemplateExpr("a!gridColumn(label: \"Status\", value: " + reference + field + "},\n  validations: "
        + (broken ? "a!applyValidations(" + reference + status.get("uuid") + "}))" : "a!applyvalidations(recordField: " + reference
        + status.get("uuid") + "}, context: 1))"));
    definition.setFieldCfgs(List.of(userFilter(field)));
    // Each lambda implements the one abstract method of its interface and returns field: a default
    // filter, then a search field; the sort follows on field too.
    definition.setDefaultFilters(List.<ReadOnlyFilter>of(() -> field));
    definition.setRecordTypeSearchCfgs(List.<ReadOnlyRecordTypeSearch>of(() -> List.<ReadOnlyRecordTypeSearchField>of(() -> field)));
    definition.setDefaultSortInfo(new SortInfo(field, true));
    definition.setRecordLevelSecurityCfgs(List.of(new RecordLevelSecurityCfg(uuid(), rule, true)));
    definition.setDetailViewCfgs(List.of(guided(rule)));
    definition.setRelatedActionCfgs(List.of(guided(rule)));
    // When broken, the comment field is the missing uuid, which the test expects as the invalid
    // events configuration finding.
    definition.setRecordEventsCfg(new RecordEventsCfg((String) event.get("uuid"), (String) automationId.get("uuid"),
        broken ? missing : (String) comment.get("uuid"), 1));
    return definition;
  }

  /**
   * A field configuration named Status, quoted in the message as User filters: "Status", whose
   * source is the given field; its facet type and related field are null.
   */
  private static ReadOnlyFieldCfg userFilter(String sourceRef) {
    return new ReadOnlyFieldCfg() {
      public FacetType getFacetType() {
        return null;
      }

      public String getName() {
        return "Status";
      }

      public String getSourceRef() {
        return sourceRef;
      }

      public String getRelatedRecordFieldUuid() {
        return null;
      }
    };
  }

  /**
   * GUIDED security that builds a new configuration with a fresh uuid around the given rule on
   * every getSecurityCfg call.
   */
  private static HasRecordUiSecurity guided(String rule) {
    return new HasRecordUiSecurity() {
      public RecordUiSecurityType getRecordUiSecurityType() {
        return RecordUiSecurityType.GUIDED;
      }

      public ReadOnlyRecordTypeBaseSecurity getSecurityCfg() {
        return new RecordLevelSecurityCfg(uuid(), rule, true);
      }
    };
  }
}
