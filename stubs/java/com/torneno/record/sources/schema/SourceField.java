// Stand-in for the platform: a column of a source table with the record field types it can map to.
package com.torneno.record.sources.schema;

import java.util.List;

public class SourceField {
  private final String name;
  private final String sourceFieldType;
  private final boolean primaryKey;
  private final boolean unique;
  private final List<Long> interchangeableAppianTypeIds;
  private final Long recommendedAppianTypeId;
  private final boolean rollingSyncSupportedIndex;

  public SourceField(String name, String sourceFieldType, boolean primaryKey, boolean unique,
      List<Long> interchangeableAppianTypeIds, Long recommendedAppianTypeId) {
    this(name, sourceFieldType, primaryKey, unique, interchangeableAppianTypeIds, recommendedAppianTypeId, false);
  }

  public SourceField(String name, String sourceFieldType, boolean primaryKey, boolean unique,
      List<Long> interchangeableAppianTypeIds, Long recommendedAppianTypeId, boolean rollingSyncSupportedIndex) {
    this.name = name;
    this.sourceFieldType = sourceFieldType;
    this.primaryKey = primaryKey;
    this.unique = unique;
    this.interchangeableAppianTypeIds = interchangeableAppianTypeIds;
    this.recommendedAppianTypeId = recommendedAppianTypeId;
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
    return interchangeableAppianTypeIds;
  }

  public Long getRecommendedAppianTypeId() {
    return recommendedAppianTypeId;
  }

  public boolean isRollingSyncSupportedIndex() {
    return rollingSyncSupportedIndex;
  }
}
