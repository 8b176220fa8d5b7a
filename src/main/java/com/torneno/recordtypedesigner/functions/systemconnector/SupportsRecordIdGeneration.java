/*
 * Implements an expression function that reports whether the source behind a record-source
 * configuration can generate record IDs. It reads sourceType and sourceUuid from the record and
 * parses them into a URN, whose source system key is the data source name. The privilege check and
 * the connector query run inside a catch-all block. Any failure there is therefore logged and
 * answered with false instead of being thrown, while a failure while reading or parsing the
 * configuration still propagates.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;

import org.apache.log4j.Logger;

/**
 * {@code
 * Boolean SupportsRecordIdGeneration(RecordSource recordSourceCfg)
 * }
 * <p>
 * Indicates whether a record source supports record ID generator.
 */
public class SupportsRecordIdGeneration extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "supportsRecordIdGeneration");
    private static final Logger LOG = Logger.getLogger(SupportsRecordIdGeneration.class);
    private static final long serialVersionUID = 1L;

    private final transient SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;
    private final transient SourceTableUrnParser sourceTableUrnParser;
    private final transient RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker;

    public SupportsRecordIdGeneration(
            SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory,
            SourceTableUrnParser sourceTableUrnParser,
            RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker
    ) {
        this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
        this.sourceTableUrnParser = sourceTableUrnParser;
        this.recordTypeSourcePrivilegeChecker = recordTypeSourcePrivilegeChecker;
    }

    @Override
    public String[] getKeywords() {
        return new String[] { "recordSourceCfg" };
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext appianScriptContext) throws ScriptException {
        check(value, 1, 1);
        // The argument must hold a Record at runtime, otherwise the cast throws
        // ClassCastException.
        Record recordSource = (Record) value[0].getRuntimeValue().getValue();

        String sourceType = (String) recordSource.get("sourceType");
        String sourceUuid = (String) recordSource.get("sourceUuid");

        // The type lookup and the URN parsing come before the try, so a malformed configuration
        // throws instead of returning false.
        RecordSourceType recordSourceType = RecordSourceType.valueOf(sourceType);
        SourceTableUrn sourceTableUrn = this.sourceTableUrnParser.parse(recordSourceType, sourceUuid);
        String dataSourceName = sourceTableUrn.getSourceSystemKey();

        try {
            // A failed privilege check lands in the catch below and yields false, which the caller
            // cannot tell apart from a source that lacks support.
            this.recordTypeSourcePrivilegeChecker.check(recordSourceType, dataSourceName);
            SourceSystemConnector<?, ?> sourceSystemConnector = sourceSystemConnectorFactory.get(recordSourceType, dataSourceName);

            return sourceSystemConnector.supportsRecordIdGeneration() ? Value.TRUE : Value.FALSE;
        } catch (Exception e) {
            // The log text names a database error whatever the actual cause.
            LOG.error("Database error when attempting to determine sequence support", e);
            return Value.FALSE;
        }
    }
}
