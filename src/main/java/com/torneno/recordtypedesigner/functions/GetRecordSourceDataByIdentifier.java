/*
 * Builds a one-row preview of a record source, filtered by a caller-supplied logical expression,
 * and returns it as a success dictionary holding a list of row dictionaries, or as an error
 * dictionary. eval turns the first argument into a record source configuration and re-checks
 * caller permissions for connected-system sources. It then gets a preview reader from the factory
 * and asks it for one row. Each returned row is built in two passes: declared source fields
 * converted to their types, then custom fields wrapped as value/error pairs. Known source failures
 * become localized error messages instead of exceptions.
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

public class GetRecordSourceDataByIdentifier extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "getRecordSourceDataByIdentifier");

    private static final long serialVersionUID = 1L;
    /**
     * Keys of the two-entry dictionary that addCustomFieldsToPreview stores for each custom field.
     */
    private static final String VALUE_KEY = "value";
    private static final String ERROR_KEY = "error";

    /**
     * The collaborators are transient, so Java serialization of this Function leaves them out.
     */
    private final transient SourceDataReaderFactory sourceDataReaderFactory;
    private final transient RecordTypePreviewPrivilegeChecker recordTypePreviewPrivilegeChecker;
    private final transient CustomFieldEvaluatorFactory customFieldEvaluatorFactory;
    private final transient DtoToRecordSourceFunction valueToRecordSourceCfgFunction;

    public GetRecordSourceDataByIdentifier(DtoToRecordSourceFunction valueToRecordSourceCfgFunction,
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
        // The keyword order matches the positional indexes in eval: value[0] is the source config,
        // value[1] the record type UUID and value[2] the logical expression.
        return new String[] { "sourceCfg", "recordTypeUuid", "logicalExpression" };
    }

    @Override
    public Value<?> eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
            throws ScriptException {
        // Both argument-count bounds are 3, matching the three keywords.
        check(value, 3, 3);

        // One row is requested, but the loop below still handles however many rows the batch
        // returns, and zero rows yields an empty list.
        final int batchSize = 1;

        final String recordTypeUuid = value[1].toString();
        final String logicalExpression = value[2].toString();

        // Conversion and the permission check run outside the try block, so any exception they
        // throw propagates from eval rather than becoming an error dictionary.
        ReadOnlyRecordSource recordSourceCfg = valueToRecordSourceCfgFunction.apply(value[0]);
        if (RecordSourceType.CONNECTED_SYSTEM.equals(recordSourceCfg.getSourceType())) {
            // The checked configuration replaces the original, so the reader, field conversion and
            // custom field evaluation all use what the checker returned.
            recordSourceCfg = recordTypePreviewPrivilegeChecker.checkIfCallerHasPermissions(recordSourceCfg, recordTypeUuid);
        }

        try {
            PreviewSourceDataReader previewReader = sourceDataReaderFactory.getPreviewReader(recordSourceCfg, recordTypeUuid);
            Batch batch = previewReader.readPreview(batchSize, logicalExpression);

            // Each index is filled in turn, so the output order follows the batch's row order.
            Dictionary[] rowDicts = new Dictionary[batch.getRows().size()];
            for (int i = 0; i < rowDicts.length; i++) {
                Map<String, Object> row = batch.getRows().get(i);
                FluentDictionary previewRow = new FluentDictionary();

                // Source fields go in first; custom fields are then evaluated against the same raw
                // row map, not against the converted values.
                addSourceFieldsToPreview(recordSourceCfg, row, previewRow);
                addCustomFieldsToPreview(recordTypeUuid, recordSourceCfg, row, previewRow, context);

                rowDicts[i] = previewRow.toDictionary();
            }

            return ReturnDictionary.returnSuccess(Type.LIST_OF_DICTIONARY.valueOf(rowDicts));
        } catch (SourceBadCredentialsException e) {
            // The credentials message depends on the source type, so different kinds of source can
            // give different wording.
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(recordSourceCfg.getSourceType(), context.getLocale()));
        } catch (SourceNoResponseException e) {
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(context.getLocale()));
        } catch (SourceExpressionErrorException e) {
            // Only this message uses the exception itself, together with the source sub-type.
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceExpressionError(e, context.getLocale(), recordSourceCfg.getSourceSubType()));
        } catch (SourceGenericDataSyncException e) {
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceGenericMessage(context.getLocale()));
        } catch (AppianRuntimeException e) {
            return ReturnDictionary.returnError(e.getLocalizedMessage(context.getLocale()));
        } catch (Exception e) {
            // This fallback uses the no-argument getLocalizedMessage, which ignores the context
            // locale and returns null if the exception carries no message.
            return ReturnDictionary.returnError(e.getLocalizedMessage());
        }
    }

    /**
     * Adds one entry per declared source field, keyed by its source field name. If a field is
     * absent from the row, row.get yields null and that null is what gets converted.
     */
    private void addSourceFieldsToPreview(ReadOnlyRecordSource recordSourceCfg, Map<String, Object> row, FluentDictionary previewRow) {
        List<? extends ReadOnlyRecordSourceField> sourceFields = recordSourceCfg.getSourceFieldsReadOnly();
        for (ReadOnlyRecordSourceField sourceField : sourceFields) {
            String sourceName = sourceField.getSourceFieldName();
            Type sourceType = Type.getType(sourceField.getType());

            // Two steps: javaToCore turns the raw Java object into the core form for the field's
            // type id, then valueOf wraps it as a typed Value.
            Value<?> convertedValue = sourceType.valueOf(API.javaToCore(sourceType.getTypeId(), row.get(sourceName)));
            previewRow.put(sourceName, convertedValue);
        }
    }

    private void addCustomFieldsToPreview(String recordTypeUuid, ReadOnlyRecordSource recordSourceCfg, Map<String, Object> row, FluentDictionary previewRow, AppianScriptContext context) {
        // Skips building an evaluator when no custom fields are configured, so the row then holds
        // source fields only.
        if (recordSourceCfg.getCustomFieldsReadOnly().isEmpty()) {
            return;
        }

        // The evaluator is built again on every call, which means once per row from eval.
        CustomFieldEvaluator customFieldEvaluator = customFieldEvaluatorFactory.buildEvaluator(recordTypeUuid, recordSourceCfg);
        CustomFieldEvaluationResult customFieldEvaluationResult = customFieldEvaluator.evaluateForRow(row);
        List<CustomFieldAndResult> customFieldsAndResults = customFieldEvaluationResult.getCustomFieldAndResults();
        // Warnings are keyed by custom field UUID, while the preview row is keyed by field name.
        Map<String, CustomFieldEvaluationWarning> uuidToWarning = customFieldEvaluationResult.getCustomFieldUuidToEvaluationWarning();

        for (CustomFieldAndResult customFieldAndResult : customFieldsAndResults) {
            CustomFieldEvaluationWarning warning = uuidToWarning.get(customFieldAndResult.getCustomField().getUuid());

            String[] keys = {VALUE_KEY, ERROR_KEY};
            // For example, a field fullName that evaluates to "Ann Lee" with no warning gives
            // fullName → {value: "Ann Lee", error: null}. With a warning, the value is kept and
            // error holds the localized warning text.
            Value[] values = {
                    customFieldAndResult.getResultValue(),
                    warning == null ? Type.NULL.getNull() : Type.STRING.valueOf(warning.getLocalizedMessage(context))
            };
            previewRow.put(customFieldAndResult.getCustomField().getFieldName(),
                    Type.MAP.valueOf(new ImmutableDictionary(keys, values)));
        }
    }


}
