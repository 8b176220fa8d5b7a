/*
 * Reads one page of preview rows from a record source configuration and returns it as a DataSubset
 * value for a preview grid. eval converts the arguments and checks caller permissions for
 * connected-system sources. It then asks a preview reader for a batch of rows and a total count
 * capped at PREVIEW_GRID_LIMIT. Each row becomes a dictionary of converted source field values
 * followed by custom field results. getDataSubsetAsValue then adjusts the start index, reads
 * identifiers and builds the DataSubset record. Source failures caught in eval are returned as
 * localized error results instead of being thrown.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.API;
import com.torneno.core.Constants;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.DtoToRecordSourceFunction;
import com.torneno.record.customfields.CustomFieldAndResult;
import com.torneno.record.customfields.CustomFieldEvaluationResult;
import com.torneno.record.customfields.CustomFieldEvaluationWarning;
import com.torneno.record.customfields.CustomFieldEvaluator;
import com.torneno.record.customfields.CustomFieldEvaluatorFactory;
import com.torneno.record.data.query.Batch;
import com.torneno.record.data.query.PreviewSourceDataReader;
import com.torneno.record.datasync.error.SourceBadCredentialsException;
import com.torneno.record.datasync.error.SourceExpressionErrorException;
import com.torneno.record.datasync.error.SourceGenericDataSyncException;
import com.torneno.record.datasync.error.SourceNoResponseException;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.systemconnector.SourceDataReaderFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.SortInfo;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Get record source data preview for any given record source configuration.
 * This function takes in a sourceCfg, a max row amount, and returns a DataSubset of dictionaries
 * for any record type source.
 */
