/*
 * Expression function that counts the rows in a record type's source table, optionally limited by
 * the record source's filter expression. eval unpacks the record source from the argument's
 * sourceCfg, parses the table and data source, and checks privileges. Inside one try block it then
 * gets the connector, rejects filters that reference rules or constants, validates the filter
 * against the table to obtain a logical expression, and asks the connector for the count. Every
 * exception thrown inside the try is logged and returned as a ReturnDictionary error, and filter
 * problems are turned into messages by translateErrorMessage using the resource keys below.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.common.query.Filter;
import com.torneno.common.query.LogicalExpression;
import com.torneno.core.data.DefaultSession;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.discovery.Discovery;
import com.torneno.core.expr.discovery.TopLevelDiscoveryBindings;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.text.BaseResourceAppianInternal;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.DtoToRecordSourceFunction;
import com.torneno.record.datasync.error.SourceBadCredentialsException;
import com.torneno.record.datasync.error.SourceFilterInvalidException;
import com.torneno.record.datasync.error.SourceGenericDataSyncException;
import com.torneno.record.datasync.error.SourceNoResponseException;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.service.SyncedRecordTypeValidationSupplier;
import com.torneno.record.sources.ProvidesRecordSourceFilterEvalContext;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SchemaMismatchType;
import com.torneno.record.sources.schema.SourceFilterMismatch;
import com.torneno.record.sources.schema.SyncedRecordTypeSourceValidator;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;
import com.torneno.recordtypedesigner.functions.RtdSyncSourceExceptionHelper;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Returns the number of rows in the source table of a record type.
 * <p>
 * When the record source contains a filter expression, the filter is validated
 * and only the rows matching it are counted. Otherwise all rows in the source
 * table are counted.
 */
public class GetNumRowsForSourceTable extends Function {
	private static final Logger LOG = Logger.getLogger(GetNumRowsForSourceTable.class);
	public static final Id FN_ID = new Id(Domain.SYS, "getNumRowsForSourceTable");
	private static final long serialVersionUID = 1L;
	/**
	 * Resource bundle keys for filter validation messages; translateErrorMessage matches each one
	 * to a SourceFilterInvalidException reason.
	 */
	private static final String LOGICAL_EXPR_EXPECTED_KEY = "sysrule.rtd_dataModel.sourceFilters.logicalExprExpected";
	private static final String BLOCKED_FUNCTION_FOUND_KEY = "sysrule.rtd_dataModel.sourceFilters.blockedFnFound";
	private static final String RULE_FOUND_KEY = "sysrule.rtd_dataModel.sourceFilters.ruleFound";
	private static final String CONSTANT_FOUND_KEY = "sysrule.rtd_dataModel.sourceFilters.constantFound";
	/**
	 * Unlike its sibling keys this one is public, and it is the only key formatted with the
	 * exception's own message arguments.
	 */
	public static final String UNSUPPORTED_VALUE_TYPE_KEY = "sysrule.rtd_dataModel.sourceFilters.unsupportedValueType";
	private static final String FIELD_MISMATCH_KEY = "sysrule.rtd_dataModel.sourceFilters.fieldMismatch";
	private static final String FIELD_TYPE_MISMATCH_KEY = "sysrule.rtd_dataModel.sourceFilters.fieldTypeMismatch";

	private final transient SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;
	private final transient SourceTableUrnParser sourceTableUrnParser;
	private final transient RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker;
	private final transient SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier;
	private final transient DtoToRecordSourceFunction dtoToRecordSourceFunction;
	private final transient ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext;
	private final transient RecordTypeFactory recordTypeFactory;

	public GetNumRowsForSourceTable(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
			SourceTableUrnParser sourceTableUrnParser, RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker,
			SyncedRecordTypeValidationSupplier syncedRecordTypeValidationSupplier,
			DtoToRecordSourceFunction dtoToRecordSourceFunction,
			ProvidesRecordSourceFilterEvalContext providesRecordSourceFilterEvalContext,
			RecordTypeFactory recordTypeFactory) {
		this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
		this.sourceTableUrnParser = sourceTableUrnParser;
		this.recordTypeSourcePrivilegeChecker = recordTypeSourcePrivilegeChecker;
		this.syncedRecordTypeValidationSupplier = syncedRecordTypeValidationSupplier;
		this.dtoToRecordSourceFunction = dtoToRecordSourceFunction;
		this.providesRecordSourceFilterEvalContext = providesRecordSourceFilterEvalContext;
		this.recordTypeFactory = recordTypeFactory;
	}

