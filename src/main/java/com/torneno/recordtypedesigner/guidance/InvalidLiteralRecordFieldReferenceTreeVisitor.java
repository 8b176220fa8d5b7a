/*
 * Design guidance visitor that reports HIGH severity unrecognized field references for literal
 * record field references and record field properties references. Field references are checked
 * against the record type being edited when the design objects carry one, and otherwise against
 * persisted data, after first confirming that the relationship path leads to a valid record type.
 * Snippets references also have their search result reference validated. Properties references are
 * checked only by the field validator and need both the record field design guidance and the
 * record field metadata toggles. Each child visitor reuses the same collaborators.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.core.data.RecordFieldData;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.DesignObjectWithHashableStrings;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.expr.lor.records.LiteralRecordFieldPropertiesReference;
import com.torneno.expr.lor.records.LiteralRecordFieldReference;
import com.torneno.expr.lor.records.LiteralRecordFieldSnippetsReference;
import com.torneno.features.FeatureToggleClient;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.service.RecordTypeFacade;
import com.torneno.record.validation.UnpersistedRecordTypeFieldValidator;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class InvalidLiteralRecordFieldReferenceTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

    /**
     * Checks field and field properties references against either an in-memory record type or
     * persisted data.
     */
    private final UnpersistedRecordTypeFieldValidator unpersistedRecordTypeFieldValidator;
    private final RecordTypeFactory recordTypeFactory;
    private final RecordTypeFacade recordTypeFacade;
    private final FeatureToggleClient featureToggleClient;
    private final LiteralRecordSearchResultReferenceValidator literalRecordSearchResultReferenceValidator;

    public InvalidLiteralRecordFieldReferenceTreeVisitor(
            GuidanceTreeContext treeContext,
            UnpersistedRecordTypeFieldValidator unpersistedRecordTypeFieldValidator,
            RecordTypeFactory recordTypeFactory,
            RecordTypeFacade recordTypeFacade,
            FeatureToggleClient featureToggleClient,
            LiteralRecordSearchResultReferenceValidator literalRecordSearchResultReferenceValidator) {
        super(treeContext);
        this.unpersistedRecordTypeFieldValidator = unpersistedRecordTypeFieldValidator;
        this.recordTypeFactory = recordTypeFactory;
        this.recordTypeFacade = recordTypeFacade;
        this.featureToggleClient = featureToggleClient;
        this.literalRecordSearchResultReferenceValidator =
            literalRecordSearchResultReferenceValidator;
    }

    @Override
    protected String getExpressionDesignGuidanceKey() {
        return "sysrule.designGuidance.recordType.unrecognizedFieldReference";
    }

    @Override
    protected RecommendationSeverity getSeverity() {
        return RecommendationSeverity.HIGH;
    }

    @Override
    public TreeVisitor<List<DesignGuidanceExpression>> createChildVisitor(TreeContext childTreeContext) {
        return new InvalidLiteralRecordFieldReferenceTreeVisitor(
                (GuidanceTreeContext) childTreeContext,
                unpersistedRecordTypeFieldValidator,
                recordTypeFactory,
                recordTypeFacade,
                featureToggleClient,
                literalRecordSearchResultReferenceValidator);
    }

    @Override
    public void visit(LiteralObjectReference literalObjectReference) {
        // With the record field design guidance toggle off, no reference of either kind is
        // checked.
        if (!treeContext.isRecordFieldDesignGuidanceFeatureToggleEnabled()) {
            return;
        }
        if (literalObjectReference instanceof LiteralRecordFieldReference) {
            designGuidanceRecordFieldReference((LiteralRecordFieldReference) literalObjectReference);
        }
        if (literalObjectReference instanceof LiteralRecordFieldPropertiesReference) {
            // Properties references additionally need the metadata toggle; returning here skips
            // only them, since any field reference check above has already run.
            if (!treeContext.isRecordFieldMetadataFeatureToggleEnabled()) {
                return;
            }
            designGuidanceRecordFieldPropertiesReference((LiteralRecordFieldPropertiesReference) literalObjectReference);
        }
    }

    private void designGuidanceRecordFieldReference(LiteralRecordFieldReference literalRecordFieldReference) {
        // May be null when the design objects hold no record type; the checks below then use
        // persisted data.
        AbstractRecordType unpersistedRecordType = getUnpersistedRecordType();
        boolean isTerminalRecordTypeValid = isTerminalRecordTypeValid(literalRecordFieldReference, unpersistedRecordType);

        // An unreachable terminal record type is reported and the field is not looked up, since
        // its UUID cannot be resolved along that path.
        if (!isTerminalRecordTypeValid) {
            addToRecommendation(literalRecordFieldReference);
            return;
        }

        boolean foundFieldUuid;
        // Without a relationship path the plain UUID is converted to its nested query form; a
        // non-empty path replaces it with a query info combining path and UUID, so the validator
        // receives the field together with its path.
        String refFieldUuid = RecordFieldData.convertToNestedFieldQueryInfo(literalRecordFieldReference.getUuid());
        if (literalRecordFieldReference.getRelationshipPath() != null && !literalRecordFieldReference.getRelationshipPath().isEmpty()) {
            refFieldUuid = new RecordPropertyQueryInfo(literalRecordFieldReference.getRelationshipPath(), literalRecordFieldReference.getUuid()).toString();
        }

        String baseRecordTypeUuid = literalRecordFieldReference.getBaseRecordTypeUuid();
        // If there is an unpersisted record type, check the record field reference against it
        if (unpersistedRecordType != null) {
            // The validator receives the in-memory record type in addition to the base UUID and
            // the field query string.
            foundFieldUuid = unpersistedRecordTypeFieldValidator.isFieldValid(baseRecordTypeUuid, refFieldUuid, unpersistedRecordType);
        }
        // else existing record was persisted
        // then get all fields from the persisted record and check if the record field reference is still valid
        else {
            foundFieldUuid = unpersistedRecordTypeFieldValidator.isFieldValid(baseRecordTypeUuid, refFieldUuid);
        }

        // check for the search operations type used to get search results snippets of a search operation.
        if (literalRecordFieldReference instanceof LiteralRecordFieldSnippetsReference) {
            // The unpersisted record type is passed as an Optional, empty when there is none. This
            // check reports on its own, independent of the field check below.
            if (!literalRecordSearchResultReferenceValidator.isValidSearchResultReference(
                (LiteralRecordFieldSnippetsReference) literalRecordFieldReference,
                Optional.ofNullable(unpersistedRecordType))) {
                addToRecommendation(literalRecordFieldReference);
            }
        }

        // If literalFieldReference is a search result but it is all reference, then skip the recommendation.
        boolean isAllSearchResultsReference =
            literalRecordFieldReference instanceof LiteralRecordFieldSnippetsReference && literalRecordFieldReference
                .getUuid().equals("allSearchFields");

        if (!foundFieldUuid && !isAllSearchResultsReference) {
            addToRecommendation(literalRecordFieldReference);
        }
    }

    /**
     * Builds the field query string the same way as for field references, then asks the validator
     * whether the properties UUID belongs to that field; no unpersisted record type is passed
     * here.
     */
    private void designGuidanceRecordFieldPropertiesReference(
        LiteralRecordFieldPropertiesReference literalRecordFieldPropertiesReference) {
        String refFieldUuid = RecordFieldData.convertToNestedFieldQueryInfo(literalRecordFieldPropertiesReference.getUuid());
        if (literalRecordFieldPropertiesReference.getRelationshipPath() != null && !literalRecordFieldPropertiesReference.getRelationshipPath().isEmpty()) {
            refFieldUuid = new RecordPropertyQueryInfo(literalRecordFieldPropertiesReference.getRelationshipPath(), literalRecordFieldPropertiesReference.getUuid()).toString();
        }
        if (!unpersistedRecordTypeFieldValidator.isFieldPropertiesValid(
                literalRecordFieldPropertiesReference.getBaseRecordTypeUuid(), refFieldUuid,
                literalRecordFieldPropertiesReference.getRecordFieldPropertiesUuid())) {
            addToRecommendation(literalRecordFieldPropertiesReference);
        }
    }

    /**
     * The in-memory record type is used only when the reference's base record type UUID matches
     * it; the facade must resolve the relationship path to a non-null terminal type, and an
     * invalid relationship or target counts as invalid. Other references rely on the reference's
     * own validity flag.
     */
    private boolean isTerminalRecordTypeValid(LiteralRecordFieldReference literalRecordFieldReference, AbstractRecordType unpersistedRecordType) {
        if (unpersistedRecordType != null
                && literalRecordFieldReference.getBaseRecordTypeUuid().equals(unpersistedRecordType.getUuid())) {
            try {
                return recordTypeFacade.getTerminalRecordType(unpersistedRecordType, literalRecordFieldReference.getRelationshipPath()) != null;
            } catch (InvalidTargetRecordTypeException | InvalidRelationshipException e) {
                return false;
            }
        } else {
            return literalRecordFieldReference.isTerminalRecordTypeValid();
        }
    }

    /**
     * A null design object map is treated as empty, so both lookups return empty and the result is
     * null.
     */
    private AbstractRecordType getUnpersistedRecordType() {
        Map<String, Object> designObjects = Optional.ofNullable(treeContext.getDesignObjects()).orElse(Collections.emptyMap());
        Optional<AbstractRecordType> recordTypeFromRecordTypeDesignerOpt = recordTypeFromRecordTypeDesigner(designObjects);
        Optional<AbstractRecordType> recordTypeFromRtdExpressionEditorsOpt = recordTypeFromRtdExpressionEditors(designObjects);

        AbstractRecordType unpersistedRecordType = null;
        // The record type from the expression editors takes precedence over the one from the record type designer
        if (recordTypeFromRtdExpressionEditorsOpt.isPresent()) {
            unpersistedRecordType = recordTypeFromRtdExpressionEditorsOpt.get();
        } else if (recordTypeFromRecordTypeDesignerOpt.isPresent()) {
            unpersistedRecordType = recordTypeFromRecordTypeDesignerOpt.get();
        }
        return unpersistedRecordType;
    }

    /**
     * Expects the recordType entry to wrap the record type in a DesignObjectWithHashableStrings;
     * any other value fails the casts with a ClassCastException.
     */
    private Optional<AbstractRecordType> recordTypeFromRecordTypeDesigner(Map<String, Object> designObjects) {
        return Optional.ofNullable(designObjects.get("recordType"))
                .map(o -> (AbstractRecordType) ((DesignObjectWithHashableStrings) o).getDesignObject());
    }

    /**
     * The rtdRecordType entry must be a Variant; its runtime value is turned into a record type by
     * the factory.
     */
    private Optional<AbstractRecordType> recordTypeFromRtdExpressionEditors(Map<String, Object> designObjects) {
        return Optional.ofNullable(designObjects.get("rtdRecordType"))
                .map(o -> recordTypeFactory.getRecordType(((Variant) o).getRuntimeValue()));
    }
}
