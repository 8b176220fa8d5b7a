/*
 * Builds a tree of choices listing a record type's fields and, breadth-first, the fields of record
 * types reachable through its relationships, limited to a depth range. eval decodes nine arguments
 * and resolves the source record type. getNestedChoices then drains a queue of traversal configs.
 * Each config yields its field choices plus one relationship choice per child config, and that
 * list is attached under the parent's relationship choice by an index path. NestedChoiceCfgBuilder
 * filters fields and relationships by depth, type, required relationship type and a visited-uuid
 * set shared through TraversalMetadata, which stops cycles. When a required relationship type is
 * given, relationship branches that end without fields are pruned at the end.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.API;
import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.info.TypenameForDisplay;
import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.NestedChoiceConstants;
import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.domain.resolve.ContextCacheRecordTypeResolver;
import com.torneno.record.domain.resolve.RecordTypeResolver;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RelationshipType;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.recordtypedesigner.functions.SearchRecordFields;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.AbstractCdt;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.torneno.type.cdt.NestedChoice;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * Expression function that returns a list of NestedChoice values. It holds the services needed to
 * decode the record type DTO, resolve related record types and construct NestedChoice objects.
 */
@Deprecated
public class GetRelatedRecordFieldNestedChoicesFunction extends Function {
    /**
     * Identifier of this function in the SYS domain.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "getRelatedRecordFieldNestedChoices");

    private static final Logger LOG = Logger.getLogger(GetRelatedRecordFieldNestedChoicesFunction.class);
    /**
     * Type id of a list of NestedChoice values. Both the empty result and the filled result use
     * it, so callers always receive the same list type.
     */
    private static final Long NESTED_CHOICE_LIST_TYPE_ID = Type.getType(NestedChoiceConstants.QNAME).listOf().getTypeId();

    // Localization
    private static final String RESOURCE_BUNDLE = "text.java.com.torneno.core.records.RecordResources";
    /**
     * Key looked up in RESOURCE_BUNDLE for the localized text appended to relationship labels.
     */
    private static final String RECORD_RELATIONSHIP_KEY = "records.relationships.recordRelationship";

    /**
     * Converts a type id to a localized display name for field labels; the lambda maps each id to
     * its Type.
     */
    private static final TypenameForDisplay typenameForDisplay = new TypenameForDisplay((typeId) -> Type.getType(typeId));

    // Keywords
    private static final String[] KEYWORDS = {
            "sourceRecordTypeDto",
            "minRelationshipDepth",
            "maxRelationshipDepth",
            "allowedTypes",
            "selectedInfo",
            "excludeTypeInfo",
            "relationshipTypes",
            "requiredRelationshipType",
            "omitQueryTimeCustomFields"
    };

    /**
     * Used both to decode the DTO argument and to construct every NestedChoice.
     */
    private TypeService typeService;
    /**
     * Turns the decoded DTO into the root record type definition.
     */
    private RecordTypeFactory recordTypeFactory;
    /**
     * Supplies the context-cached resolver that loads the target record type of each traversed
     * relationship.
     */
    private RecordTypeResolverProvider recordTypeResolverProvider;

