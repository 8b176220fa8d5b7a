/*
 * Implements an expression function that takes a source type name and a data source name and
 * returns that source's tables, wrapped in a success dictionary. Each table becomes a dictionary
 * holding its display label and its name. The source exceptions caught in eval are logged under
 * the function id and then turned into localized error dictionaries instead of being thrown. The
 * type parsing and the privilege check run before the try block, so failures there propagate
 * unchanged.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.core.data.Dictionary;
import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.datasync.error.SourceBadCredentialsException;
import com.torneno.record.datasync.error.SourceGenericDataSyncException;
import com.torneno.record.datasync.error.SourceNoResponseException;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceTable;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;
import com.torneno.recordtypedesigner.functions.RtdSyncSourceExceptionHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Returns list of tables for the connected source, or an error dictionary
 * {@code
 *  Dictionary GetSourceTables(Text rtsType, Text dataSource)
 * }
 *  @return A list of available SourceTable Objects or dictionary error
 */
public class GetSourceTables extends Function {

    private static final Logger LOG = Logger.getLogger(GetSourceTables.class);

    public static final Id FN_ID = new Id(Domain.SYS, "getSourceTables");
    private static final long serialVersionUID = 1L;

    /**
     * The concrete SourceTable and SourceField type arguments let getTables return
     * List<SourceTable> without casts.
     */
    private final transient SourceSystemConnectorFactory<SourceTable, SourceField> sourceSystemConnectorFactory;
    private final transient RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker;

    public GetSourceTables(
            SourceSystemConnectorFactory<SourceTable, SourceField> sourceSystemConnectorFactory,
            RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker
    ) {
        this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
        this.recordTypeSourcePrivilegeChecker = recordTypeSourcePrivilegeChecker;
    }

    @Override
    public String[] getKeywords() {
        // The keyword order matches the argument positions used in eval: value[0] is the source
        // type and value[1] is the data source name.
        return new String[] { "sourceType", "dataSourceName" };
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) {
        check(value, 2, 2);
        String replicatedRecordSourceType = value[0].toString();
        String dataSourceName = value[1].toString();
        // This runs outside the try, so a type name that matches no constant is not turned into an
        // error dictionary.
        RecordSourceType recordSourceType = RecordSourceType.valueOf(replicatedRecordSourceType);

        // Because the privilege check sits outside the try, any exception it raises, even an
        // AppianRuntimeException, reaches the caller rather than the error branches below.
        recordTypeSourcePrivilegeChecker.check(recordSourceType, dataSourceName);

        try {
            SourceSystemConnector<SourceTable, SourceField> sourceSystemConnector = sourceSystemConnectorFactory.get(recordSourceType, dataSourceName);
            List<SourceTable> tables = sourceSystemConnector.getTables();
            // Each table maps to a dictionary with keys label and name, in the order getTables
            // returns them; for example, a table with display name "Orders" and name "orders_t"
            // becomes {label: "Orders", name: "orders_t"}.
            Dictionary[] returnArray = tables.stream()
                    .map(table -> DictionaryBuilder.builder()
                        .add("label", Type.STRING.valueOf(table.getDisplayName()))
                        .add("name", Type.STRING.valueOf(table.getName()))
                    .build())
                .toArray(Dictionary[]::new);

            return ReturnDictionary.returnSuccess(Type.LIST_OF_DICTIONARY.valueOf(returnArray));
        } catch (SourceBadCredentialsException e) {
            logError(e);
            return ReturnDictionary.returnError(
                    RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(recordSourceType, appianScriptContext.getLocale())
            );
        } catch (SourceNoResponseException e) {
            logError(e);
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(appianScriptContext.getLocale()));
        } catch (SourceGenericDataSyncException e) {
            logError(e);
            return ReturnDictionary.returnError(RtdSyncSourceExceptionHelper.getSourceGenericMessage(appianScriptContext.getLocale()));
        } catch (AppianRuntimeException e) {
            // Only these four exception types are converted, and any other exception from the
            // connector propagates.
            logError(e);
            // For RDBMS_TABLE the exception's own text is replaced by a generic default message,
            // while every other source type shows the exception's localized message in the context
            // locale.
            return RecordSourceType.RDBMS_TABLE.equals(recordSourceType)
                    ? ReturnDictionary.returnError(
                            RtdSyncSourceExceptionHelper.getSourceDefaultMessage(appianScriptContext.getLocale())
                    )
                    : ReturnDictionary.returnError(e.getLocalizedMessage(appianScriptContext.getLocale()));
        }
    }

    private static void logError(Exception e) {
        // The function id serves as the log message, with the exception attached for its stack
        // trace.
        LOG.error(FN_ID.toString(), e);
    }
}
