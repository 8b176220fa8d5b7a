/*
 * Maps a list of relationship uuids to the uuids of the record types those relationships point to.
 * It asks the relationship config service for all the relationships in one call. A single list
 * argument is read, duplicates are removed, and the target uuid of each returned relationship is
 * collected into a list-of-string value.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes.relationships;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.service.RecordRelationshipCfgService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetTargetRecordTypeUuidsFromRelationshipUuidsFunction extends Function {
    private static final long serialVersionUID = 1L;
    public static final Logger LOG = Logger.getLogger(GetTargetRecordTypeUuidsFromRelationshipUuidsFunction.class);
    public static final Id FN_ID = new Id(Domain.SYS, "getTargetRecordTypeUuidsFromRelationshipUuids");
    /**
     * Transient, so it is not serialized with the function and is supplied again through the
     * constructor.
     */
    private final transient RecordRelationshipCfgService recordRelationshipCfgService;

    public GetTargetRecordTypeUuidsFromRelationshipUuidsFunction(RecordRelationshipCfgService recordRelationshipCfgService) {
        this.recordRelationshipCfgService = recordRelationshipCfgService;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly one argument, the relationship uuid list.
        check(value, 1, 1);
        String[] relationshipUuids = Type.LIST_OF_STRING.castStorage(value[0], context);

        // A null list gives an empty list value without calling the service.
        if (relationshipUuids == null) return Type.LIST_OF_STRING.valueOf(new String[] {});

        // The set removes duplicates. For example, ["a","a","b"] queries only "a" and "b". The
        // output order follows what the service returns, not the input order.
        Set<String> relationshipUuidsSet = new HashSet<>(Arrays.asList(relationshipUuids));
        Iterable<ReadOnlyRecordRelationship> relationships = recordRelationshipCfgService.getByUuids(relationshipUuidsSet);

        List<String> targetRecordUuids = new ArrayList<>();
        for (ReadOnlyRecordRelationship relationship : relationships) {
            // The targets are not deduplicated. Two relationships pointing at the same record type
            // add its uuid twice.
            targetRecordUuids.add(relationship.getTargetRecordTypeUuid());
        }

        return Type.LIST_OF_STRING.valueOf(targetRecordUuids.toArray(new String[] {}));
    }
}
