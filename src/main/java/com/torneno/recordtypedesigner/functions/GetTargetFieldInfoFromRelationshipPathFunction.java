/*
 * Walks a chain of relationship UUIDs from a synced record type to a target record type, then
 * looks up a field there by UUID. It returns a map holding a display label (relationship names and
 * field name joined by dots) and the field's type. Relationship names are collected in a shared
 * map while the path is walked. If the record type is not synced, a relationship or the field
 * cannot be found, or any exception is thrown, it returns only a partial label built by
 * buildPartialRelationshipPath from whatever names were collected.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.ResolvedRecordRelationshipMap;
import com.torneno.record.domain.SupportsReplicatedRecordType;
import com.torneno.record.relatedrecords.service.RecordRelationshipService;
import com.torneno.record.sources.RecordSourceField;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Evaluates a @sys function that takes a record type, a list of relationship UUIDs and a target field UUID
 * and returns a dictionary with the display label of the resolved path and, if the field was found, its type id.
 */
public class GetTargetFieldInfoFromRelationshipPathFunction extends Function {

  public static final Id FN_ID                  = new Id(Domain.SYS, "rtd_sec_getTargetFieldInfoFromRelationshipPath");
  private static final Logger LOG               = Logger.getLogger(GetTargetFieldInfoFromRelationshipPathFunction.class);
  /**
   * Joins relationship names to each other and to the field name in every label this function
   * builds.
   */
  public static final String RELATIONSHIP_DELIMITER = ".";
  public static final String DISPLAY_LABEL          = "displayLabel";
  public static final String TYPE_ID                = "typeId";

  private RecordRelationshipService recordRelationshipService;
  private RecordTypeFactory recordTypeFactory;
  private TypeService typeService;

