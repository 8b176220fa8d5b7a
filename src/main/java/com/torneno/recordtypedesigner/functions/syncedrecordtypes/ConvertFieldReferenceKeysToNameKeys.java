/*
 * Rekeys a query result whose keys are field UUIDs into a dictionary keyed by field names, using
 * the record source configuration passed as the second argument. Each entry's key is looked up
 * among the source and custom fields. The first field with that UUID supplies the new key and the
 * value is carried over unchanged, while keys that match no field are left out.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.RecordMap;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.type.cdt.value.DesignerDtoRecordSourceCfg;
import com.torneno.type.cdt.value.DesignerDtoRecordSourceField;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class ConvertFieldReferenceKeysToNameKeys extends Function {

  public static final Id FN_ID = new Id(Domain.SYS,"convertFieldReferenceKeysToNameKeys");

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
    check(value, 2, 2);

    if (Value.isNull(value[0])) {
      // If query result is null, just return null
      return Type.MAP.nullValue();
    }

    RecordMap recordMap = (RecordMap)value[0].getValue();
    DesignerDtoRecordSourceCfg designerDtoRecordSourceCfg = new DesignerDtoRecordSourceCfg(value[1]);
    List<DesignerDtoRecordSourceField> sourceAndCustomFields = designerDtoRecordSourceCfg.getSourceAndCustomFields();

    Set<Map.Entry<String,Value>> entries = recordMap.entrySet();
    FluentImmutableDictionary returnDict = new FluentImmutableDictionary();

    for (Map.Entry<String, Value> entry : entries) {
      sourceAndCustomFields.stream().
          filter(it -> it.getUuid().equals(entry.getKey())).findFirst()
          .ifPresent(it -> {
            // The source field name wins when present; an empty or null one falls back to the
            // field name, e.g. a field with no source name and field name "title" puts the value
            // under "title".
            returnDict.put(StringUtils.isEmpty(it.getSourceFieldName()) ? it.getFieldName() : it.getSourceFieldName(), entry.getValue());
          });
    }

    return returnDict.toValue();
  }
}
