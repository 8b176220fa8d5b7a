/*
 * Implements an expression function that takes one record-source configuration record and returns
 * the UUIDs of that source's record ID generators as a sorted text list. eval reads sourceType and
 * sourceUuid from the record and parses them into a URN. The URN's source system key then drives
 * both the privilege check and the connector lookup. The three collaborators come in through the
 * constructor and are held in transient fields, so they are left out of serialized state.
 */
package com.torneno.recordtypedesigner.functions.systemconnector;

import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceRecordIdGenerator;
import com.torneno.record.sources.systemconnector.SourceSystemConnector;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.recordtypedesigner.functions.RecordTypeSourcePrivilegeChecker;

/**
 * Returns a Text array of all the record ID generators for a given {@code recordSourceCfg}.
 */
public class GetRecordIdGenerators extends Function {

    public static final Id FN_ID = new Id(Domain.SYS, "getRecordIdGenerators");

    private static final long serialVersionUID = 1L;

    /**
     * Wildcard type arguments are enough because the connector is only asked for its record ID
     * generators, which do not depend on its table or field types.
     */
    private final transient SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;
    private final transient SourceTableUrnParser sourceTableUrnParser;
    private final transient RecordTypeSourcePrivilegeChecker recordTypeSourcePrivilegeChecker;

    public GetRecordIdGenerators(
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
        // The single keyword lines up with the single argument that eval reads as value[0].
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

        // The sourceType text must name a RecordSourceType constant, since the parsed type selects
        // both the URN format and the connector.
        RecordSourceType recordSourceType = RecordSourceType.valueOf(sourceType);
        SourceTableUrn sourceTableUrn = this.sourceTableUrnParser.parse(recordSourceType, sourceUuid);
        // The source system key taken from the URN serves as the data source name for the
        // privilege check and for the connector lookup.
        String dataSourceName = sourceTableUrn.getSourceSystemKey();

        // Nothing in eval catches exceptions, so a failure in parsing, the privilege check or the
        // connector reaches the caller; SupportsRecordIdGeneration instead turns such failures
        // into false.
        this.recordTypeSourcePrivilegeChecker.check(recordSourceType, dataSourceName);
        SourceSystemConnector<?, ?> sourceSystemConnector = sourceSystemConnectorFactory.get(recordSourceType, dataSourceName);

        // Sorting gives output that does not depend on the connector's order; for example,
        // generators returned as "b2", "a1" come back as ["a1", "b2"]. A connector with no
        // generators yields an empty list.
        return Type.LIST_OF_STRING.valueOf(
                sourceSystemConnector.getRecordIdGenerators().stream()
                        .map(SourceRecordIdGenerator::getUuid)
                        .sorted()
                        .toArray(String[]::new)
        );

    }
}
