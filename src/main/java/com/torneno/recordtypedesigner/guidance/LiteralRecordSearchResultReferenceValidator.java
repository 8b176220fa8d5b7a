/*
 * Decides whether a literal record field snippets reference names search fields that exist on the
 * record type it points to. The base record type comes from the supplied unpersisted type or,
 * failing that, from a lookup by UUID. When the reference carries a relationship path, the check
 * moves to the record type at the end of that path. The reference is valid only if its UUID
 * matches an indexable field there, or if it is the special all-fields UUID and at least one
 * indexable field exists. A disabled feature, a failed lookup or a broken relationship path all
 * give false rather than an exception.
 */
package com.torneno.recordtypedesigner.guidance;

import static java.util.Optional.empty;
import static java.util.Optional.of;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.expr.lor.records.LiteralRecordFieldSnippetsReference;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.List;
import java.util.Optional;

import org.apache.log4j.Logger;

public class LiteralRecordSearchResultReferenceValidator {
    private static final Logger LOG = Logger.getLogger(LiteralRecordSearchResultReferenceValidator.class);

    private final RecordTypeFacade recordTypeFacade;
    private final RelationshipServiceFactory relationshipServiceFactory;
    private final FeatureToggleClient featureToggleClient;

    public LiteralRecordSearchResultReferenceValidator(
            RecordTypeFacade recordTypeFacade,
            RelationshipServiceFactory relationshipServiceFactory,
            FeatureToggleClient featureToggleClient
    ) {
        this.recordTypeFacade = recordTypeFacade;
        this.relationshipServiceFactory = relationshipServiceFactory;
        this.featureToggleClient = featureToggleClient;
    }

    public boolean isValidSearchResultReference(
            LiteralRecordFieldSnippetsReference searchResultReference,
            Optional<AbstractRecordType> unpersistedRecordType
    ) {
        // With the feature toggle off, every reference counts as invalid and no record type is
        // read.
        if (!featureToggleClient.isFeatureEnabled("ae.intelligent-search.records-smart-search")) {
            return false;
        }

        Optional<SupportsReadOnlyReplicatedRecordType> targetRecordType = getTargetRecordType(searchResultReference,
                unpersistedRecordType);

        // The Optional is empty when the base type could not be read or the relationship path
        // could not be followed.
        if (targetRecordType.isEmpty()) {
            return false;
        }

        // Only fields flagged indexable are collected. For example, fields A (indexable) and B
        // (not indexable) give the list [A].
        List<String> smartSearchFieldUuids = targetRecordType.get().getRecordFieldsReadOnly()
                .stream()
                .filter(ReadOnlyRecordSourceField::getIsIndexable)
                .map(ReadOnlyRecordSourceField::getUuid)
                .toList();

        // Calling equals on the literal means a null UUID does not match here and goes on to the
        // contains check. For "allSearchFields", a list of [A] gives true and an empty list gives
        // false.
        if ("allSearchFields".equals(searchResultReference.getUuid())) {
            return !smartSearchFieldUuids.isEmpty();
        }
        return smartSearchFieldUuids.contains(searchResultReference.getUuid());
    }

    private Optional<SupportsReadOnlyReplicatedRecordType> getTargetRecordType(
            LiteralRecordFieldSnippetsReference searchResultReference,
            Optional<AbstractRecordType> unpersistedRecordType
    ) {
        // A present unpersisted type is used instead of the lookup. Lookup failures caused by
        // missing privileges or a missing object are logged at debug level and become null.
        AbstractRecordType recordType = unpersistedRecordType.orElseGet(() -> {
            try {
                return recordTypeFacade.getRecordTypeByUuid_readOnly(
                        searchResultReference.getBaseRecordTypeUuid()
                );
            } catch(InsufficientPrivilegesException | ObjectNotFoundException e){
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Unable to retrieve record type [" + searchResultReference.getBaseRecordTypeUuid() + "] "
                            + "to validate the given record field", e);
                }
                return null;
            }
        });
        // A null here only comes from a failed lookup inside the lambda above.
        if (recordType == null) {
            return empty();
        }

        // A null or empty path means the reference targets the base type's own definition.
        return searchResultReference.getRelationshipPath() != null
                && !searchResultReference.getRelationshipPath().isEmpty()
                ? getRelatedRecordType(recordType.getDefinition(), searchResultReference.getRelationshipPath())
                : of(recordType.getDefinition());
    }

    /**
     * Asks the relationship service for relationship info along the given UUID path, starting from
     * the given definition, and returns the target type of the last entry. An invalid relationship
     * or an invalid target type gives an empty result.
     */
    private Optional<SupportsReadOnlyReplicatedRecordType> getRelatedRecordType(
            ReadOnlyRecordTypeDefinition recordTypeDefinition,
            List<String> relationshipUuids
    ) {
        try {
            List<RecordRelationshipInfo> recordRelationshipInfos = relationshipServiceFactory.get()
                    .getRelationshipInfoPath(relationshipUuids, recordTypeDefinition);
            // The last entry is taken as the end of the path. For a path [r1, r2], the target of
            // the info returned last is used.
            return of(recordRelationshipInfos.get(recordRelationshipInfos.size() - 1).getTargetRecordType());
        } catch (InvalidTargetRecordTypeException | InvalidRelationshipException e) {
            LOG.debug(e);
            return empty();
        }
    }
}
