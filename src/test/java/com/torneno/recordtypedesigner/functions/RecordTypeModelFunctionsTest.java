/*
 * Covers record type model functions. It validates nonsynced field paths by following field type
 * ids, and finds whether the target at the end of a relationship path has record-level security.
 * It also generates a unique URL stub, and a generator whose stub supplier only repeats a used
 * stub must fail.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.INTEGER;
import static com.torneno.recordtypedesigner.RecordTypeDtos.field;
import static com.torneno.recordtypedesigner.RecordTypeDtos.recordType;
import static com.torneno.recordtypedesigner.RecordTypeDtos.relationship;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.record.domain.RecordTypeValidator;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class RecordTypeModelFunctionsTest {

  @Test
  void nonsyncedFieldPathsResolveThroughNestedTypes() throws Exception {
    // Giving "rel" the relationship DTO's type id lets a path step into that type's own fields.
    long relationshipTypeId = Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME).getTypeId();
    // total has a plain integer type, and noType has no typeId at all.
    String fields = "{map(name: \"rel\", typeId: " + relationshipTypeId + "), map(name: \"total\", typeId: "
        + Type.INTEGER.getTypeId() + "), map(name: \"noType\")}";
    // Path segments split on dots, and targetRecordTypeUuid is a field of the relationship DTO
    // type, so this path resolves.
    assertEquals(Value.TRUE, HostContext.eval("rtd_isNonsyncedRecordFieldValid(" + fields + ", \"rel.targetRecordTypeUuid\")"));
    assertEquals(Value.TRUE, HostContext.eval("rtd_isNonsyncedRecordFieldValid(" + fields + ", \"total\")"));
    // The relationship type has no field named nothing, so the path is invalid.
    assertEquals(Value.FALSE, HostContext.eval("rtd_isNonsyncedRecordFieldValid(" + fields + ", \"rel.nothing\")"));
    // A field without a typeId cannot be validated, so the result is FALSE.
    assertEquals(Value.FALSE, HostContext.eval("rtd_isNonsyncedRecordFieldValid(" + fields + ", \"noType\")"));
  }

  @Test
  void targetSecurityFollowsTheRelationshipPathAndGivesFalseForABadOne() throws Exception {
    // target and mid each get an id as record id. midTargetId is the mid field that the
    // relationship joins to target's id.
    Map<String, Object> targetId = field("id", INTEGER, true), midId = field("id", INTEGER, true), midTargetId = field("targetId", INTEGER, false);
    Map<String, Object> baseId = field("id", INTEGER, true), baseMidId = field("midId", INTEGER, false);
    Map<String, Object> target = recordType("Secured", List.of(targetId));
    // target has one inactive rule and one active rule.
    target.put("recordLevelSecurityCfgs", List.of(Map.of("uuid", RecordTypeDtos.uuid(), "expression", "true", "isActive", false),
        Map.of("uuid", RecordTypeDtos.uuid(), "expression", "true", "isActive", true)));
    Map<String, Object> mid = recordType("Open", List.of(midId, midTargetId));
    Map<String, Object> midToTarget = relationship("secured", "MANY_TO_ONE", midTargetId, target, targetId);
    mid.put("recordRelationshipCfgs", List.of(midToTarget));
    // target and mid are stored, while base is only passed as a DTO through ri!base. The path
    // below is followed from base's own relationship into the stored types.
    RecordTypeDtos.store(target);
    RecordTypeDtos.store(mid);
    Map<String, Object> base = recordType("Base", List.of(baseId, baseMidId));
    Map<String, Object> baseToMid = relationship("open", "MANY_TO_ONE", baseMidId, mid, midId);
    base.put("recordRelationshipCfgs", List.of(baseToMid));
    Map<String, Value<?>> ri = Map.of("base", RecordTypeDtos.dto(base));
    String toMid = (String) baseToMid.get("uuid");
    // One segment leads to mid, which has no security rules, so the result is FALSE.
    assertEquals(Value.FALSE, RecordTypeDtos.eval("targetRecordTypeHasSecurity(ri!base, \"" + toMid + "\")", ri));
    // Segments are joined with "/". base to mid to target reaches the type with an active rule, so
    // the result is TRUE.
    assertEquals(Value.TRUE, RecordTypeDtos.eval("targetRecordTypeHasSecurity(ri!base, \"" + toMid + "/" + midToTarget.get("uuid") + "\")", ri));
    // An unknown segment gives FALSE rather than an error.
    assertEquals(Value.FALSE, RecordTypeDtos.eval("targetRecordTypeHasSecurity(ri!base, \"" + toMid + "/nope\")", ri));
  }

  @Test
  void aUniqueUrlStubIsValidAndUnused() throws Exception {
    // The generated stub must pass the validator's check.
    String stub = HostContext.eval("getRecordTypeUniqueUrl()").toString();
    assertTrue(HostContext.bean(RecordTypeValidator.class).isUrlStubValid(stub));
  }

  @Test
  void aStubSupplierThatOnlyRepeatsAUsedStubFails() {
    // Eight characters of a fresh uuid keep this stub from being used by any other test.
    String used = "used" + RecordTypeDtos.uuid().substring(0, 8);
    Map<String, Object> recordType = recordType("Stubbed", List.of(field("id", INTEGER, true)));
    recordType.put("urlStub", used);
    RecordTypeDtos.store(recordType);
    // The function is built directly with a supplier that always returns the stub just stored, so
    // every candidate is already taken.
    GetUniqueUrlStub getUniqueUrlStub = new GetUniqueUrlStub(HostContext.bean(RecordTypeValidator.class), () -> used);
    // Evaluated with no arguments and a fresh path and context, the function throws
    // AppianRuntimeException instead of returning the used stub.
    assertThrows(AppianRuntimeException.class,
        () -> getUniqueUrlStub.eval(new EvalPath(), new Value<?>[0], AppianScriptContextBuilder.init().build()));
  }
}