  public GetTargetFieldInfoFromRelationshipPathFunction(RecordTypeFactory recordTypeFactory, RecordRelationshipService recordRelationshipService, TypeService typeService) {
    this.recordTypeFactory = recordTypeFactory;
    this.recordRelationshipService = recordRelationshipService;
    this.typeService = typeService;
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] value, AppianScriptContext context) {
    // Requires exactly three arguments, in order: the record type, the list of relationship UUIDs
    // and the target field UUID.
    check(value, 3, 3);

    // keyed by relationshipUuid
    Map<String, String> relationshipUuidsToNames = new HashMap<>();
    // A null list becomes an empty path, so the field is then looked up on the starting record
    // type itself and the label has no relationship prefix.
    String[] relationshipPath = Type.LIST_OF_STRING.castStorage(value[1], context) == null
        ?  new String[0] : Type.LIST_OF_STRING.castStorage(value[1], context);
    // Any exception in this block is caught below, so the caller always gets a label map and never
    // an error.
    try {
      DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(value[0]), typeService);
      String targetFieldUuid = Type.STRING.castStorage(value[2], context);
      SupportsReplicatedRecordType recordTypeDefinition = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();

      // An unsynced record type throws here; the catch turns that into the partial label "[Field
      // Not Visible]" because no names have been collected yet.
      if (!recordTypeDefinition.getIsReplicaEnabled()) {
        throw new IllegalStateException(String.format("Record type [uuid: %s] must be synced", recordTypeDefinition.getUuid()));
      }

      // Resolves the whole path in one call; the loop below only looks up each step in the
      // returned map.
      ResolvedRecordRelationshipMap resolvedRecordRelationshipMap = recordRelationshipService.getResolvedRelationshipMapForPath(Arrays.asList(relationshipPath), recordTypeDefinition);

      // After the loop, recordTypeDefinition holds the target of the last step, or null if that
      // step did not resolve; only resolved steps get a name in relationshipUuidsToNames.
      for (String relationshipUuid : relationshipPath) {
        RecordRelationshipInfo recordRelationshipInfo = resolvedRecordRelationshipMap.getResolvedRelationshipInfoForRelationshipUuidUnsafe(relationshipUuid);
        recordTypeDefinition = recordRelationshipInfo != null ? recordRelationshipInfo.getTargetRecordType() : null;
        if (recordTypeDefinition != null){
          relationshipUuidsToNames.put(relationshipUuid, recordRelationshipInfo.getRecordRelationship().getRelationshipName());
        }
      }


      // If there is no target record type, there is no visible field for this relationship path
      if (recordTypeDefinition == null) {
        // Reached when the last relationship has no target record type, so the label ends in a
        // "Not Visible" marker rather than a field name.
        String unfinishedRelationshipPath = buildPartialRelationshipPath(relationshipPath, relationshipUuidsToNames);
        debugLog("Unable to resolve targetFieldInfo[targetFieldUuid=" + targetFieldUuid + ",recordTypeDtoUuid=" + recordTypeDto.getUuid() + ",relationshipPath=" + unfinishedRelationshipPath + "]", null);
        return Type.MAP.valueOf(ImmutableDictionary.of(DISPLAY_LABEL, Type.STRING.valueOf(unfinishedRelationshipPath)));
      }

      String recordTypeDefinitionUuid = recordTypeDefinition.getUuid();
      // Takes the first field whose UUID matches; a missing field yields null and falls through to
      // the partial label after the try block.
      RecordSourceField targetRecordSourceField = recordTypeDefinition.getRecordFields().stream()
          .filter(field -> targetFieldUuid.equals(field.getUuid()))
          .findFirst()
          .orElseGet(() -> {
            debugLog("Unable to resolve targetSourceField[targetFieldUuid=" + targetFieldUuid + ",recordTypeDefinitionUuid=" + recordTypeDefinitionUuid + ",relationshipPath=" + Arrays.toString(relationshipPath) + "]", null);
            return null;
          });

      // If the target field was found, build the full label to display.
      if (targetRecordSourceField != null) {
        // The dot is omitted for an empty path, so path ["r1"] named "Owner" with field "name"
        // gives "Owner.name", and an empty path gives just "name".
        String sourceFieldPostfix = ((relationshipPath.length == 0) ? "" : RELATIONSHIP_DELIMITER) + targetRecordSourceField.getFieldName();
        String selectionLabel = Arrays.stream(relationshipPath)
            .map(relationshipUuid -> relationshipUuidsToNames.get(relationshipUuid))
            .collect(Collectors.joining(RELATIONSHIP_DELIMITER))
            + sourceFieldPostfix;
        // Only this successful case adds TYPE_ID, built from the field's type; callers can treat a
        // map without it as unresolved.
        Map<String, Value> selectedFieldInfo =
            ImmutableMap.of(DISPLAY_LABEL, Type.STRING.valueOf(selectionLabel),
                TYPE_ID, Type.TYPE.valueOf(Type.getType(targetRecordSourceField.getType())));
        return Type.MAP.valueOf(ImmutableDictionary.of(selectedFieldInfo));
      }
    } catch (Exception e) {
      // Exceptions are logged only when debug logging is on, then execution continues to the
      // partial label below.
      debugLog("Unable to determine field info from RLS config: ", e);
    }
    // Reached when the field was not found or an exception occurred.
    String unfinishedRelationshipPath = buildPartialRelationshipPath(relationshipPath, relationshipUuidsToNames);
    debugLog("Unable to resolve source field for relationship path [" + unfinishedRelationshipPath + "]", null);
    return Type.MAP.valueOf(ImmutableDictionary.of(DISPLAY_LABEL, Type.STRING.valueOf(unfinishedRelationshipPath)));
  }

  /**
   * Checks the level first so the concatenated messages are passed to the logger only when debug
   * output is on.
   */
  private void debugLog(String message, Throwable t) {
    if (LOG.isDebugEnabled()) {
      LOG.debug(message, t);
    }
  }

  /**
   * Builds the label for a relationship path that could not be fully resolved: the names of the resolved
   * relationships joined by the delimiter, followed by {@code [Relationship Not Visible]} if some relationship
   * could not be resolved, or {@code [Field Not Visible]} otherwise.
   * <pre>
   *   buildPartialRelationshipPath(["relA", "relB"], {"relA"->"Group A"})
   *   -> "Group A.[Relationship Not Visible]"
   *   buildPartialRelationshipPath([], {})
   *   -> "[Field Not Visible]"
   * </pre>
   */
  private String buildPartialRelationshipPath(String[] relationshipPath, Map<String, String> relationshipUuidsToNames) {
    // Fewer collected names than path entries means some relationship did not resolve; otherwise
    // every relationship resolved and only the field is missing.
    String relationshipOrField = relationshipUuidsToNames.size() < relationshipPath.length ? "Relationship" : "Field";
    String path = Arrays.stream(relationshipPath)
        .filter(relationshipUuidsToNames::containsKey)
        .map(relationshipUuidsToNames::get)
        .filter(Objects::nonNull)
        .collect(Collectors.joining(RELATIONSHIP_DELIMITER));
    // Leaves out the leading dot when no names resolved, so an empty result is just the bracketed
    // marker.
    String delimiter = path.isEmpty() ? "" : RELATIONSHIP_DELIMITER;
    return String.format("%s%s[%s Not Visible]", path, delimiter, relationshipOrField);
  }
}
