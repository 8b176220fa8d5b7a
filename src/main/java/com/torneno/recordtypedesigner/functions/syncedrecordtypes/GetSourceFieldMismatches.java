/*
 * Computes how a record type's mapped fields differ from its data source and returns the result as
 * a four-key map for the designer. eval decodes the record type argument and an optional list of
 * source fields that were fetched earlier. getSourceDifferencesForRecordType asks the validator
 * that the supplier gives for that record type to compare them. It then reshapes the result into
 * lists of mismatched record field uuids, source fields to offer, record fields that still map
 * cleanly, and source filter mismatches. Any exception in that step yields the same four keys with
 * empty lists, so callers always get the same map shape.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.SyncedRecordTypeValidationSupplier;
import com.torneno.record.sources.schema.SchemaMismatchType;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceFieldDifferences;
import com.torneno.record.sources.schema.SourceFieldMismatch;
import com.torneno.record.sources.schema.SourceFilterMismatch;
import com.torneno.record.sources.schema.SyncedRecordTypeSourceValidator;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordSourceField;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class GetSourceFieldMismatches extends Function {
  private static final Logger LOG = Logger.getLogger(GetSourceFieldMismatches.class);
  public static final Id FN_ID = new Id(Domain.SYS, "getSourceFieldMismatches");
  private static final long serialVersionUID = 1L;

  /**
   * Keys pair by position with the Value arrays built in both branches of
   * getSourceDifferencesForRecordType, so reordering them means reordering those arrays too.
   */
  @VisibleForTesting
  static final String[] RETURN_VALUE_KEYS = {"mismatchedRecordFieldUuids", "unmappedSourceFields", "mappedRecordFields", "sourceFilterMismatches"};

  /**
   * Collaborators are transient, so Java serialization skips them and they come back null on a
   * deserialized copy.
   */
  private final transient RecordTypeFactory recordTypeFactory;
  private final transient TypeService typeService;
  private final transient SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier;

  public GetSourceFieldMismatches(RecordTypeFactory recordTypeFactory, TypeService typeService,
      SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier) {
    this.recordTypeFactory = recordTypeFactory;
    this.typeService = typeService;
    this.syncedRecordTypeValidationSupplier = syncedRecordTypeValidationSupplier;
  }

  @Override
  public String[] getKeywords() {
    // Argument names in positional order: param[0] is the record type and param[1] the optional
    // prefetched source fields.
    return new String[] { "recordType", "preFetchedSourceFields" };
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] param, AppianScriptContext context) {
    // The argument count is checked against a range of one to two, so the second argument may be
    // omitted.
    check(param, 1, 2);
    DesignerDtoRecordType recordTypeDto = new DesignerDtoRecordType(ServerAPI.valueToTypedValue(param[0]), typeService);
    RecordTypeDefinition recordType = recordTypeFactory.getRecordType(recordTypeDto).getDefinition();
    List<SourceField> sourceFields = null;
    // When the second argument is absent, null or holds a null value, sourceFields stays null, and
    // the validator then receives Optional.empty().
    if (param.length == 2 && param[1] != null && param[1].getValue() != null) {
      List<DesignerDtoRecordSourceField> dtoRecordSourceFields = DesignerDtoRecordSourceField.listOf(ServerAPI.valueToTypedValue(param[1]), typeService)
          .stream()
          .collect(Collectors.toList());
      // Each DTO's interchangeable type names and its own type are resolved to type ids here;
      // sourceFieldToDictionary later turns such ids back into qualified names.
      sourceFields = dtoRecordSourceFields
          .stream()
          .map(dto -> new SourceField(dto.getSourceFieldName(), dto.getSourceFieldType(), dto.isIsRecordId(), dto.isIsUnique(),
              dto.getInterchangeableTypes().stream().map(interchangeableType -> Type.getType(interchangeableType).getTypeId()).collect(Collectors.toList()),
              Type.getType(dto.getType()).getTypeId()))
          .collect(Collectors.toList());
    }
    return getSourceDifferencesForRecordType(recordType, sourceFields);
  }

  @VisibleForTesting
  Value<ImmutableDictionary> getSourceDifferencesForRecordType(RecordTypeDefinition recordType, List<SourceField> preFetchedSourceFields) {
    // The validator is chosen per record type, so it must be fetched before the try block uses it.
    SyncedRecordTypeSourceValidator validator = this.syncedRecordTypeValidationSupplier.getSyncedRecordTypeSourceValidator(recordType);
    try {
      SourceFieldDifferences sourceFieldDifferences = validator.sourceFieldDifferences(recordType, preFetchedSourceFields == null
          ? Optional.empty() : Optional.of(preFetchedSourceFields));
      // Mismatches whose types include MISSING are left out of the source field list but still add
      // their uuid below. For example, a mismatch with types {MISSING} marks its record field as
      // mismatched while contributing no source field.
      List<SourceField> mismatchedFields = sourceFieldDifferences.getSourceFieldMismatches().stream()
          .filter(sfm -> !sfm.getMismatchTypes().contains(SchemaMismatchType.MISSING))
          .map(SourceFieldMismatch::getSourceField)
          .collect(Collectors.toList());
      // Unmapped and mismatched source fields are merged and sorted by name ignoring case, so
      // "alpha", "Beta", "gamma" keep that order instead of "Beta" sorting first.
      List<SourceField> sourceFields = Stream.of(sourceFieldDifferences.getUnmappedSourceFields(), mismatchedFields)
          .flatMap(List::stream)
          .sorted(Comparator.comparing(SourceField::getName, String.CASE_INSENSITIVE_ORDER))
          .collect(Collectors.toList());
      // Takes the uuid of every mismatch, including MISSING ones, and getMappedRecordFields then
      // excludes those uuids.
      String[] mismatchedRecordFieldUuids = sourceFieldDifferences.getSourceFieldMismatches().stream()
          .map(sfm -> sfm.getRecordSourceField().getUuid())
          .toArray(String[]::new);
      return Type.MAP.valueOf(
          new ImmutableDictionary(
              RETURN_VALUE_KEYS,
              new Value[] {Type.LIST_OF_STRING.valueOf(mismatchedRecordFieldUuids),
                  Type.LIST_OF_DICTIONARY.valueOf(getSourceFieldsAsDictionaries(sourceFields)),
                  Type.LIST_OF_DICTIONARY.valueOf(getMappedRecordFields(mismatchedRecordFieldUuids, recordType)),
                  Type.LIST_OF_DICTIONARY.valueOf(getSourceFilterMismatchesAsDictionaries(sourceFieldDifferences.getSourceFilterMismatches()))}));
    } catch (Exception e) {
      // The guard skips building the log call when INFO is off; the exception is logged rather
      // than rethrown.
      if (LOG.isInfoEnabled()) {
        LOG.info(String.format("Exception when fetching source field mismatches"), e);
      }
      // The fallback keeps all four keys so callers can read every list without checking for
      // errors.
      return Type.MAP.valueOf(
          new ImmutableDictionary(
              RETURN_VALUE_KEYS,
              new Value[] {Type.LIST_OF_STRING.valueOf(new String[0]), Type.LIST_OF_DICTIONARY.valueOf(Dictionary.EMPTY_LIST),
                  Type.LIST_OF_DICTIONARY.valueOf(Dictionary.EMPTY_LIST), Type.LIST_OF_DICTIONARY.valueOf(Dictionary.EMPTY_LIST)}));
    }
  }

  /**
   * Returns every source and custom field whose uuid is not among the mismatched ones. A null sub
   * type becomes a null string, and the source field name is nested in its own one-key dictionary
   * under "sourceField".
   */
  private Dictionary[] getMappedRecordFields(String[] mismatchedRecordFieldUuids, RecordTypeDefinition recordType) {
    Set<String> mismatchedRecordFieldUuidSet = new HashSet<>(Arrays.asList(mismatchedRecordFieldUuids));
    return recordType.getSourceConfiguration().getSourceAndCustomFields().stream()
        .filter(recordSourceField -> !mismatchedRecordFieldUuidSet.contains(recordSourceField.getUuid()))
        .map(recordSourceField -> new FluentDictionary()
            .put("recordFieldName", Type.STRING.valueOf(recordSourceField.getFieldName()))
            .put("recordFieldType", Type.STRING.valueOf(recordSourceField.getType()))
            .put("uuid", Type.STRING.valueOf(recordSourceField.getUuid()))
            .put("recordFieldSubType", Type.STRING.valueOf(recordSourceField.getSubType() != null ? recordSourceField.getSubType().value() : null))
            .put("sourceField",
                Type.DICTIONARY.valueOf(new FluentDictionary().put("name", Type.STRING.valueOf(recordSourceField.getSourceFieldName())).toDictionary()))
            .toDictionary())
        .toArray(Dictionary[]::new);
  }

  private Dictionary[] getSourceFieldsAsDictionaries(List<SourceField> sourceFields) {
    return sourceFields.stream()
        .map(this::sourceFieldToDictionary)
        .toArray(Dictionary[]::new);
  }

  /**
   * Interchangeable and recommended type ids are converted to qualified type names, and the flags
   * are stored through the Constants boolean values.
   */
  private Dictionary sourceFieldToDictionary(SourceField sourceField) {
    String[] interchangeableTypes = sourceField.getInterchangeableAppianTypeIds().stream()
        .map(typeId -> Type.getType(typeId).getQNameAsString())
        .toArray(String[]::new);
    return new FluentDictionary()
        .put("name", Type.STRING.valueOf(sourceField.getName()))
        .put("sourceFieldType", Type.STRING.valueOf(sourceField.getSourceFieldType()))
        .put("recommendedType", Type.STRING.valueOf(Type.getType(sourceField.getRecommendedAppianTypeId()).getQNameAsString()))
        .put("interchangeableTypes", Type.LIST_OF_STRING.valueOf(interchangeableTypes))
        .put("isUnique", Type.BOOLEAN.valueOf(sourceField.isUnique() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
        .put("isPrimaryKey", Type.BOOLEAN.valueOf(sourceField.isPrimaryKey() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
        .toDictionary();
  }

  private Dictionary[] getSourceFilterMismatchesAsDictionaries(List<SourceFilterMismatch> sourceFilterMismatches) {
    return sourceFilterMismatches.stream()
        .map(this::sourceFilterMismatchToDictionary)
        .toArray(Dictionary[]::new);
  }

  /**
   * The reason is the mismatch enum constant's name, so renaming a constant changes the string
   * clients see.
   */
  private Dictionary sourceFilterMismatchToDictionary(SourceFilterMismatch sourceFilterMismatch) {
    return new FluentDictionary()
        .put("sourceField", Type.STRING.valueOf(sourceFilterMismatch.getFilter().getField()))
        .put("reason", Type.STRING.valueOf(sourceFilterMismatch.getMismatchType().name()))
        .toDictionary();
  }
}