	@Override
	public String[] getKeywords() {
		return new String[] { "recordType" };
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext scriptContext) {
		check(args, 1, 1);

		/*
		 * The input argument should be a RecordType DTO. So unpack the record source
		 * configuration from the DTO in order to get the SourceTableUrn
		 */
		final Value recordTypeDto = args[0].getRuntimeValue();
		// The argument is a record type DTO. Its sourceCfg value is converted into a
		// ReadOnlyRecordSource, which supplies the filter text, the source type and the source
		// UUID.
		final com.torneno.core.data.Record recordType = (com.torneno.core.data.Record) recordTypeDto.getValue();
		final Value sourceConfigDto = recordType.getValue("sourceCfg");
		final ReadOnlyRecordSource recordSource = dtoToRecordSourceFunction.apply(sourceConfigDto);
		final String sourceFilterExpr = recordSource.getSourceFilterExpr();
		final RecordSourceType recordSourceType = recordSource.getSourceType();
		final SourceTableUrn sourceTableUrn = sourceTableUrnParser.parse(recordSourceType, recordSource.getSourceUuid());
		final String tableName = sourceTableUrn.getTableName();
		final String dataSourceName = sourceTableUrn.getSourceSystemKey();
		// DTO conversion, URN parsing and this privilege check all run before the try, so their
		// failures propagate to the caller even though the try below ends in a catch-all.
		recordTypeSourcePrivilegeChecker.check(recordSourceType, dataSourceName);

		Value returnDictionary;
		try {
			SourceSystemConnector<?, ?> sourceSystemConnector = sourceSystemConnectorFactory.get(recordSourceType,
					dataSourceName);

			// Rules and constants are not allowed in source filters.
			validateDoesNotContainRulesAndConstants(sourceFilterExpr);

			// The domain record type is rebuilt from the same DTO so that the validator and the
			// filter's script context are both bound to its synced definition.
			RecordType recordTypeDomainObj = recordTypeFactory.getRecordType(recordTypeDto);
			SupportsReadOnlyReplicatedRecordType syncedRecordType = recordTypeDomainObj.getDefinition();
			final SyncedRecordTypeSourceValidator validator = syncedRecordTypeValidationSupplier
					.getSyncedRecordTypeSourceValidator(syncedRecordType);

			final Optional<LogicalExpression<?>> logicalExpression;
			// Only the exact empty string means there is no filter; a null or whitespace-only
			// filter still goes through validation.
			if ("".equals(sourceFilterExpr)) {
				logicalExpression = Optional.empty();
			} else {
				// Validates the filter expression against the source table.
				logicalExpression = validator.validateSourceFilter(Expression.fromDisplayForm(sourceFilterExpr),
						sourceSystemConnector, tableName,
						providesRecordSourceFilterEvalContext.getAppianScriptContextWithRecordTypeBinding(syncedRecordType));
			}

			// An empty Optional is passed as null, which means no filter, so every row in the
			// table is counted.
			final int numRows = sourceSystemConnector.getNumRows(tableName, logicalExpression.orElse(null));
			returnDictionary = ReturnDictionary.returnSuccess(Type.INTEGER.valueOf(numRows));
		} catch (SourceBadCredentialsException e) {
			logError(e);
			String errMessage = RtdSyncSourceExceptionHelper.getInvalidCredentialsMessage(recordSourceType,
					scriptContext.getLocale());
			returnDictionary = ReturnDictionary.returnError(errMessage);
		} catch (SourceNoResponseException e) {
			logError(e);
			String errMessage = RtdSyncSourceExceptionHelper.getSourceNoResponseMessage(scriptContext.getLocale());
			returnDictionary = ReturnDictionary.returnError(errMessage);
		} catch (SourceGenericDataSyncException e) {
			logError(e);
			String errMessage = RtdSyncSourceExceptionHelper.getSourceGenericMessage(scriptContext.getLocale());
			returnDictionary = ReturnDictionary.returnError(errMessage);
		} catch (SourceFilterInvalidException e) {
			logError(e);
			// Filter failures, including the rule and constant checks above, get a message chosen
			// by their reason.
			String errMessage = translateErrorMessage(scriptContext.getLocale(), e, scriptContext);
			returnDictionary = ReturnDictionary.returnError(errMessage);
		} catch (AppianRuntimeException e) {
			logError(e);
			String errMessage = e.getLocalizedMessage(scriptContext.getLocale());
			returnDictionary = ReturnDictionary.returnError(errMessage);
		} catch (Exception e) {
			logError(e);
			// The catch-all message is not localized, and getLocalizedMessage may return null when
			// the exception carries no message.
			String errMessage = e.getLocalizedMessage();
			returnDictionary = ReturnDictionary.returnError(errMessage);
		}

		return returnDictionary;
	}

