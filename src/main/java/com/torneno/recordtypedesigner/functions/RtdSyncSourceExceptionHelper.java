/*
 * Turns failures from record sync sources into localized messages for the record type designer.
 * The simple getters each look up one fixed key in the records resource bundle.
 * getSourceExpressionError maps an expression error code either to an error-code message or to
 * bundle text, and picks transformation-specific wording when the source sub type is
 * TRANSFORMATION. All members are static and hold no state, and the private constructor blocks
 * instantiation.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal.getInternationalizedValue;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_BATCH_LIMIT_EXCEEDED;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_BLOCKED_FUNCTIONS;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_BLOCKED_FUNCTIONS_RELAXED;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_INTEGRATION_ERROR;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_INVALID_RULE_INPUT;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_INVALID_TRANSFORMATION_RETURN;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_INVALID_TRANSFORMATION_RULE_INPUT;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_RESULT_INVALID_TYPE;
import static com.torneno.suiteapi.common.exceptions.ErrorCode.SXBR_TRANSFORMATION_BLOCKED_FUNCTIONS;

import com.torneno.core.expr.exceptions.ExpressionRuntimeException;
import com.torneno.record.datasync.error.SourceExpressionErrorException;
import com.torneno.record.datasync.error.SourceExpressionErrorException.ExpressionErrorCode;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.google.common.base.Strings;

import java.util.Locale;

public final class RtdSyncSourceExceptionHelper {

  /**
   * Every bundle lookup in this class uses this bundle name, so each key constant below must be
   * defined in it.
   */
  private static final String RECORDS_RESOURCE_BUNDLE = "text.java.com.torneno.core.records.RecordResources";

  private static final String CS_INVALID_CREDENTIALS_KEY = "records.source.connectedSystems.invalidCredentials";
  private static final String GENERIC_INVALID_CREDENTIALS_KEY = "records.source.generic.invalidCredentials";
  private static final String SOURCE_GENERIC_ERROR_KEY = "records.source.generic.sourceGenericError";
  private static final String GENERIC_NO_RESPONSE_KEY = "records.source.generic.sourceNoResponse";
  private static final String DEFAULT_RDBMS_ERROR_KEY = "records.source.default.rdbmsError";

  private static final String EXPR_INCONSISTENT_FIELD_TYPE_INFERENCE = "records.source.expression.inferredInconsistentFieldTypes";
  private static final String EXPR_UNSUPPORTED_FIELD_TYPE_INFERENCE = "records.source.expression.inferredUnsupportedFieldTypes";

  private RtdSyncSourceExceptionHelper() {}

  /**
   * Only CONNECTED_SYSTEM gets the connected-system wording. Any other type, including null
   * (equals on the enum constant returns false), falls through to the generic invalid-credentials
   * text.
   */
  public static String getInvalidCredentialsMessage(RecordSourceType sourceType, Locale locale) {
    if (RecordSourceType.CONNECTED_SYSTEM.equals(sourceType)) {
      return getInternationalizedValue(RECORDS_RESOURCE_BUNDLE, CS_INVALID_CREDENTIALS_KEY, locale);
    }
    return getInternationalizedValue(RECORDS_RESOURCE_BUNDLE, GENERIC_INVALID_CREDENTIALS_KEY, locale);
  }

  public static String getSourceGenericMessage(Locale locale) {
    return getInternationalizedValue(RECORDS_RESOURCE_BUNDLE, SOURCE_GENERIC_ERROR_KEY, locale);
  }

  public static String getSourceNoResponseMessage(Locale locale) {
    return getInternationalizedValue(RECORDS_RESOURCE_BUNDLE, GENERIC_NO_RESPONSE_KEY, locale);
  }

  public static String getSourceDefaultMessage(Locale locale) {
    return getInternationalizedValue(RECORDS_RESOURCE_BUNDLE, DEFAULT_RDBMS_ERROR_KEY, locale);
  }

  /**
   * Switching on the error's code means a null code throws NullPointerException before any case is
   * chosen. Most cases return fixed text, and only the field-type, batch-limit and integration
   * cases fill in arguments.
   */
  public static String getSourceExpressionError(
      SourceExpressionErrorException error,
      Locale locale,
      RecordSourceSubType recordSourceSubType
  ) {
    ExpressionErrorCode code = error.getExpressionErrorCode();
    String errorMessage;
    switch (code) {
      case BLOCKED_FUNCTIONS:
        // Transformation sources get the transformation wording. Any other sub type, including
        // null, gets the general message. Each branch builds a new LocaleFormatter for the
        // requested locale.
        errorMessage = recordSourceSubType == RecordSourceSubType.TRANSFORMATION
            ? SXBR_TRANSFORMATION_BLOCKED_FUNCTIONS.getMessage(new LocaleFormatter(locale))
            : SXBR_BLOCKED_FUNCTIONS.getMessage(new LocaleFormatter(locale));
        break;
      case BLOCKED_FUNCTIONS_RELAXED:
        // For transformation sources, the relaxed code resolves to the same message as the strict
        // BLOCKED_FUNCTIONS case, so the two codes look the same to the user there.
        errorMessage = recordSourceSubType == RecordSourceSubType.TRANSFORMATION
            ? SXBR_TRANSFORMATION_BLOCKED_FUNCTIONS.getMessage(new LocaleFormatter(locale))
            : SXBR_BLOCKED_FUNCTIONS_RELAXED.getMessage(new LocaleFormatter(locale));
        break;
      case RESULT_INVALID_TYPE:
        errorMessage = recordSourceSubType == RecordSourceSubType.TRANSFORMATION
            ? SXBR_INVALID_TRANSFORMATION_RETURN.getMessage(new LocaleFormatter(locale))
            : SXBR_RESULT_INVALID_TYPE.getMessage(new LocaleFormatter(locale));
        break;
      case INCONSISTENT_FIELD_TYPE_INFERENCE:
        // Only this bundle lookup passes arguments, taken from the exception, to fill the
        // message's placeholders.
        errorMessage = getInternationalizedValue(
            RECORDS_RESOURCE_BUNDLE, EXPR_INCONSISTENT_FIELD_TYPE_INFERENCE, locale,
            error.getExpressionErrorCodeArguments());
        break;
      case UNSUPPORTED_FIELD_TYPE_INFERENCE:
        errorMessage = getInternationalizedValue(
            RECORDS_RESOURCE_BUNDLE, EXPR_UNSUPPORTED_FIELD_TYPE_INFERENCE, locale);
        break;
      case INVALID_RULE_INPUT:
        errorMessage = recordSourceSubType == RecordSourceSubType.TRANSFORMATION
            ? SXBR_INVALID_TRANSFORMATION_RULE_INPUT.getMessage(new LocaleFormatter(locale))
            : SXBR_INVALID_RULE_INPUT.getMessage(new LocaleFormatter(locale));
        break;
      case BATCH_LIMIT_EXCEEDED:
        // Requires the cause to be an AppianRuntimeException whose error-code arguments hold at
        // least two entries. Otherwise this line throws ClassCastException or
        // ArrayIndexOutOfBoundsException instead of returning a message.
        Object[] errorCodeArguments = ((AppianRuntimeException) error.getCause()).getErrorCodeArguments();
        errorMessage = SXBR_BATCH_LIMIT_EXCEEDED.getMessage(
            new LocaleFormatter(locale),
            errorCodeArguments[0],
            errorCodeArguments[1]
        );
        break;
      case INTEGRATION_ERROR:
        // Reuses the array variable declared in the previous case, since all cases share the
        // switch's scope. This case needs at least three arguments in the cause.
        errorCodeArguments = ((AppianRuntimeException) error.getCause()).getErrorCodeArguments();
        errorMessage = SXBR_INTEGRATION_ERROR.getMessage(
            new LocaleFormatter(locale),
            errorCodeArguments[0],
            errorCodeArguments[1],
            errorCodeArguments[2]
        );
        break;
      case TRANSFORMATION_BLOCKED_FUNCTIONS:
        errorMessage = SXBR_TRANSFORMATION_BLOCKED_FUNCTIONS.getMessage(new LocaleFormatter(locale));
        break;
      default:
        // Starts from the exception's own localized message and replaces it only when the cause is
        // an ExpressionRuntimeException with a non-empty message. For example, a cause whose
        // message is "" keeps the outer message, and a cause of another type is ignored.
        errorMessage = error.getLocalizedMessage(locale);
        if (error.getCause() != null) {
          if (error.getCause() instanceof ExpressionRuntimeException && !Strings.isNullOrEmpty(
              error.getCause().getLocalizedMessage())) {
            errorMessage = error.getCause().getLocalizedMessage();
          }
        }
        break;
    }
    return errorMessage;
  }
}
