// Stand-in for the platform: a column of a source table with the record field types it can map to.
package com.torneno.record.sources.schema;

import java.util.List;

public class SourceField {
  private final String name;
  private final String sourceFieldType;
  private final boolean primaryKey;
  private final boolean unique;
  private final List<Long> interchangeableTypeIds;
  private final Long recommendedTypeId;
  private final boolean rollingSyncSupportedIndex;

  public SourceField(String name, String sourceFieldType, boolean primaryKey, boolean unique,
      List<Long> interchangeableTypeIds, Long recommendedTypeId) {
    this(name, sourceFieldType, primaryKey, unique, interchangeableTypeIds, recommendedTypeId, false);
  }

  public SourceField(String name, String sourceFieldType, boolean primaryKey, boolean unique,
      List<Long> interchangeableTypeIds, Long recommendedTypeId, boolean rollingSyncSupportedIndex) {
    this.name = name;
    this.sourceFieldType = sourceFieldType;
    this.primaryKey = primaryKey;
    this.unique = unique;
    this.interchangeableTypeIds = interchangeableTypeIds;
    this.recommendedTypeId = recommendedTypeId;
    this.rollingSyncSupportedIndex = rollingSyncSupportedIndex;
  }

  public String getName() {
    return name;
  }

  public String getSourceFieldType() {
    return sourceFieldType;
  }

  public boolean isPrimaryKey() {
    return primaryKey;
  }

  public boolean isUnique() {
    return unique;
  }

  public List<Long> getInterchangeableAppianTypeIds() {
    return interchangeableTypeIds;
  }

  public Long getRecommendedAppianTypeId() {
    return recommendedTypeId;
  }

  public boolean isRollingSyncSupportedIndex() {
    return rollingSyncSupportedIndex;
  }
}
