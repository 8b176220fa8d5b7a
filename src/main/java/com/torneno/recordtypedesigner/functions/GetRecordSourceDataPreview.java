/*
 * Reads up to a caller-given number of rows from a record source and returns them as a success
 * dictionary holding a list of row dictionaries, or as an error dictionary. eval short-circuits a
 * zero-row request. Otherwise it converts the first argument into a record source configuration,
 * re-checks permissions for connected-system sources and asks the factory's preview reader for the
 * requested count. Each row becomes a dictionary of typed source field values followed by
 * value/error pairs for custom fields. Known source failures are mapped to localized messages
 * instead of propagating.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.API;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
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

import java.util.List;
import java.util.Map;

public class GetRecordSourceDataPreview extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getRecordSourceDataPreview");

    private static final long serialVersionUID = 1L;
    /**
     * Keys of the per-custom-field dictionary built in addCustomFieldsToPreview.
     */
    private static final String VALUE_KEY = "value";
    private static final String ERROR_KEY = "error";

    /**
     * Transient collaborators are left out of Java serialization of this Function.
     */
    private final transient SourceDataReaderFactory sourceDataReaderFactory;
    private final transient RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker;
    private final transient CustomFieldEvaluatorFactory customFieldEvaluatorFactory;
    private final transient DtoToRecordSourceFunction valueToRecordSourceCfgFunction;

    public GetRecordSourceDataPreview(DtoToRecordSourceFunction valueToRecordSourceCfgFunction,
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
        // The positional order used by eval: value[0] is the source config, value[1] the row count
        // and value[2] the record type UUID.
        return new String[] { "sourceCfg", "maxRows", "recordTypeUuid" };
    }

    @Override
    public Value<?> eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        // Both argument-count bounds are 3, one per keyword.
        check(value, 3, 3);

        // Only zero is special-cased; any other value, negative included, is passed to readPreview
        // unchanged.
        int batchSize = value[1].intValue();

        // Stop trying to retrieve any data if only 0 rows are requested
        if (batchSize == 0) {
            // This return comes before config conversion and the permission check, so a zero-row
            // request succeeds with an empty list without touching the source.
            return ReturnDictionary.returnSuccess(Type.LIST_OF_DICTIONARY.valueOf(Dictionary.EMPTY_LIST));
        }

        final String recordTypeUuid = value[2].toString();
        // Conversion and the connected-system permission check sit outside the try block, so their
        // exceptions escape eval instead of becoming error dictionaries.
        ReadOnlyRecordSource recordSourceCfg = valueToRecordSourceCfgFunction.apply(value[0]);
        if (RecordSourceType.CONNECTED_SYSTEM.equals(recordSourceCfg.getSourceType())) {
            // Later steps use the configuration returned by the checker, not the one passed in.
            recordSourceCfg = recordTypePreviewPrivilegeChecker.checkIfCallerHasPermissions(recordSourceCfg, recordTypeUuid);
        }

        try {
            PreviewSourceDataReader previewReader = sourceDataReaderFactory.getPreviewReader(recordSourceCfg, recordTypeUuid);
            // The batch can hold fewer rows than requested, and the array below is sized from what
            // actually came back.
            Batch batch = previewReader.readPreview(batchSize);

            Dictionary[] rowDicts = new Dictionary[batch.getRows().size()];
            for (int i = 0; i < rowDicts.length; i++) {
                Map<String, Object> row = batch.getRows().get(i);
                FluentDictionary previewRow = new FluentDictionary();

                // Source fields are added before custom fields. Custom fields are evaluated from
                // the raw row map, not from the converted values.
                addSourceFieldsToPreview(recordSourceCfg, row, previewRow);
                addCustomFieldsToPreview(recordTypeUuid, recordSourceCfg, row, previewRow, context);

                rowDicts[i] = previewRow.toDictionary();
            }

            return ReturnDictionary.returnSuccess(Type.LIST_OF_DICTIONARY.valueOf(rowDicts));
        } catch (SourceBadCredentialsException e) {
            // The credentials message is chosen by source type.
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(recordSourceCfg.getSourceType(), context.getLocale()));
        } catch (SourceNoResponseException e) {
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(context.getLocale()));
        } catch (SourceExpressionErrorException e) {
            // Only the expression-error message is built from the exception itself, together with
            // the source sub-type.
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceExpressionError(e, context.getLocale(), recordSourceCfg.getSourceSubType()));
        } catch (SourceGenericDataSyncException e) {
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceGenericMessage(context.getLocale()));
        } catch (AppianRuntimeException e) {
            return ReturnDictionary.returnError(e.getLocalizedMessage(context.getLocale()));
        } catch (Exception e) {
            // This fallback ignores the context locale, and getLocalizedMessage can be null when
            // the exception has no message.
            return ReturnDictionary.returnError(e.getLocalizedMessage());
        }
    }

    /**
     * Writes one entry per declared source field, keyed by source field name. A field missing from
     * the row gives null from row.get, and that null is converted.
     */
    private void addSourceFieldsToPreview(ReadOnlyRecordSource recordSourceCfg, Map<String, Object> row, FluentDictionary previewRow) {
        List<? extends ReadOnlyRecordSourceField> sourceFields = recordSourceCfg.getSourceFieldsReadOnly();
        for (ReadOnlyRecordSourceField sourceField : sourceFields) {
            String sourceName = sourceField.getSourceFieldName();
            Type sourceType = Type.getType(sourceField.getType());

            // javaToCore adapts the raw Java object to the field's type id, and valueOf then wraps
            // it as a typed Value.
            Value<?> convertedValue = sourceType.valueOf(API.javaToCore(sourceType.getTypeId(), row.get(sourceName)));
            previewRow.put(sourceName, convertedValue);
        }
    }

    private void addCustomFieldsToPreview(String recordTypeUuid, ReadOnlyRecordSource recordSourceCfg, Map<String, Object> row, FluentDictionary previewRow, AppianScriptContext context) {
        // With no custom fields, no evaluator is built and the row carries source fields only.
        if (recordSourceCfg.getCustomFieldsReadOnly().isEmpty()) {
            return;
        }
        // Built again for every row, because eval calls this once per row. A request for 50 rows
        // builds 50 evaluators.
        CustomFieldEvaluator customFieldEvaluator = customFieldEvaluatorFactory.buildEvaluator(recordTypeUuid, recordSourceCfg);
        CustomFieldEvaluationResult customFieldEvaluationResult = customFieldEvaluator.evaluateForRow(row);
        List<CustomFieldAndResult> customFieldsAndResults = customFieldEvaluationResult.getCustomFieldAndResults();
        // Warnings are looked up by custom field UUID, while output entries are keyed by field
        // name.
        Map<String, CustomFieldEvaluationWarning> uuidToWarning = customFieldEvaluationResult.getCustomFieldUuidToEvaluationWarning();

        for (CustomFieldAndResult customFieldAndResult : customFieldsAndResults) {
            CustomFieldEvaluationWarning warning = uuidToWarning.get(customFieldAndResult.getCustomField().getUuid());

            String[] keys = {VALUE_KEY, ERROR_KEY};
            // For example, a field total that evaluates to 12 with no warning gives total →
            // {value: 12, error: null}. When a warning exists, the value is kept and error holds
            // its localized text.
            Value[] values = {
                    customFieldAndResult.getResultValue(),
                    warning == null ? Type.NULL.getNull() : Type.STRING.valueOf(warning.getLocalizedMessage(context))
            };
            previewRow.put(customFieldAndResult.getCustomField().getFieldName(),
                    Type.MAP.valueOf(new ImmutableDictionary(keys, values)));
        }
    }

}
