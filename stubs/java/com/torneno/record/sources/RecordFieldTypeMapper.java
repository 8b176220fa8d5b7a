// Stand-in for the platform: tells which record field types a field of a given type in a given source can take.
package com.torneno.record.sources;

import com.torneno.record.fields.RecordFieldTypeMapping;
import com.torneno.type.AppianTypeLong;

import java.util.List;
import java.util.Map;

public class RecordFieldTypeMapper {
  // One map for every source: any value reads as text, integers fit decimals, user names are text.
  private static final Map<Long, List<Long>> INTERCHANGEABLE_TYPE_IDS = Map.of(
      AppianTypeLong.INTEGER, List.of(AppianTypeLong.INTEGER, AppianTypeLong.DOUBLE, AppianTypeLong.STRING),
      AppianTypeLong.DOUBLE, List.of(AppianTypeLong.DOUBLE, AppianTypeLong.STRING),
      AppianTypeLong.BOOLEAN, List.of(AppianTypeLong.BOOLEAN, AppianTypeLong.STRING),
      AppianTypeLong.TIMESTAMP, List.of(AppianTypeLong.TIMESTAMP, AppianTypeLong.STRING),
      AppianTypeLong.STRING, List.of(AppianTypeLong.STRING, AppianTypeLong.USERNAME),
      AppianTypeLong.USERNAME, List.of(AppianTypeLong.USERNAME, AppianTypeLong.STRING));

  public RecordFieldTypeMapping forType(RecordSourceType sourceType, String sourceSystemKey, Long typeId) {
    return new RecordFieldTypeMapping(INTERCHANGEABLE_TYPE_IDS.getOrDefault(typeId, List.of(typeId)));
  }
}
