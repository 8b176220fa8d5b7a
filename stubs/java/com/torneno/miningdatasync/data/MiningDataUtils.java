// Stand-in for the platform: helpers for process HQ (mining) data.
package com.torneno.miningdatasync.data;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.AnalystCustomFieldDtoConstants;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;

public final class MiningDataUtils {
  private MiningDataUtils() {
  }

  public static List<AnalystCustomFieldDto> getAnalystCustomFieldsFromValue(Value<?> value) {
    List<AnalystCustomFieldDto> analystCustomFields = new ArrayList<>();
    if (value == null || value.isNull()) {
      return analystCustomFields;
    }
    Type analystCustomFieldType = Type.getType(AnalystCustomFieldDtoConstants.QNAME);
    for (Record record : (Record[]) value.getValue()) {
      if (record != null) {
        analystCustomFields.add(new AnalystCustomFieldDto(analystCustomFieldType.valueOf(record)));
      }
    }
    return analystCustomFields;
  }
}
