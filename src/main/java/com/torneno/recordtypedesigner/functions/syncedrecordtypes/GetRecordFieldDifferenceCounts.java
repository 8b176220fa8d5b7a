/*
 * Compares two lists of record source fields, matched by UUID, and returns a map holding
 * addedCount, editedCount and deletedCount. Both lists are first turned into UUID-keyed maps. Old
 * fields missing from the new map count as deleted, fields present in both but differing count as
 * edited, and new UUIDs absent from the old map count as added.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordSourceField;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * A function returns an object containing the counts of fields added, edited, and deleted for the specified record type
 * to be used when determining the impact of editing a record type
 */
public class GetRecordFieldDifferenceCounts extends Function {
    public static final Id FN_ID = new Id(Domain.SYS,"getRecordFieldDifferenceCounts");
    private static final long serialVersionUID = 1;
    /**
     * The key order must match the order of the value array built at the end of eval.
     */
    private static final String[] RETURN_VALUE_KEYS = { "addedCount", "editedCount", "deletedCount" };
    private static final String[] KEYWORDS = { "oldFields", "newFields" };

    private final transient TypeService typeService;

    public GetRecordFieldDifferenceCounts(TypeService typeService) {
        this.typeService = typeService;
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 2, 2);
        
        // Example: old fields A, B and C against new fields B with a changed field name, C
        // unchanged, and D give addedCount 1, editedCount 1 and deletedCount 1.
        Map<String, DesignerDtoRecordSourceField> oldFieldsMap = mapUuidToFieldFromListOfFields(value[0]);
        Map<String, DesignerDtoRecordSourceField> newFieldsMap = mapUuidToFieldFromListOfFields(value[1]);

        int addedCount = 0;
        int editedCount = 0;
        int deletedCount = 0;

        for (DesignerDtoRecordSourceField field : oldFieldsMap.values()) {
            String uuid = field.getUuid();
            if (!newFieldsMap.containsKey(uuid)) {
                deletedCount++;
                // A deleted field is not also compared for edits.
                continue;
            }
            if (!isFieldUnchanged(field, newFieldsMap.get(uuid))) {
                editedCount++;
            }
        }
        for (String uuid : newFieldsMap.keySet()) {
            if (!oldFieldsMap.containsKey(uuid)) {
                addedCount++;
            }
        }

        return Type.MAP.valueOf(new ImmutableDictionary(RETURN_VALUE_KEYS, new Value[]{
                Type.INTEGER.valueOf(addedCount),
                Type.INTEGER.valueOf(editedCount),
                Type.INTEGER.valueOf(deletedCount)
        }));
    }

    private boolean isFieldUnchanged(DesignerDtoRecordSourceField oldField, DesignerDtoRecordSourceField newField) {
        // A field counts as unchanged only when all six of these attributes are equal; any other
        // property has no effect on the edit count.
        return oldField.getType().equals(newField.getType()) &&
                oldField.getSourceFieldName().equals(newField.getSourceFieldName()) &&
                oldField.getSourceFieldType().equals(newField.getSourceFieldType()) &&
                oldField.getFieldName().equals(newField.getFieldName()) &&
                oldField.isIsRecordId().equals(newField.isIsRecordId()) &&
                oldField.isIsUnique().equals(newField.isIsUnique());
    }

    private Map<String, DesignerDtoRecordSourceField> mapUuidToFieldFromListOfFields(Value v) {
        // Collectors.toMap throws IllegalStateException when one list holds the same UUID twice.
        return DesignerDtoRecordSourceField.listOf(ServerAPI.valueToTypedValue(v), typeService).stream()
                .collect(Collectors.toMap(DesignerDtoRecordSourceField::getUuid, field -> field));
    }
}
