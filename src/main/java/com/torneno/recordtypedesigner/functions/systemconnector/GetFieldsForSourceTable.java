/*
 * Expression function that lists the columns of a record source's table for the record type
 * designer. eval reads sourceType and sourceUuid from the record argument and parses them into a
 * table name and a source system key. It checks the caller's privilege on that source, then asks
 * the matching connector for the table's fields and turns each one into a dictionary. The result
 * is wrapped by ReturnDictionary, either as a success holding a list of dictionaries or as an
 * error holding a localized message chosen by the kind of source exception caught.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentDictionary;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.datasync.error.SourceBadCredentialsException;
import com.torneno.record.datasync.error.SourceExpressionErrorException;
import com.torneno.record.datasync.error.SourceGenericDataSyncException;
import com.torneno.record.datasync.error.SourceNoResponseException;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;
import com.torneno.recordtypedesigner.functions.RtdSyncSourceExceptionHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetFieldsForSourceTable extends Function {
  private static final Logger LOG = Logger.getLogger(GetFieldsForSourceTable.class);
  public static final Id FN_ID = new Id(Domain.SYS, "getFieldsForSourceTable");
  private static final long serialVersionUID = 1L;
  private final transient SourceSystemConnectorFactory sourceSystemConnectorFactory;
  /**
   * Turns a source type plus the source UUID into the table name and the source system key used to
   * pick a connector.
   */
  private final transient SourceTableUrnParser sourceTableUrnParser;
  private final transient RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker;

  public GetFieldsForSourceTable(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
      SourceTableUrnParser sourceTableUrnParser, RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker) {
    this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
    this.sourceTableUrnParser = sourceTableUrnParser;
    this.recordTypeSourcePrivilegeChecker = recordTypeSourcePrivilegeChecker;
  }

  @Override
  public String[] getKeywords() {
    return new String[] {"recordSource"};
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) {
    check(args, 1, 1);

    final com.torneno.core.data.Record recordSourceInput = (com.torneno.core.data.Record) args[0].getRuntimeValue().getValue();
    // sourceType must be the exact name of a RecordSourceType constant: Enum.valueOf throws
    // IllegalArgumentException for an unknown name and NullPointerException for null, and both
    // happen before the try block, so neither becomes an error dictionary.
    final String sourceType = (String) recordSourceInput.get("sourceType");
    final String sourceUuid = (String) recordSourceInput.get("sourceUuid");
    final RecordSourceType recordSourceType = RecordSourceType.valueOf(sourceType);
    final SourceTableUrn sourceTableUrn = sourceTableUrnParser.parse(recordSourceType, sourceUuid);
    final String tableName = sourceTableUrn.getTableName();
    final String dataSourceName = sourceTableUrn.getSourceSystemKey();
    // The privilege check runs before any connector is obtained and outside the try, so a denial
    // propagates to the caller instead of being returned as an error message.
    recordTypeSourcePrivilegeChecker.check(recordSourceType, dataSourceName);

    Dictionary[] fields;
    Value returnDictionary;

    try {
      SourceSystemConnector<?, ?> sourceSystemConnector = sourceSystemConnectorFactory.get(recordSourceType, dataSourceName);
      // Each SourceField becomes one dictionary, in the order the connector returns them, and an
      // empty field list still yields a success holding an empty list.
      fields = sourceSystemConnector
          .getFields(tableName)
          .stream()
          .map(this::toDictionary)
          .toArray(Dictionary[]::new);
      returnDictionary = ReturnDictionary.returnSuccess((Type.LIST_OF_DICTIONARY.valueOf(fields)));
    } catch (SourceBadCredentialsException e) {
      logError(e);
      String errMessage = RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(recordSourceType, scriptContext.getLocale());
      returnDictionary = ReturnDictionary.returnError(errMessage);
    } catch (SourceNoResponseException e) {
      logError(e);
      String errMessage = RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(scriptContext.getLocale());
      returnDictionary = ReturnDictionary.returnError(errMessage);
    } catch (SourceExpressionErrorException e) {
      // This branch returns early through a helper because its message also depends on the
      // record's sourceSubType, which the other branches never read.
      return processSourceExpressionErrorException(recordSourceInput, e, scriptContext.getLocale());
    } catch (SourceGenericDataSyncException e) {
      logError(e);
      String errMessage = RtdSyncSourceExceptionHelper.getSourceGenericMessage(scriptContext.getLocale());
      returnDictionary = ReturnDictionary.returnError(errMessage);
    } catch (AppianRuntimeException e) {
      logError(e);
      // Any other platform runtime exception supplies its own message, localized to the caller's
      // locale.
      String errMessage = e.getLocalizedMessage(scriptContext.getLocale());
      returnDictionary = ReturnDictionary.returnError(errMessage);
    }

    return returnDictionary;
  }

  /**
   * A blank or missing sourceSubType (for example "" or "  ") falls back to
   * RecordSourceSubType.NONE. Any other text must exactly name a constant, or valueOf throws from
   * inside the catch handler.
   */
  private static Value processSourceExpressionErrorException(com.torneno.core.data.Record recordSourceInput, SourceExpressionErrorException e, Locale locale) {
    logError(e);
    String sourceSubType = (String) recordSourceInput.get("sourceSubType");
    RecordSourceSubType recordSourceSubType = StringUtils.isBlank(sourceSubType) ?
        RecordSourceSubType.NONE :
        RecordSourceSubType.valueOf(sourceSubType);
    String errMessage = RtdSyncSourceExceptionHelper.getSourceExpressionError(e, locale, recordSourceSubType);
    return ReturnDictionary.returnError(errMessage);
  }

  /**
   * The recommended type id and every interchangeable type id are resolved through the same
   * Type.getType lookup and returned as qualified-name strings, while the boolean flags are
   * wrapped as expression booleans.
   */
  private Dictionary toDictionary(SourceField sourceField) {
    String type = Type.getType(sourceField.getRecommendedAppianTypeId()).getQNameAsString();
    String[] interchangeableTypes = sourceField
        .getInterchangeableAppianTypeIds()
        .stream()
        .map(typeId -> Type.getType(typeId).getQNameAsString())
        .toArray(String[]::new);
    return new FluentDictionary()
        .put("name", Type.STRING.valueOf(sourceField.getName()))
        .put("sourceFieldType", Type.STRING.valueOf(sourceField.getSourceFieldType()))
        .put("isPrimaryKey", Type.getBooleanValue(sourceField.isPrimaryKey()))
        .put("isUnique", Type.getBooleanValue(sourceField.isUnique()))
        .put("type", Type.STRING.valueOf(type))
        .put("interchangeableTypes", Type.LIST_OF_STRING.valueOf(interchangeableTypes))
        .put("isRollingSyncSupportedIndex", Type.getBooleanValue(sourceField.isRollingSyncSupportedIndex()))
        .toDictionary();
  }

  /**
   * The function id is used as the log message so the entry can be traced to this function, and
   * the exception is attached to keep its stack trace.
   */
  private static void logError(Exception e) {
    LOG.error(FN_ID.toString(), e);
  }

}