    public GetRelatedRecordFieldNestedChoicesFunction(TypeService typeService,
                                                      RecordTypeFactory recordTypeFactory,
                                                      RecordTypeResolverProvider recordTypeResolverProvider) {
        this.typeService = typeService;
        this.recordTypeFactory = recordTypeFactory;
        this.recordTypeResolverProvider = recordTypeResolverProvider;
        // The keyword order matches the argument indexes read in eval: sourceRecordTypeDto is
        // index 0 and omitQueryTimeCustomFields is index 8.
        this.setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Exactly nine arguments are expected, in KEYWORDS order.
        check(value, 9, 9);
        Value recordTypeDtoValue = value[0];
        int minRelationshipDepth = Type.INTEGER.castStorage(value[1], context);
        int maxRelationshipDepth = Type.INTEGER.castStorage(value[2], context);
        // Only a stored value equal to BOOLEAN_TRUE counts as true; any other stored value leaves
        // the flag false.
        boolean excludeTypeInfo = Constants.BOOLEAN_TRUE.equals(Type.BOOLEAN.castStorage(value[5], context));
        boolean omitQueryTimeCustomFields = Constants.BOOLEAN_TRUE.equals(Type.BOOLEAN.castStorage(value[8], context));

        // A null DTO or an unusable depth range, such as min=2 with max=1, or max=-1, yields an
        // empty list of the NestedChoice list type instead of an error.
        if (recordTypeDtoValue.isNull() || maxRelationshipDepth < 0 || minRelationshipDepth > maxRelationshipDepth) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Unable to return nested choices [recordTypeIsNull=%b; " +
                                "minRelationshipDepth=%d; maxRelationshipDepth=%d]",
                        recordTypeDtoValue.isNull(), minRelationshipDepth, maxRelationshipDepth));
            }
            // Same list type as the normal result, just with no elements.
            return Type.getType(NESTED_CHOICE_LIST_TYPE_ID).valueOf(new Object[] {});
        }

        // A missing list becomes an empty set. Relationships must be members of this set to be
        // followed, so an empty set means no relationship is traversed. With min=0 only root
        // fields are returned; with min>0 the result is empty.
        Set<RelationshipType> relationshipTypes = Arrays.stream(
                Optional.ofNullable(Type.LIST_OF_STRING.castStorage(value[6], context)).orElse(new String[]{})
        ).map(RelationshipType::fromText).collect(Collectors.toSet());

        // Read as text so that an empty value can be treated the same as an absent one.
        String requiredRelationshipTypeString = Type.STRING.castStorage(value[7], context);
        // Null when absent. The root config then starts with requiredRelationshipTypeInPath true,
        // and children OR that flag in, so requiredRelationshipType.equals is never reached while
        // it is null.
        RelationshipType requiredRelationshipType = Strings.isNullOrEmpty(requiredRelationshipTypeString) ? null :
                RelationshipType.fromText(requiredRelationshipTypeString);

        // Decodes the raw argument into a typed DTO so the factory can build the record type from
        // it.
        DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(recordTypeDtoValue), typeService);
        // The traversal root. Its fields sit at depth 0 because their relationship uuid path is
        // empty.
        RecordTypeDefinition sourceRecordType = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();

        // A missing list becomes an empty set. isValidField reads an empty set as allowing every
        // field type, unlike the relationship type set, where empty allows none.
        Set<Type> allowedTypes = Sets.newHashSet(Optional.ofNullable(Type.LIST_OF_TYPE.castStorage(value[3], context)).orElse(new Type[]{}));
        // Collects the displayLabel text of already-selected entries. Null entries are dropped,
        // and a map without displayLabel contributes an empty string. Fields whose selection label
        // appears here are returned as not selectable.
        List<String> selectedDisplayLabels = Arrays.stream(
                Optional.ofNullable(Type.LIST_OF_MAP.castStorage(value[4], context)).orElse(new ImmutableDictionary[]{})
        ).filter(Objects::nonNull)
                .map(field -> Optional.ofNullable(field.get("displayLabel")).orElse(Type.STRING.valueOf("")).getValue().toString())
                .collect(Collectors.toList());

        // The locale drives the localized type names and relationship text in the labels.
        List<NestedChoice> nestedChoices = getNestedChoices(sourceRecordType, context, minRelationshipDepth,
                maxRelationshipDepth, allowedTypes, selectedDisplayLabels, context.getLocale(), excludeTypeInfo,
                relationshipTypes, requiredRelationshipType, omitQueryTimeCustomFields);

        // Converts each NestedChoice to its typed value and wraps the array as one list of the
        // NestedChoice list type in the session.
        return Value.valueOf(context.getSession(), API.javaToCore(
                NESTED_CHOICE_LIST_TYPE_ID,
                nestedChoices.stream().map(AbstractCdt::toTypedValue_Value).toArray()
        ));
    }

    /**
     * Returns a list of nested choices for the given record type, allowed field types, and relationship depth.
     * Each nested choice is a valid field or relationship in the record type, between minRelationshipDepth
     * and maxRelationshipDepth away in terms of relationship distance.
     */
    private List<NestedChoice> getNestedChoices(RecordTypeDefinition recordType,
                                                AppianScriptContext context,
                                                int minRelationshipDepth,
                                                int maxRelationshipDepth,
                                                Set<Type> allowedFieldTypes,
                                                List<String> selectedDisplayLabels,
                                                Locale locale,
                                                boolean excludeTypeInfo,
                                                Set<RelationshipType> allowedRelationshipTypes,
                                                RelationshipType requiredRelationshipType,
                                                boolean omitQueryTimeCustomFields) {

        // A single resolver cached on the context serves every relationship target at every depth.
        ContextCacheRecordTypeResolver contextCacheRecordTypeResolver = recordTypeResolverProvider
                .getContextCacheRecordTypeResolver(context, recordType);
        // Result tree. Relationship choices inside it receive their children in place as their
        // configs are processed later.
        List<NestedChoice> topLevelNestedChoices = new ArrayList<>();
        // FIFO queue, so configs are processed level by level.
        Queue<NestedChoiceTraversalCfg> queue = new LinkedList<>();
        // The same set instance is stored in TraversalMetadata. It is mutated here and in
        // createChildNestedChoiceTraversalCfgs, and read by isValidRelationship while configs are
        // built.
        Set<String> visitedRelationshipUuids = new HashSet<>();
        // Bundles the filter settings and the shared visited set, so the builder can reach them
        // without long parameter lists.
        TraversalMetadata traversalMetadata = new TraversalMetadata(minRelationshipDepth, maxRelationshipDepth,
                allowedFieldTypes, allowedRelationshipTypes, requiredRelationshipType, omitQueryTimeCustomFields,
                visitedRelationshipUuids);

        // Seed traversal with top-level record fields and relationships
        NestedChoiceTraversalCfg.builder(traversalMetadata)
                .cfgIndexPath(new ArrayList<>())
                .recordSourceFields(recordType.getRecordFieldsReadOnly())
                .recordRelationships(recordType.getRecordRelationshipCfgsReadOnly())
                .relationship(null)
                .relationshipUuidPath(new ArrayList<>())
                .relationshipNamePath(new ArrayList<>())
                .requiredRelationshipTypeInPath(requiredRelationshipType == null)
                .build()
                .ifPresent(cfg -> {
                    // The root's valid relationships are marked visited before any child is built.
                    // A related record type that relates back through one of these same
                    // relationship uuids will therefore not expand it again.
                    traversalMetadata.visitedRelationshipUuids.addAll(getRelationshipUuids(cfg.recordRelationships));
                    // Enqueued only when the root has at least one valid field or relationship;
                    // otherwise the loop never runs and the result is empty.
                    queue.add(cfg);
                });

        // Children are enqueued only after their parent's choices have been attached. A config's
        // index path therefore always points at a relationship choice that already exists in the
        // tree.
        while (!queue.isEmpty()) {
            // Each polled config contributes exactly one list of choices: its fields first, then
            // its relationships.
            NestedChoiceTraversalCfg cfg = queue.poll();

            // Create record source field nested choices
            List<NestedChoice> fieldNestedChoices = createRecordFieldNestedChoices(cfg, selectedDisplayLabels,
                    locale, excludeTypeInfo);

            // Create child nested choice config objects
            final List<NestedChoiceTraversalCfg> childNestedChoiceTraversalCfgs =
                    createChildNestedChoiceTraversalCfgs(cfg, contextCacheRecordTypeResolver, traversalMetadata);

            // Create record relationship nested choices
            List<NestedChoice> relationshipNestedChoices = createRecordRelationshipNestedChoices(
                    childNestedChoiceTraversalCfgs, locale, excludeTypeInfo);

            // Combine the valid relationship nested choices and valid field nested choices into a single list
            List<NestedChoice> nestedChoicesToAddToResult = Stream.concat(fieldNestedChoices.stream(), relationshipNestedChoices.stream())
                    .collect(Collectors.toList());

            // Add combined list of field and relationship nested choices into result
            if (cfg.cfgIndexPath.isEmpty()) {
                // Only the root config has an empty index path, so its choices form the top level.
                topLevelNestedChoices.addAll(nestedChoicesToAddToResult);
            } else {
                // Example: path [3, 1] selects the fourth top-level choice, then the second choice
                // below it. The list found there, an empty placeholder until now, is replaced with
                // this config's choices.
                findNestedChoiceAtIndexPath(topLevelNestedChoices, cfg.cfgIndexPath)
                        .ifPresent(nestedChoice -> nestedChoice.setNestedChoices(nestedChoicesToAddToResult));
            }

            // Queue up next iteration
            queue.addAll(childNestedChoiceTraversalCfgs);
        }

        // Filter out child nested choices for relationships that do not contain any fields
        if (requiredRelationshipType != null) {
            // With a required type, fields are valid only after that type appears in the path.
            // Relationship choices above it can therefore end up holding only relationships, or
            // nothing, so branches without any field are removed.
            topLevelNestedChoices = removeEmptyRelationshipNestedChoices(topLevelNestedChoices);
        }
        return topLevelNestedChoices;
    }

    /**
     * Maps relationships to their uuids for the shared visited set.
     */
    private List<String> getRelationshipUuids(Collection<ReadOnlyRecordRelationship> relationships) {
        return relationships.stream()
                .map(ReadOnlyRecordRelationship::getUuid)
                .collect(Collectors.toList());
    }

    /**
     * Traverses the nested choice hierarchy until the given index path is resolved.
     */
    private Optional<NestedChoice> findNestedChoiceAtIndexPath(List<NestedChoice> nestedChoicesToSearch,
                                                               List<Integer> cfgIndexPath) {
        // An empty path leaves result null and returns an empty Optional.
        NestedChoice result = null;
        for (int index : cfgIndexPath) {
            // Each index is valid because it was assigned as a position in the parent's combined
            // list of field and relationship choices.
            result = nestedChoicesToSearch.get(index);
            // The next index is taken within the children of the choice just found.
            nestedChoicesToSearch = result.getNestedChoices();
        }

        return Optional.ofNullable(result);
    }

    /**
     * Creates a list of NestedChoiceTraversalCfg objects for each relationship in the given parent record type.
     * Each NestedChoiceTraversalCfg object contains the record fields and relationships for a child record type,
     * the child record type resolved from the given RecordTypeResolver, in addition to other metadata necessary
     * to create NestedChoice objects.
     */
    private List<NestedChoiceTraversalCfg> createChildNestedChoiceTraversalCfgs(NestedChoiceTraversalCfg parentCfg,
                                                                                RecordTypeResolver recordTypeResolver,
                                                                                TraversalMetadata traversalMetadata) {
        // The configs are returned in relationship order. createRecordRelationshipNestedChoices
        // builds the choices in that same order, so choice positions match the indexes assigned
        // here.
        List<NestedChoiceTraversalCfg> childCfgs = new ArrayList<>();
        // Relationship choices follow the parent's field choices, so the first child index equals
        // the field count. For example, 3 valid fields and relationships B and C that both build
        // give B index 3 and C index 4.
        int newCfgIndex = parentCfg.recordSourceFields.size();
        // Relationships of all children are marked visited only after the loop. Each sibling is
        // therefore filtered against the set as it stood before this parent was processed.
        Set<ReadOnlyRecordRelationship> visitedRelationships = new HashSet<>();

        for (ReadOnlyRecordRelationship relationship : parentCfg.recordRelationships) {
            // A fresh copy for each relationship, so siblings never share or alter the parent's
            // path list.
            List<String> newRelationshipUuidPath = Lists.newArrayList(parentCfg.relationshipUuidPath);
            newRelationshipUuidPath.add(relationship.getUuid());

            // The uuid path is passed only so a resolution failure can be logged with its
            // location.
            Optional<ReadOnlyRecordTypeDefinition> targetRecordOptional = getRecordTypeDefinition(
                    relationship.getTargetRecordTypeUuid(), recordTypeResolver, newRelationshipUuidPath);

            // An unresolvable target produces no child and does not consume an index.
            if (targetRecordOptional.isPresent()) {
                ReadOnlyRecordTypeDefinition targetRecord = targetRecordOptional.get();
                // The child's position in the result tree is the parent's path plus this child's
                // slot.
                List<Integer> newCfgIndexPath = Lists.newArrayList(parentCfg.cfgIndexPath);
                newCfgIndexPath.add(newCfgIndex);
                List<String> newRelationshipNamePath = Lists.newArrayList(parentCfg.relationshipNamePath);
                newRelationshipNamePath.add(relationship.getRelationshipName());
                // Once the required type has appeared on the path it stays true for every
                // descendant. When no type is required the parent flag is already true, so equals
                // is skipped.
                boolean requiredRelationshipTypeInPath = parentCfg.requiredRelationshipTypeInPath
                        || traversalMetadata.requiredRelationshipType.equals(relationship.getRelationshipType());

                Optional<NestedChoiceTraversalCfg> traversalCfg =
                        NestedChoiceTraversalCfg.builder(traversalMetadata)
                                .cfgIndexPath(newCfgIndexPath)
                                .recordSourceFields(targetRecord.getRecordFieldsReadOnly())
                                .recordRelationships(targetRecord.getRecordRelationshipCfgsReadOnly())
                                .relationship(relationship)
                                .relationshipUuidPath(newRelationshipUuidPath)
                                .relationshipNamePath(newRelationshipNamePath)
                                .requiredRelationshipTypeInPath(requiredRelationshipTypeInPath)
                                .build();

                // An empty build means the target has no valid fields or relationships. No choice
                // is created and the index is not advanced, which keeps later siblings' indexes
                // aligned.
                if (traversalCfg.isPresent()) {
                    childCfgs.add(traversalCfg.get());
                    // Only the relationships the child kept after filtering are marked visited.
                    visitedRelationships.addAll(traversalCfg.get().recordRelationships);
                    newCfgIndex++;
                }
            }
        }

        // Marking these uuids stops any later config from expanding the same relationships again,
        // which breaks cycles across levels.
        traversalMetadata.visitedRelationshipUuids.addAll(getRelationshipUuids(visitedRelationships));
        return childCfgs;
    }

    /**
     * Attempts to resolve a record type definition from the given RecordTypeResolver.
     * If one cannot be resolved, the exception is logged if debug logging is enabled.
     *
     * @param relationshipUuidPath used for logging
     */
    private Optional<ReadOnlyRecordTypeDefinition> getRecordTypeDefinition(String uuid,
                                                                            RecordTypeResolver recordTypeResolver,
                                                                            List<String> relationshipUuidPath) {
        try {
            // Uses the resolver so targets already loaded through this context can be served from
            // its cache.
            return Optional.of(recordTypeResolver.getResolvedRecordType(uuid).getDefinition());
        } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
            // Only privilege and not-found failures are turned into an empty result; any other
            // exception propagates out of eval.
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Unable to resolve record type definition [recordTypeUuid=%s; " +
                                "relationshipPath=%s]", uuid, String.join(".", relationshipUuidPath)), e);
            }
            return Optional.empty();
        }
    }

    /**
     * Creates list of NestedChoice objects representing record fields for a given record type.
     */
    private List<NestedChoice> createRecordFieldNestedChoices(NestedChoiceTraversalCfg cfg,
                                                              List<String> selectedDisplayLabels,
                                                              Locale locale,
                                                              boolean excludeTypeInfo) {
        final List<NestedChoice> recordFieldNestedChoices = new ArrayList<>();

        // One choice per field. This keeps the number of field choices equal to
        // recordSourceFields.size(), which child index numbering depends on.
        for (ReadOnlyRecordSourceField field : cfg.recordSourceFields) {
            // The dotted path label is used both for display and to match against the labels
            // already selected.
            String selectionLabel = getRecordFieldSelectionLabel(field, cfg.relationshipNamePath);
            NestedChoice nestedChoice = buildRecordFieldNestedChoice(field, cfg.relationshipUuidPath,
                    selectionLabel, !selectedDisplayLabels.contains(selectionLabel), locale, excludeTypeInfo);

            recordFieldNestedChoices.add(nestedChoice);
        }

        return recordFieldNestedChoices;
    }

    /**
     * Constructs a selection label for the given field and its relationship path.
     */
    private String getRecordFieldSelectionLabel(ReadOnlyRecordSourceField field, List<String> relationshipNamePath) {
        // Example: relationship names ["customer", "address"] and field "city" give
        // "customer.address.city"; a root field gives just its name.
        return relationshipNamePath.isEmpty() ? field.getFieldName() :
                String.join(".", relationshipNamePath) + "." + field.getFieldName();
    }

    /**
     * Instantiates a NestedChoice object for the given field parameters and the following format:
     * <p>
     * {
     * label: "<fieldName> - <displayTypeName>"
     * selectionLabel: "<String.join(".", relationship names) + "." + fieldName>"
     * id: {
     * uuid: "<fieldUuid>",
     * type: "<type>",
     * relationshipPath: ["<1st degree relationshipUuid>", "<second degree...>", ...]
     * }
     * }
     * <p>
     * The display type name is localized. If excludeTypeInfo is set, the display type name is omitted from the label.
     */
    private NestedChoice buildRecordFieldNestedChoice(ReadOnlyRecordSourceField field,
                                                      List<String> relationshipUuidPath,
                                                      String selectionLabel,
                                                      boolean isSelectable,
                                                      Locale locale,
                                                      boolean excludeTypeInfo) {
        String fieldName = field.getFieldName();
        // Resolves the field's stored type id to a Type, which is used for the id map, the label
        // and the type id.
        Type fieldType = Type.getType(field.getType());
        Map<String, TypedValue> idMap = new HashMap<>();

        // Root-level fields omit relationshipPath from their id entirely.
        if (!relationshipUuidPath.isEmpty()) {
            idMap.put("relationshipPath", new TypedValue(AppianTypeLong.LIST_OF_STRING, relationshipUuidPath.toArray(new String[] {})));
        }
        idMap.put("uuid", new TypedValue(AppianTypeLong.STRING, field.getUuid()));
        idMap.put("type", new TypedValue(AppianTypeLong.TYPE, fieldType));

        NestedChoice choice = new NestedChoice(typeService);
        // The id is a map of typed values, so a field choice carries its uuid, its type and its
        // relationship path together.
        choice.setId(new TypedValue(AppianTypeLong.MAP, idMap));
        // With type info the label reads like "city - <localized type name>"; without it the label
        // is just the field name.
        choice.setLabel(excludeTypeInfo ?
                fieldName :
                fieldName + " - " + typenameForDisplay.typeToString(fieldType.getTypeId(), locale));
        choice.setSelectionLabel(selectionLabel);
        choice.setSelectable(isSelectable);
        // Field choices carry their field's type id, which isFieldNestedChoice reads to tell them
        // apart from relationship choices.
        choice.setTypeId(fieldType.getTypeId());

        return choice;
    }

    /**
     * Creates list of NestedChoice objects representing child relationships for a given parent record type.
     */
    private List<NestedChoice> createRecordRelationshipNestedChoices(List<NestedChoiceTraversalCfg> childNestedChoiceTraversalCfgs,
                                                                     Locale locale,
                                                                     boolean excludeTypeInfo) {
        List<NestedChoice> recordRelationshipNestedChoices = new ArrayList<>();

        // One choice per child config, in the same order, appended after the field choices so
        // positions match the assigned indexes.
        for (NestedChoiceTraversalCfg cfg : childNestedChoiceTraversalCfgs) {
            NestedChoice nestedChoice = buildRelatedRecordNestedChoice(cfg.relationship, locale, excludeTypeInfo);
            recordRelationshipNestedChoices.add(nestedChoice);
        }

        return recordRelationshipNestedChoices;
    }

    /**
     * Creates a NestedChoice object for the given record relationship configuration by the following format:
     * <p>
     * {
     * label: "<relationshipName> - <record relationship text>"
     * id: "<relationshipUuid>"
     * }
     * <p>
     * The record relationship text is localized. If excludeTypeInfo is set, it is omitted from the label.
     */
    private NestedChoice buildRelatedRecordNestedChoice(ReadOnlyRecordRelationship relationshipCfg,
                                                        Locale locale,
                                                        boolean excludeTypeInfo) {
        NestedChoice choice = new NestedChoice(typeService);

        // Creates the label in the following format: "<relationshipName> - <record relationship text>" and localizes the text
        String relationshipName = relationshipCfg.getRelationshipName();
        // The suffix is looked up in the resource bundle for the caller's locale each time a label
        // is built.
        String label = excludeTypeInfo ?
                relationshipName :
                relationshipName + " - " +
                        ResourceFromBundleAppianInternal.getInternationalizedValue(RESOURCE_BUNDLE, RECORD_RELATIONSHIP_KEY, locale);

        choice.setLabel(label);
        // Unlike field choices, the id here is just the relationship uuid string.
        choice.setId(new TypedValue(AppianTypeLong.STRING, relationshipCfg.getUuid()));
        // Relationship choices group fields and cannot be picked themselves.
        choice.setSelectable(false);
        // Empty placeholder, replaced when this relationship's child config is polled from the
        // queue.
        choice.setNestedChoices(new ArrayList<>());

        return choice;
    }

    /**
     * Removes relationship nested choices that do not contain any child record fields.
     */
    private List<NestedChoice> removeEmptyRelationshipNestedChoices(List<NestedChoice> nestedChoices) {
        // Post-order: children are pruned first, so a relationship whose children were all removed
        // is removed too.
        for (NestedChoice nestedChoice : nestedChoices) {
            // Skip if the nested choice represents a record field
            if (isFieldNestedChoice(nestedChoice)) {
                continue;
            }

            // Update the child nested choices to only contain non-empty relationship nested choices
            final List<NestedChoice> childNestedChoices = nestedChoice.getNestedChoices();
            // Recurses only into relationship choices; field choices have no children to prune.
            nestedChoice.setNestedChoices(removeEmptyRelationshipNestedChoices(childNestedChoices));
        }

        // Filter out relationship nested choices that do not contain any child nested choices
        return nestedChoices.stream()
                .filter(nestedChoice -> isFieldNestedChoice(nestedChoice) || !nestedChoice.getNestedChoices().isEmpty())
                .collect(Collectors.toList());
    }

    /**
     * @return true if the given nested choice represents a record field.
     * False if the nested choice represents a record relationship.
     */
    private boolean isFieldNestedChoice(NestedChoice nestedChoice) {
        // Relationship choices built here leave the type id unset, and a type id of 0 is treated
        // as a relationship.
        return nestedChoice.getTypeId() != 0L;
    }

    /**
     * Wrapper object that contains the necessary information to create and process nested choices.
     */
    private static final class NestedChoiceTraversalCfg {
        /**
         * Position of this config's relationship choice in the result tree; empty for the root.
         */
        private final List<Integer> cfgIndexPath;
        /**
         * Relationship that led to this record type; null for the root.
         */
        private final ReadOnlyRecordRelationship relationship;
        /**
         * Already filtered by the builder, so its size equals the number of field choices
         * produced.
         */
        private final List<ReadOnlyRecordSourceField> recordSourceFields;
        /**
         * Already filtered relationships that may be expanded from this record type.
         */
        private final List<ReadOnlyRecordRelationship> recordRelationships;
        /**
         * Its size is this config's relationship depth, the value compared with the min and max
         * depth.
         */
        private final List<String> relationshipUuidPath;
        /**
         * Relationship names in traversal order, joined to form field selection labels.
         */
        private final List<String> relationshipNamePath;
        /**
         * True once the required relationship type appears on the path, or from the start when
         * none is required.
         */
        private final boolean requiredRelationshipTypeInPath;

        private NestedChoiceTraversalCfg(List<Integer> cfgIndexPath,
                                         ReadOnlyRecordRelationship relationship,
                                         List<ReadOnlyRecordSourceField> recordSourceFields,
                                         List<ReadOnlyRecordRelationship> recordRelationships,
                                         List<String> relationshipUuidPath,
                                         List<String> relationshipNamePath,
                                         boolean requiredRelationshipTypeInPath) {
            this.cfgIndexPath = cfgIndexPath;
            this.relationship = relationship;
            this.recordSourceFields = recordSourceFields;
            this.recordRelationships = recordRelationships;
            this.relationshipUuidPath = relationshipUuidPath;
            this.relationshipNamePath = relationshipNamePath;
            this.requiredRelationshipTypeInPath = requiredRelationshipTypeInPath;
        }

        /**
         * Each builder shares the given metadata, including the mutable visited set.
         */
        private static NestedChoiceCfgBuilder builder(TraversalMetadata traversalMetadata) {
            return new NestedChoiceCfgBuilder(traversalMetadata);
        }
    }

    /**
     * Collects a config's raw inputs, then filters them through build(); every setter must be
     * called before build.
     */
    private static final class NestedChoiceCfgBuilder {
        private final TraversalMetadata traversalMetadata;
        private List<Integer> cfgIndexPath;
        private ReadOnlyRecordRelationship relationship;
        private List<ReadOnlyRecordSourceField> recordSourceFields;
        private List<ReadOnlyRecordRelationship> recordRelationships;
        private List<String> relationshipUuidPath;
        private List<String> relationshipNamePath;
        private boolean requiredRelationshipTypeInPath;

        private NestedChoiceCfgBuilder(TraversalMetadata traversalMetadata) {
            this.traversalMetadata = traversalMetadata;
        }

        /**
         * Builds a NestedChoiceTraversalCfg object with valid record fields and relationships only.
         *
         * @return NestedChoiceTraversalCfg - wrapped inside an Optional object - containing valid record fields
         * and relationships. If no valid record fields or relationships exist, returns an empty Optional object.
         */
        private Optional<NestedChoiceTraversalCfg> build() {
            // Fields are filtered by depth, the required-type flag, custom-field settings and the
            // allowed types.
            List<ReadOnlyRecordSourceField> validRecordSourceFields = getValidRecordFields(recordSourceFields,
                    relationshipUuidPath, requiredRelationshipTypeInPath, traversalMetadata);

            // Relationships are filtered by depth, the visited set, the allowed types and the
            // previous relationship, read at the moment build() runs.
            List<ReadOnlyRecordRelationship> validRecordRelationships = getValidRecordRelationships(recordRelationships,
                    relationshipUuidPath, relationship, traversalMetadata);

            // A config with nothing valid is dropped. Its record type then produces no choice at
            // all.
            if (validRecordSourceFields.isEmpty() && validRecordRelationships.isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(new NestedChoiceTraversalCfg(cfgIndexPath, relationship, validRecordSourceFields,
                    validRecordRelationships, relationshipUuidPath, relationshipNamePath, requiredRelationshipTypeInPath));
        }

        private NestedChoiceCfgBuilder cfgIndexPath(List<Integer> cfgIndexPath) {
            this.cfgIndexPath = cfgIndexPath;
            return this;
        }

        private NestedChoiceCfgBuilder relationship(ReadOnlyRecordRelationship relationship) {
            this.relationship = relationship;
            return this;
        }

        private NestedChoiceCfgBuilder recordSourceFields(List<ReadOnlyRecordSourceField> recordSourceFields) {
            this.recordSourceFields = recordSourceFields;
            return this;
        }

        private NestedChoiceCfgBuilder recordRelationships(List<ReadOnlyRecordRelationship> recordRelationships) {
            this.recordRelationships = recordRelationships;
            return this;
        }

        private NestedChoiceCfgBuilder relationshipUuidPath(List<String> relationshipUuidPath) {
            this.relationshipUuidPath = relationshipUuidPath;
            return this;
        }

        private NestedChoiceCfgBuilder relationshipNamePath(List<String> relationshipNamePath) {
            this.relationshipNamePath = relationshipNamePath;
            return this;
        }

        private NestedChoiceCfgBuilder requiredRelationshipTypeInPath(boolean requiredRelationshipTypeInPath) {
            this.requiredRelationshipTypeInPath = requiredRelationshipTypeInPath;
            return this;
        }

        /**
         * Returns list of record source fields that fulfill the following conditions:
         * <p>
         * 1. Exists at least minRelationshipDepth away from the starting record type.
         * 2. Is preceded by the required relationship type in its path (always true if requiredRelationshipType is null).
         * 3. Passes {@link #isValidField}.
         */
        private List<ReadOnlyRecordSourceField> getValidRecordFields(List<ReadOnlyRecordSourceField> recordSourceFields,
                                                                     List<String> relationshipUuidPath,
                                                                     boolean requiredRelationshipTypeInPath,
                                                                     TraversalMetadata traversalMetadata) {
            // Example: with min=1, root fields (path size 0) are excluded while fields one
            // relationship away are kept. Fields are also excluded until the required relationship
            // type has appeared on the path.
            if (relationshipUuidPath.size() < traversalMetadata.minRelationshipDepth || !requiredRelationshipTypeInPath) {
                return new ArrayList<>();
            }

            return recordSourceFields.stream()
                    .filter(field -> isValidField(field, traversalMetadata.allowedFieldTypes, traversalMetadata.omitQueryTimeCustomFields))
                    .collect(Collectors.toList());
        }

        /**
         * Returns true if the given field can be returned as a nested choice:
         *
         * 1. Excludes query-time custom fields, if omitQueryTimeCustomFields is set to true.
         * 2. Is of an allowed field type, if the set of allowed field types is not empty.
         */
        private boolean isValidField(ReadOnlyRecordSourceField field,
                                     Set<Type> allowedFieldTypes,
                                     boolean omitQueryTimeCustomFields) {
            // Only custom fields calculated at query time are dropped, and only when the flag is
            // set.
            if (omitQueryTimeCustomFields && field.getIsCustomField() &&
                    field.getFieldCalculationType() == RecordFieldCalculationType.QUERY_TIME) {
                return false;
            }
            if (allowedFieldTypes.isEmpty()) {
                return true;
            }
            // The field's stored type id is mapped to a Type and compared with the allowed set.
            return allowedFieldTypes.contains(Type.getType(field.getType()));
        }

        /**
         * Returns a list of valid record relationships that fulfill the following conditions:
         *
         * 1. Exists less than maxRelationshipDepth away from the starting record type.
         * 2. Is not an already visited relationship, ensuring that no cyclic dependencies are present.
         * 3. Is one of the allowed relationship types.
         * 4. Is not the reverse side of a bidirectional one-to-one previous relationship.
         */
        private List<ReadOnlyRecordRelationship> getValidRecordRelationships(List<ReadOnlyRecordRelationship> recordRelationships,
                                                                             List<String> relationshipUuidPath,
                                                                             ReadOnlyRecordRelationship previousRelationship,
                                                                             TraversalMetadata traversalMetadata) {
            // Example: with max=2, relationships are followed from depths 0 and 1 but not from
            // depth 2. Fields can therefore appear down to depth max while relationships stop one
            // level above it.
            if (relationshipUuidPath.size() >= traversalMetadata.maxRelationshipDepth) {
                return new ArrayList<>();
            }

            return recordRelationships.stream()
                    .filter(relationship -> isValidRelationship(relationship, traversalMetadata.allowedRelationshipTypes,
                            traversalMetadata.visitedRelationshipUuids, previousRelationship))
                    .collect(Collectors.toList());
        }

        private boolean isValidRelationship(ReadOnlyRecordRelationship relationship,
                                            Set<RelationshipType> allowedRelationshipTypes,
                                            Set<String> visitedRelationshipUuids,
                                            ReadOnlyRecordRelationship previousRelationship) {
            // The previous-relationship check is skipped at the root, where no relationship led to
            // the current record type.
            return allowedRelationshipTypes.contains(relationship.getRelationshipType()) &&
                    !visitedRelationshipUuids.contains(relationship.getUuid()) &&
                    (previousRelationship == null || !SearchRecordFields.isBidirectionalOneToOneRelationship(previousRelationship, relationship));
        }
    }

    /**
     * Wrapper object containing intermediate information, used during the relationship traversal operation,
     * to help with the creation of NestedChoiceTraversalCfg objects.
     */
    private static final class TraversalMetadata {
        /**
         * Fields are included only at a path size of at least this value.
         */
        private final int minRelationshipDepth;
        /**
         * Relationships are followed only from a path size below this value.
         */
        private final int maxRelationshipDepth;
        private final Set<Type> allowedFieldTypes;
        private final Set<RelationshipType> allowedRelationshipTypes;
        /**
         * May be null; see requiredRelationshipTypeInPath for how null is kept from being
         * dereferenced.
         */
        private final RelationshipType requiredRelationshipType;
        private final boolean omitQueryTimeCustomFields;
        /**
         * Final reference to a set that keeps growing during traversal; it is the same instance
         * created in getNestedChoices.
         */
        private final Set<String> visitedRelationshipUuids;

        private TraversalMetadata(int minRelationshipDepth,
                                  int maxRelationshipDepth,
                                  Set<Type> allowedFieldTypes,
                                  Set<RelationshipType> allowedRelationshipTypes,
                                  RelationshipType requiredRelationshipType,
                                  boolean omitQueryTimeCustomFields,
                                  Set<String> visitedRelationshipUuids) {
            this.minRelationshipDepth = minRelationshipDepth;
            this.maxRelationshipDepth = maxRelationshipDepth;
            this.allowedFieldTypes = allowedFieldTypes;
            this.allowedRelationshipTypes = allowedRelationshipTypes;
            this.requiredRelationshipType = requiredRelationshipType;
            this.omitQueryTimeCustomFields = omitQueryTimeCustomFields;
            this.visitedRelationshipUuids = visitedRelationshipUuids;
        }
    }
}
