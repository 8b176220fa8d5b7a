/*
 * Backs the sys function getRelatedRecordFieldNestedChoices, which turns a record type into a tree
 * of NestedChoice entries for picking fields, including fields reached through related record
 * types. eval reads four arguments: the record type DTO, a maximum relationship depth, optional
 * allowed field types and the fields already selected. It then starts getNestedChoices at the
 * source type with empty paths. getNestedChoices lists the type's fields as entries and, below the
 * depth limit, asks buildRelatedRecordNestedChoice about each one-to-one or many-to-one
 * relationship. That method resolves the target type and recurses with both paths extended by one,
 * and the result is converted to a NestedChoice list value.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.API;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.NestedChoiceConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.relatedrecords.RecordRelationshipCfg;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.RecordSourceField;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class GetRelatedRecordFieldNestedChoicesFunction extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getRelatedRecordFieldNestedChoices");

  private static final Logger LOG = Logger.getLogger(GetRelatedRecordFieldNestedChoicesFunction.class);

  // Only relationships of these types are traversed
  private static final List<RelationshipType> validRelationshipTypes = ImmutableList.of(
    RelationshipType.ONE_TO_ONE, RelationshipType.MANY_TO_ONE);

  /**
   * Type id of a list of NestedChoice, used for both the empty and the filled result.
   */
  private static final Long NESTED_CHOICE_LIST_TYPE_ID =
    Type.getType(NestedChoiceConstants.QNAME).listOf().getTypeId();

  private TypeService typeService;
  private RecordTypeFactory recordTypeFactory;
  private RecordTypeDefinitionService recordTypeDefinitionService;

  public GetRelatedRecordFieldNestedChoicesFunction(
    final TypeService typeService,
    final RecordTypeFactory recordTypeFactory,
    final RecordTypeDefinitionService recordTypeDefinitionService
  ) {
    this.typeService = typeService;
    this.recordTypeFactory = recordTypeFactory;
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] value, final AppianScriptContext context) {
    check(value, 4, 4);
    final Value recordTypeDtoValue = value[0];
    final int maxRelationshipDepth = Type.INTEGER.castStorage(value[1], context);
    // A null record type or a negative depth returns an empty list instead of failing; depth 0
    // still lists the source type's own fields.
    if (recordTypeDtoValue.isNull() || maxRelationshipDepth < 0) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("Unable to return nested choices [recordTypeIsNull=%b; maxRelationshipDepth=%d]",
          recordTypeDtoValue.isNull(), maxRelationshipDepth));
      }
      return Type.getType(NESTED_CHOICE_LIST_TYPE_ID).valueOf(new Object[0]);
    }
    DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(recordTypeDtoValue), typeService);
    RecordTypeDefinition sourceRecordType = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();
    // A null allowed-types argument becomes an empty array, which turns off type filtering.
    Type[] allowedTypes = Optional.ofNullable(Type.LIST_OF_TYPE.castStorage(value[2], context)).orElse(new Type[]{});
    // Null entries are skipped, and an entry without displayLabel contributes an empty label.
    // These labels are matched against selection labels to mark fields that are already chosen.
    List<String> selectedDisplayLabels = Arrays.stream(Optional.ofNullable(Type.LIST_OF_MAP.castStorage(value[3], context))
      .orElse(new ImmutableDictionary[]{}))
      .filter(field -> field != null)
      .map(field -> Optional.ofNullable(field.get("displayLabel")).orElse(Type.STRING.valueOf(""))
        .getValue().toString()
      ).collect(Collectors.toList());
    // Both paths start empty, which marks the source level.
    List<NestedChoice> nestedChoices =
      getNestedChoices(sourceRecordType, new ArrayList<>(), new ArrayList<>(), maxRelationshipDepth, allowedTypes, selectedDisplayLabels);
    // Each choice is turned into its typed value before the array is converted to the list type.
    return Value.valueOf(context.getSession(), API.javaToCore(
      NESTED_CHOICE_LIST_TYPE_ID,
      nestedChoices.stream().map(AbstractCdt::toTypedValue_Value).toArray())
    );
  }

  private List<NestedChoice> getNestedChoices(
    final RecordTypeDefinition recordType,
    final List<String> relationshipUuidPath,
    final List<String> relationshipNamePath,
    final int maxRelationshipDepth,
    final Type[] allowedTypes,
    final List<String> selectedDisplayLabels
  ) {
    // A field is kept when its type equals any allowed type; with no allowed types every field is
    // kept.
    List<RecordSourceField> recordFields = ArrayUtils.isEmpty(allowedTypes)
      ? recordType.getRecordFields()
      : recordType.getRecordFields().stream()
        .filter(recordField -> Arrays.stream(allowedTypes).anyMatch(type -> type.equals(Type.getType(recordField.getType()))))
        .collect(Collectors.toList());
    List<RecordRelationshipCfg> recordRelationshipCfgs = recordType.getRecordRelationshipCfgs();
    // Sized for every field plus every relationship, an upper bound on the entries added.
    List<NestedChoice> nestedChoices = new ArrayList<>(recordFields.size() + recordRelationshipCfgs.size());

    for (RecordSourceField field : recordFields) {
      // Nested fields are labelled by relationship names joined with dots, so the path [customer,
      // address] and the field city give customer.address.city. A field whose label is already
      // selected is made unselectable.
      String selectionLabel = relationshipUuidPath.isEmpty()
        ? field.getFieldName()
        : String.join(".", relationshipNamePath) + "." + field.getFieldName();
      NestedChoice choice = buildRecordFieldNestedChoice(field, relationshipUuidPath, selectionLabel, !selectedDisplayLabels.contains(selectionLabel));
      nestedChoices.add(choice);
    }
    // The uuid path grows by one per level, so this test stops recursion after
    // maxRelationshipDepth hops even when relationships form a cycle. With depth 1, related types
    // list their fields but not their own relationships.
    if (relationshipUuidPath.size() < maxRelationshipDepth) {
      for (RecordRelationshipCfg relationship : recordRelationshipCfgs) {
        if (validRelationshipTypes.contains(relationship.getRelationshipType())) {
          buildRelatedRecordNestedChoice(
            relationship, relationshipUuidPath, relationshipNamePath, maxRelationshipDepth, allowedTypes, selectedDisplayLabels
          ).ifPresent(nestedChoices::add);
        }
      }
    }
    return nestedChoices;
  }

  private NestedChoice buildRecordFieldNestedChoice(
    final RecordSourceField field,
    final List<String> relationshipUuidPath,
    final String selectionLabel,
    final boolean isSelectable
  ) {
    String fieldName = field.getFieldName();
    Type fieldType = Type.getType(field.getType());
    Map<String, TypedValue> idMap = new HashMap<>();

    if (!relationshipUuidPath.isEmpty()) {
      // Fields on the source record type carry no relationship path
      idMap.put("relationshipPath", new TypedValue(AppianTypeLong.LIST_OF_STRING, relationshipUuidPath.toArray(new String[relationshipUuidPath.size()])));
    }
    // The id map always carries uuid and type, plus relationshipPath for related fields, so the
    // same field reached by different routes gets different ids.
    idMap.put("uuid", new TypedValue(AppianTypeLong.STRING, field.getUuid()));
    idMap.put("type", new TypedValue(AppianTypeLong.TYPE, fieldType));

    NestedChoice choice = new NestedChoice(typeService);
    choice.setId(new TypedValue(AppianTypeLong.MAP, idMap));
    choice.setLabel(fieldName);
    choice.setSelectionLabel(selectionLabel);
    choice.setSelectable(isSelectable);
    choice.setTypeId(fieldType.getTypeId());
    return choice;
  }

  private Optional<NestedChoice> buildRelatedRecordNestedChoice(
    final RecordRelationshipCfg relationshipCfg,
    final List<String> relationshipUuidPath,
    final List<String> relationshipNamePath,
    final int maxRelationshipDepth,
    final Type[] allowedTypes,
    final List<String> selectedDisplayLabels
  ) {
    String targetRecordTypeUuid = relationshipCfg.getTargetRecordTypeUuid();
    RecordTypeDefinition targetRecordTypeDefinition = null;
    // A target type that cannot be read for lack of privileges, or is not found, is logged at
    // debug level and skipped, which leaves the relationship out of the result.
    try {
      targetRecordTypeDefinition = recordTypeDefinitionService.getByUuid(targetRecordTypeUuid);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug(String.format("Unable to resolve record type definition [recordTypeUuid=%s; relationshipPath=%s]", targetRecordTypeUuid, String.join(".", relationshipUuidPath)), e);
      }
    }
    if (targetRecordTypeDefinition != null) {
      String relationshipName = relationshipCfg.getRelationshipName();
      // Paths are copied rather than extended in place, so sibling relationships at the same level
      // keep their own parent path.
      List<String> updatedUuidPath = Lists.newArrayList(relationshipUuidPath);
      updatedUuidPath.add(relationshipCfg.getUuid());

      List<String> updatedNamePath = Lists.newArrayList(relationshipNamePath);
      updatedNamePath.add(relationshipCfg.getRelationshipName());

      NestedChoice choice = new NestedChoice(typeService);
      choice.setLabel(relationshipName);
      // The relationship entry only groups its target's entries and cannot itself be selected.
      choice.setSelectable(false);

      // Drop relationships on the target that form a bidirectional one-to-one with the traversed relationship,
      // so the traversal does not lead straight back to the source record.
      targetRecordTypeDefinition.getRecordRelationshipCfgs().removeIf(targetRelationship ->
        SearchRecordFields.isBidirectionalOneToOneRelationship(relationshipCfg, targetRelationship));

      // The pruning above runs before this call, so the recursion no longer sees the bidirectional
      // relationships; it removes them from the list that the target definition returns.
      choice.setNestedChoices(getNestedChoices(
        targetRecordTypeDefinition, updatedUuidPath, updatedNamePath, maxRelationshipDepth, allowedTypes, selectedDisplayLabels
      ));
      return Optional.of(choice);
    }
    return Optional.empty();
  }

}
