/*
 * Design guidance visitor that reports a HIGH severity unrecognized field reference when a literal
 * record field metadata reference, alone or inside a record field metadata call, cannot be
 * resolved. Resolution goes from the stored form to the record source field by UUID, then to the
 * field's metadata entry by UUID, then to the interface that entry names. A blank stored form, a
 * missing field or metadata entry, a blank object UUID or an interface the object service cannot
 * select each add the context's whole tree as a recommendation. Nothing is checked while the
 * record field metadata feature toggle is off.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.core.expr.Tree;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.tree.RecordFieldMetadataCall;
import com.torneno.core.expr.tree.visitor.TreeContext;
import com.torneno.core.expr.tree.visitor.TreeVisitor;
import com.torneno.designguidance.entities.RecommendationSeverity;
import com.torneno.designguidance.expression.visitors.DesignGuidanceExpressionAbstractTreeVisitor;
import com.torneno.designguidance.expression.visitors.GuidanceTreeContext;
import com.torneno.expr.lor.records.LiteralRecordFieldMetadataReference;
import com.torneno.expr.server.fn.object.ObjectPropertyName;
import com.torneno.object.AppianObjectSelectionResult;
import com.torneno.object.AppianObjectService;
import com.torneno.object.selector.Select;
import com.torneno.object.selector.SelectId;
import com.torneno.record.fieldmetadata.ReadOnlyRecordSourceFieldMetaData;
import com.torneno.record.service.RecordSourceFieldService;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.type.cdt.value.DesignGuidanceExpression;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class InvalidLiteralRecordFieldMetadataCallTreeVisitor extends DesignGuidanceExpressionAbstractTreeVisitor {

  private final RecordSourceFieldService recordSourceFieldService;
  /**
   * Both services are passed on to each child visitor.
   */
  private final AppianObjectService appianObjectService;

  public InvalidLiteralRecordFieldMetadataCallTreeVisitor(GuidanceTreeContext treeContext
      , RecordSourceFieldService recordSourceFieldService
      , AppianObjectService appianObjectService) {
    super(treeContext);
    this.recordSourceFieldService = recordSourceFieldService;
    this.appianObjectService = appianObjectService;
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
    return new InvalidLiteralRecordFieldMetadataCallTreeVisitor(
        (GuidanceTreeContext) childTreeContext, recordSourceFieldService, appianObjectService);
  }

  @Override
  public void visit(Tree tree) {
    if (!treeContext.isRecordFieldMetadataFeatureToggleEnabled()) {
      return;
    }
    if (tree instanceof LiteralRecordFieldMetadataReference) {
      LiteralRecordFieldMetadataReference literalRecordFieldMetadataReference = (LiteralRecordFieldMetadataReference) tree;
      checkLiteralRecordFieldMetadataReference(literalRecordFieldMetadataReference);
    }
    if (tree instanceof RecordFieldMetadataCall) {
      RecordFieldMetadataCall recordFieldMetadataCall = (RecordFieldMetadataCall) tree;
      // A metadata call is checked through the literal reference it carries.
      LiteralRecordFieldMetadataReference literalRecordFieldMetadataReference = recordFieldMetadataCall
          .getLiteralRecordFieldMetadataReference();
      checkLiteralRecordFieldMetadataReference(literalRecordFieldMetadataReference);
    }
  }

  private void checkLiteralRecordFieldMetadataReference(
      LiteralRecordFieldMetadataReference literalRecordFieldMetadataReference) {
    // A blank stored form cannot be resolved, so it is reported without any lookup.
    if (StringUtils.isNotBlank(literalRecordFieldMetadataReference.asStoredForm())) {
      checkValidLiteralRecordFieldMetadataReference(literalRecordFieldMetadataReference);
    } else {
      // The whole tree of the context is reported, not just the reference.
      addToRecommendation(treeContext.getTree());
    }
  }

  private void checkValidLiteralRecordFieldMetadataReference(
      LiteralRecordFieldMetadataReference literalRecordFieldMetadataReference) {
    String recordFieldUuid = literalRecordFieldMetadataReference.getUuid();
    String recordFieldMetadataUuid = literalRecordFieldMetadataReference
        .getRecordFieldMetadataUuid();
    // The lookup result is filtered again by UUID and only the first match is used; no matching
    // field leaves the Optional empty.
    List<ReadOnlyRecordSourceField> readOnlyRecordSourceFields = recordSourceFieldService.getByUuids(Collections.singleton(recordFieldUuid));
    Optional<List<ReadOnlyRecordSourceFieldMetaData>> recordFieldMetadataList = readOnlyRecordSourceFields
        .stream()
        .filter(field -> field.getUuid().equals(recordFieldUuid))
        .findFirst()
        .map(ReadOnlyRecordSourceField::getMetaData);

    // An empty metadata list and a list without the referenced UUID both end up empty and are
    // reported below.
    Optional<ReadOnlyRecordSourceFieldMetaData> readOnlyRecordSourceFieldMetaData = recordFieldMetadataList
        .filter(metadataList -> !metadataList.isEmpty())
        .flatMap(metadataList -> metadataList.stream()
            .filter(metaData -> metaData.getUuid().equals(recordFieldMetadataUuid))
            .findFirst());
    if (readOnlyRecordSourceFieldMetaData.isPresent()) {
      // An entry that names no object cannot point at an interface, so it is reported without a
      // lookup.
      if (StringUtils.isBlank(readOnlyRecordSourceFieldMetaData.get().getMetaDataObjectUuid())) {
        addToRecommendation(treeContext.getTree());
      } else {
        checkValidInterface(readOnlyRecordSourceFieldMetaData.get());
      }
    } else {
      addToRecommendation(treeContext.getTree());
    }
  }

  private void checkValidInterface(ReadOnlyRecordSourceFieldMetaData readOnlyRecordSourceFieldMetaData) {
    // Selects the object as an interface by UUID, fetching only its UUID property; zero results
    // means no such interface was found.
    SelectId selectId = SelectId.buildUuidReference(Type.INTERFACE.getTypeId(),
        readOnlyRecordSourceFieldMetaData.getMetaDataObjectUuid());
    AppianObjectSelectionResult selectionResult = appianObjectService
        .select(new Select[]{selectId})
        .getAll(new ObjectPropertyName[]{ObjectPropertyName.UUID});
    if (selectionResult.getResultPage().getNumResults() == 0) {
      addToRecommendation(treeContext.getTree());
    }
  }
}