public class GetRecordSourceDataPreviewWithPagination extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "getRecordSourceDataPreviewWithPagination");
  private static final long serialVersionUID = 1L;
  /**
   * Keys of the map stored for each custom field in a preview row: value holds the evaluated
   * result and error holds the warning message, or null when there is no warning.
   */
  private static final String VALUE_KEY = "value";
  private static final String ERROR_KEY = "error";

  private final transient SourceDataReaderFactory sourceDataReaderFactory;
  private final transient RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker;

  private final transient CustomFieldEvaluatorFactory customFieldEvaluatorFactory;

  /**
   * Turns the first argument into the record source configuration that every later step reads,
   * including the source fields and custom fields added to each row.
   */
  private final transient DtoToRecordSourceFunction valueToRecordSourceCfgFunction;

  /**
   * Caps both how far the reader may read and the total count reported; for example, a source
   * total of 5000 is reported as 1000.
   */
  private static final int PREVIEW_GRID_LIMIT = 1000;

  public GetRecordSourceDataPreviewWithPagination(
      DtoToRecordSourceFunction valueToRecordSourceCfgFunction,
      SourceDataReaderFactory sourceDataReaderFactory,
      RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker,
      CustomFieldEvaluatorFactory customFieldEvaluatorFactory) {
    this.valueToRecordSourceCfgFunction = valueToRecordSourceCfgFunction;
    this.sourceDataReaderFactory = sourceDataReaderFactory;
    this.recordTypePreviewPrivilegeChecker = recordTypePreviewPrivilegeChecker;
    this.customFieldEvaluatorFactory = customFieldEvaluatorFactory;
  }

  @Override
  public String[] getKeywords() {
    // The keyword positions match the argument indexes read in eval: 0 sourceCfg through 5
    // searchExpressionPresent.
    return new String[] {"sourceCfg", "maxRows", "recordTypeUuid", "pagingInfo",
        "primaryKeySourceFieldName", "searchExpressionPresent"};
  }

  /**
   * Builds the paging info from the pagingInfo argument, keeping only its first sort entry, so the
   * argument needs at least one sort entry for get(0) to succeed.
   */
  private static PagingInfo getPagingInfo(Value value) {
    com.torneno.type.cdt.value.PagingInfo valuePagingInfo = new com.torneno.type.cdt.value.PagingInfo(
        value);
    valuePagingInfo.getSort().get(0).getField();
    com.torneno.suiteapi.common.paging.SortInfo sortInfo = new com.torneno.suiteapi.common.paging.SortInfo(
        valuePagingInfo.getSort().get(0).getField(),
        valuePagingInfo.getSort().get(0).isAscending());
    List<com.torneno.suiteapi.common.paging.SortInfo> sortInfoList = new ArrayList<>();
    sortInfoList.add(sortInfo);
    return new PagingInfo(valuePagingInfo.getStartIndex(), valuePagingInfo.getBatchSize(),
        sortInfoList);
  }

  /**
   * Reads the same first sort entry as getPagingInfo, but as the CDT SortInfo type that the
   * preview reader takes.
   */
  private static SortInfo getSortInfo(Value value) {
    com.torneno.type.cdt.value.PagingInfo valuePagingInfo = new com.torneno.type.cdt.value.PagingInfo(
        value);
    valuePagingInfo.getSort().get(0).getField();
    SortInfo sortInfo = new SortInfo();
    sortInfo.setField(valuePagingInfo.getSort().get(0).getField());
    sortInfo.setAscending(valuePagingInfo.getSort().get(0).isAscending());
    return sortInfo;
  }

  @Override
  public Value<?> eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    // Four arguments are required, and up to the six named by getKeywords are accepted; the last
    // two are read only when present.
    check(value, 4, this.getKeywords().length);

    ReadOnlyRecordSource recordSourceCfg = valueToRecordSourceCfgFunction
        .apply(value[0]);
    int batchSize = value[1].intValue(); // total values to return in a single page
    String recordTypeUuid = value[2].toString();
    PagingInfo originalPagingInfo = getPagingInfo(value[3]);
    // Both the paging info and the sort come from the same fourth argument, so they always name
    // the same field and direction.
    SortInfo sortInfo = getSortInfo(value[3]);
    // The last two arguments are optional: no primary key field name, and no search expression.
    String primaryKeySourceFieldName = value.length > 4
        ? Type.STRING.castStorage(value[4], context.getSession()) : null;
    // True only when a sixth argument is given and casts to the platform's boolean true value.
    boolean searchExpressionPresent = value.length > 5 && Constants.BOOLEAN_TRUE.equals(
        Type.BOOLEAN.castStorage(value[5], context.getSession()).intValue());

    // A zero batch size returns an empty success list before any permission check or source read,
    // and this result is not a DataSubset.
    if (batchSize == 0) {
      return ReturnDictionary.returnSuccess(Type.LIST_OF_DICTIONARY.valueOf(Dictionary.EMPTY_LIST));
    }

    // Only connected-system sources go through the privilege checker, and the configuration it
    // returns replaces the one used for the rest of the call.
    if (RecordSourceType.CONNECTED_SYSTEM.equals(
        recordSourceCfg.getSourceType())) {
      recordSourceCfg = recordTypePreviewPrivilegeChecker.checkIfCallerHasPermissions(
          recordSourceCfg,
          recordTypeUuid);
    }

    try {
      PreviewSourceDataReader previewReader = sourceDataReaderFactory.getPreviewReader(
          recordSourceCfg, recordTypeUuid);
      // The paging start index is one-based while the reader takes a zero-based offset, so start
      // 21 reads from offset 20; when a search expression is present, reading always starts at
      // offset 0.
      int startIndex =
          searchExpressionPresent ? 0 : originalPagingInfo.getStartIndex() - 1;
      // The reader receives the offset, the page size from the paging info, the batchSize
      // argument, the first sort entry and the grid limit.
      Batch batch = previewReader.readPreview(
          startIndex,
          originalPagingInfo.getBatchSize(), batchSize, sortInfo, PREVIEW_GRID_LIMIT);

      Integer totalCount = Type.INTEGER.valueOf(previewReader.readPreviewTotalCount(
          PREVIEW_GRID_LIMIT)).getValue();
      // For example, a reader count of 1200 becomes 1000, while 45 stays 45.
      totalCount =
          totalCount <= PREVIEW_GRID_LIMIT ? totalCount : PREVIEW_GRID_LIMIT;
      Dictionary[] rowDicts = new Dictionary[batch.getRows().size()];
      Variant[] rowVariant = new Variant[batch.getRows().size()];
      // Source fields go into each row first and custom field maps after them, so both are keyed
      // within the same dictionary.
      for (int i = 0; i < rowDicts.length; i++) {
        Map<String, Object> row = batch.getRows().get(i);
        FluentDictionary previewRow = new FluentDictionary();

        addSourceFieldsToPreview(recordSourceCfg, row, previewRow);

        addCustomFieldsToPreview(recordTypeUuid, recordSourceCfg, row, previewRow, context);
        rowDicts[i] = previewRow.toDictionary();
        // Each row is wrapped as a Variant holding a dictionary, which is the form passed on as
        // the DataSubset data.
        rowVariant[i] = new Variant(Type.DICTIONARY.valueOf(previewRow.toDictionary()));
      }
      return getDataSubsetAsValue(originalPagingInfo, rowVariant, totalCount,
          primaryKeySourceFieldName);
    } catch (SourceBadCredentialsException e) {
      // The credentials message depends on the source type, so the same failure reads differently
      // for different kinds of source.
      return ReturnDictionary.returnError(
          RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(
              recordSourceCfg.getSourceType(),
              context.getLocale()));
    } catch (SourceNoResponseException e) {
      return ReturnDictionary.returnError(
          RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(context.getLocale()));
    } catch (SourceExpressionErrorException e) {
      // The expression error message is built from the exception itself and the source subtype.
      return ReturnDictionary.returnError(
          RtdSyncSourceExceptionHelper.getSourceExpressionError(
              e,
              context.getLocale(),
              recordSourceCfg.getSourceSubType()));
    } catch (SourceGenericDataSyncException e) {
      return ReturnDictionary.returnError(
          RtdSyncSourceExceptionHelper.getSourceGenericMessage(context.getLocale()));
    } catch (AppianRuntimeException e) {
      // Platform runtime exceptions are localized to the caller's locale, while any other
      // exception falls back to its default localized message.
      return ReturnDictionary.returnError(e.getLocalizedMessage(context.getLocale()));
    } catch (Exception e) {
      return ReturnDictionary.returnError(e.getLocalizedMessage());
    }
  }

  /**
   * Returns the rows as a DataSubset value. If the start index lies past the total count, it is
   * moved back by whole batches. The identifiers are read from the primary key source field of
   * each row, when one is named.
   */
  private static Value<?> getDataSubsetAsValue(PagingInfo pagingInfo, Variant[] value,
      Integer totalCount, String primaryKeySourceFieldName) {
    int startIndex = Type.INTEGER.valueOf(pagingInfo.getStartIndex()).getValue();
    Integer batchSize = Type.INTEGER.valueOf(pagingInfo.getBatchSize()).getValue();
    // With an empty result the start resets to 1; with batch 20 the step-back check then fails
    // because 1 is not greater than 20, so 1 is kept.
    if (totalCount == 0) {
      startIndex = 1;
    }

    // If the start lies at or past the total and beyond the first batch, it steps back by whole
    // batches until it is within the total. For example, start 81, batch 20 and total 45 give 81,
    // 61, 41. A batch size of zero or less (-1 is all rows) has no batches to step back by.
    if (batchSize > 0 && startIndex >= totalCount && startIndex > batchSize) {
      while (startIndex > totalCount) {
        startIndex -= batchSize;
      }
    }
    // The paging info is rebuilt so that the sort list read below sits alongside the adjusted
    // start.
    pagingInfo = new PagingInfo(startIndex,
        batchSize, pagingInfo.getSort());

    // When a primary key field is named, every row must hold it. Its value is read as a long and
    // stored as an Integer identifier through intValue(). With no name there are no identifiers.
    List<Long> idList = new ArrayList<>();
    for (int index = 0; primaryKeySourceFieldName != null && index < value.length; index++) {
      idList.add(
          ((Dictionary) value[index].getValue()).getValue(primaryKeySourceFieldName)
          .longValue());
    }
    Variant[] identifiers = idList.stream()
        .map(id -> new Variant(Type.INTEGER.valueOf(id.intValue())))
        .toArray(Variant[]::new);

    // The sort list is converted into records because the DataSubset record stores its sort as
    // typed values.
    com.torneno.core.data.Record[] sortInfo = getRecordSortInfo(pagingInfo.getSort());

    Type dataSubsetType = Type.getType(DataSubset.QNAME);
    // The values are given by position in the order startIndex, batchSize, sort, totalCount, data,
    // identifiers.
    com.torneno.core.data.Record result = new com.torneno.core.data.Record(
        dataSubsetType,
        new Object[] {
            startIndex,
            batchSize,
            sortInfo,
            totalCount,
            value,
            identifiers
        });

    return dataSubsetType.valueOf(result);
  }

  /**
   * A null list gives null, and null entries are skipped. Every other entry becomes a record of
   * its field name and its ascending flag as a boolean-typed value.
   */
  private static com.torneno.core.data.Record[] getRecordSortInfo(
      List<com.torneno.suiteapi.common.paging.SortInfo> sortInfos) {
    com.torneno.core.data.Record[] recordSortInfo = null;
    if (null != sortInfos) {
      List<com.torneno.core.data.Record> recordSortInfos = Lists.newArrayListWithCapacity(
          sortInfos.size());
      for (com.torneno.suiteapi.common.paging.SortInfo sortInfo : sortInfos) {
        if (null != sortInfo) {
          recordSortInfos.add(new com.torneno.core.data.Record(
              Type.getType(com.torneno.suiteapi.common.paging.SortInfo.QNAME),
              new Object[] {sortInfo.getField(), Type.getBooleanValue(sortInfo.isAscending())}));
        }
      }
      recordSortInfo = recordSortInfos.toArray(new com.torneno.core.data.Record[
          recordSortInfos.size()]);
    }
    return recordSortInfo;
  }

  /**
   * Add source fields to preview
   */
  private void addSourceFieldsToPreview(
      ReadOnlyRecordSource recordSourceCfg,
      Map<String, Object> row,
      FluentDictionary previewRow) {
    // Each configured source field is looked up in the raw row by its source field name. Its value
    // is converted to the field's declared type and stored under that same name.
    List<ReadOnlyRecordSourceField> sourceFields = recordSourceCfg
        .getSourceFieldsReadOnly();
    for (ReadOnlyRecordSourceField sourceField : sourceFields) {
      String sourceName = sourceField.getSourceFieldName();
      Type sourceType = Type.getType(sourceField.getType());
      Value<?> convertedValue = sourceType.valueOf(
          API.javaToCore(sourceType.getTypeId(), row.get(sourceName)));
      previewRow.put(sourceName, convertedValue);
    }
  }

  /**
   * Add custom fields to preview
   */
  private void addCustomFieldsToPreview(
      String recordTypeUuid,
      ReadOnlyRecordSource recordSourceCfg,
      Map<String, Object> row,
      FluentDictionary previewRow,
      AppianScriptContext context) {
    // With no custom fields the method returns before building an evaluator; otherwise an
    // evaluator is built anew for each row, because eval calls this method once per row.
    if (recordSourceCfg.getCustomFieldsReadOnly()
        .isEmpty()) {
      return;
    }

    CustomFieldEvaluator customFieldEvaluator = customFieldEvaluatorFactory.buildEvaluator(
        recordTypeUuid,
        recordSourceCfg);

    CustomFieldEvaluationResult customFieldEvaluationResult = customFieldEvaluator.evaluateForRow(
        row);

    List<CustomFieldAndResult> customFieldsAndResults = customFieldEvaluationResult.getCustomFieldAndResults();

    // Warnings keyed by custom field uuid
    Map<String, CustomFieldEvaluationWarning> uuidToWarning = customFieldEvaluationResult.getCustomFieldUuidToEvaluationWarning();

    // Warnings are matched to results by custom field uuid, but the map is stored under the custom
    // field's field name.
    for (CustomFieldAndResult customFieldAndResult : customFieldsAndResults) {
      // Get any warning associated with this custom field, if it exists
      CustomFieldEvaluationWarning warning = uuidToWarning.get(customFieldAndResult.getCustomField().getUuid());

      String[] keys = {VALUE_KEY, ERROR_KEY};
      Value<?>[] values = {
          customFieldAndResult.getResultValue(),
          warning == null ? Type.NULL.getNull() : Type.STRING.valueOf(warning.getLocalizedMessage(context))
      };
      previewRow.put(
          customFieldAndResult.getCustomField().getFieldName(),
          Type.MAP.valueOf(new ImmutableDictionary(keys, values))
      );
    }
  }
}