	/**
	 * Ensures that a record source filter references no constants and no rules.
	 * An empty filter is not checked. If discovery of the expression fails, the
	 * error is passed on to the caller.
	 * 
	 * @throws SourceFilterInvalidException if a constant or a rule is found
	 */
	private static void validateDoesNotContainRulesAndConstants(String sourceFilter) {
		if (sourceFilter == null || sourceFilter.isEmpty()) {
			return;
		}
		TopLevelDiscoveryBindings tldb = null;
		try {
			// Discovery runs on the filter text alone with the default session. Runtime exceptions
			// are rethrown unchanged and checked ones are wrapped in IllegalArgumentException, so
			// either kind reaches eval's catch-all.
			tldb = Discovery.discover(false, DefaultSession.getDefaultSession(), null, null,
					new String[] { sourceFilter });
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}

		// Invalid ids are searched along with resolved constants, so an unresolved id in the
		// constant domain is still rejected.
		Set<Id> allConstants = new HashSet<Id>();
		allConstants.addAll(tldb.getInvalid());
		allConstants.addAll(tldb.getConstant());
		boolean constantFound = allConstants.stream().anyMatch(id -> id.isDomain(Domain.CONS));
		// Constants are checked before rules, so a filter that references both is reported as
		// CONSTANT_FOUND.
		if (constantFound) {
			throw new SourceFilterInvalidException(SourceFilterInvalidException.Reason.CONSTANT_FOUND);
		}

		// A rule can show up as an evaluable binding, an invalid evaluable or a plain reference;
		// all three sets are merged so that any rule-domain id among them raises RULE_FOUND.
		Set<Id> allRules = new HashSet<Id>();
		allRules.addAll(tldb.getEvaluable().keySet());
		allRules.addAll(tldb.getInvalidEvaluable());
		allRules.addAll(tldb.getReference(false));

		boolean ruleFound = allRules
				.stream()
				.anyMatch(id -> id.isDomain(Domain.RULE));
		if (ruleFound) {
			throw new SourceFilterInvalidException(SourceFilterInvalidException.Reason.RULE_FOUND);
		}
	}

	/**
	 * Reasons are tested one after another and each maps to one key, resolved for the caller's
	 * locale with the expression environment's resource bundle control. For example, RULE_FOUND
	 * yields the RULE_FOUND_KEY text with no arguments. Reasons that match no branch, and a field
	 * mismatch of any other mismatch type, fall through to the exception's own localized message.
	 */
	private String translateErrorMessage(Locale locale, SourceFilterInvalidException e, AppianScriptContext scriptContext) {
		ResourceBundle.Control resourceBundleControl = scriptContext.getExpressionEnvironment().getResourceBundleControl();
		if (e.getReason() == SourceFilterInvalidException.Reason.LOGICAL_EXPRESSION_EXPECTED) {
			return BaseResourceAppianInternal.getResourceString(LOGICAL_EXPR_EXPECTED_KEY, locale, resourceBundleControl,
					new Object[0]);
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.BLOCKED_FUNCTION_FOUND) {
			return BaseResourceAppianInternal.getResourceString(BLOCKED_FUNCTION_FOUND_KEY, locale, resourceBundleControl,
					new Object[0]);
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.RULE_FOUND) {
			return BaseResourceAppianInternal.getResourceString(RULE_FOUND_KEY, locale, resourceBundleControl,
					new Object[0]);
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.CONSTANT_FOUND) {
			return BaseResourceAppianInternal.getResourceString(CONSTANT_FOUND_KEY, locale, resourceBundleControl,
					new Object[0]);
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.UNSUPPORTED_VALUE_TYPE) {
			return BaseResourceAppianInternal.getResourceString(UNSUPPORTED_VALUE_TYPE_KEY, locale, resourceBundleControl,
					e.getMessageArgs());
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.SOURCE_FIELD_MISMATCH) {
			// Only the first mismatch is reported. A MISSING field supplies just the field name,
			// while INCOMPATIBLE_TYPE supplies the field, the operator symbol and the filter value
			// as three message arguments.
			SourceFilterMismatch mismatch = e.getSourceFilterMismatches().get(0);
			if (mismatch.getMismatchType() == SchemaMismatchType.MISSING) {
				return BaseResourceAppianInternal.getResourceString(FIELD_MISMATCH_KEY, locale, resourceBundleControl,
						new Object[] { mismatch.getFilter().getField() });
			} else if (mismatch.getMismatchType() == SchemaMismatchType.INCOMPATIBLE_TYPE) {
				Filter<?> filter = mismatch.getFilter();
				return BaseResourceAppianInternal.getResourceString(FIELD_TYPE_MISMATCH_KEY, locale, resourceBundleControl,
						new Object[] { filter.getField(), filter.getOperator().getSymbol(), filter.getValue() });
			}
		}
		if (e.getReason() == SourceFilterInvalidException.Reason.EXPRESSION_EVALUATION_ERROR) {
			// For evaluation errors the underlying cause's message is shown directly rather than a
			// resource bundle message.
			return e.getCause().getLocalizedMessage();
		}
		return e.getLocalizedMessage(locale);
	}

	/**
	 * The function id is used as the log message and the exception is attached so its stack trace
	 * is kept.
	 */
	private static void logError(Exception e) {
		LOG.error(FN_ID.toString(), e);
	}

}
