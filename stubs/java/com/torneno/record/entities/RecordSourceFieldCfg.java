// Stand-in for the platform: a record field configuration, read from a field CDT or built from a CDT property.
package com.torneno.record.entities;

import com.torneno.core.Constants;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.PropertyDescriptorWithUuid;
import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.cdt.RecordFieldSubtype;
import com.torneno.record.fieldmetadata.ReadOnlyRecordSourceFieldMetaData;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RecordSourceFieldCfg implements ReadOnlyRecordSourceField {
  private final String uuid;
  private final String fieldName;
  private final String displayName;
  private final String description;
  private final String type;
  private final RecordFieldSubtype subType;
  private final String sourceFieldName;
  private final boolean isRecordId;
  private final boolean isUnique;
  private final boolean isCustomField;
  private final boolean isIndexable;
  private final RecordFieldCalculationType fieldCalculationType;
  private final String customFieldExpr;
  private final List<String> visibleToUsers;
  private final List<ReadOnlyRecordSourceFieldMetaData> metaData = new ArrayList<>();

  public RecordSourceFieldCfg(PropertyDescriptor propertyDescriptor, boolean isRecordId) {
    this.uuid = propertyDescriptor instanceof PropertyDescriptorWithUuid
        ? ((PropertyDescriptorWithUuid) propertyDescriptor).getUuid()
        : propertyDescriptor.getName();
    this.fieldName = propertyDescriptor.getName();
    this.displayName = null;
    this.description = null;
    this.type = propertyDescriptor.getType().getQNameAsString();
    this.subType = null;
    this.sourceFieldName = propertyDescriptor.getName();
    this.isRecordId = isRecordId;
    this.isUnique = isRecordId;
    this.isCustomField = false;
    this.isIndexable = false;
    this.fieldCalculationType = null;
    this.customFieldExpr = null;
    this.visibleToUsers = Collections.emptyList();
  }

  RecordSourceFieldCfg(Record fieldRecord, boolean isCustomField) {
    this.uuid = (String) fieldRecord.get("uuid");
    this.fieldName = (String) fieldRecord.get("fieldName");
    this.displayName = (String) fieldRecord.get("displayName");
    this.description = (String) fieldRecord.get("description");
    this.type = (String) fieldRecord.get("type");
    this.subType = enumOrNull(RecordFieldSubtype.class, fieldRecord.get("subType"));
    this.sourceFieldName = (String) fieldRecord.get("sourceFieldName");
    this.isRecordId = Constants.BOOLEAN_TRUE.equals(fieldRecord.get("isRecordId"));
    this.isUnique = Constants.BOOLEAN_TRUE.equals(fieldRecord.get("isUnique"));
    this.isCustomField = isCustomField || Constants.BOOLEAN_TRUE.equals(fieldRecord.get("isCustomField"));
    this.isIndexable = Constants.BOOLEAN_TRUE.equals(fieldRecord.get("isIndexable"));
    this.fieldCalculationType = enumOrNull(RecordFieldCalculationType.class, fieldRecord.get("fieldCalculationType"));
    this.customFieldExpr = (String) fieldRecord.get("customFieldExpr");
    String[] users = (String[]) fieldRecord.get("visibleToUsers");
    this.visibleToUsers = users == null ? Collections.emptyList() : Arrays.asList(users);
    Record[] entries = (Record[]) fieldRecord.get("metaData");
    for (Record entry : entries == null ? new Record[0] : entries) {
      if (entry != null) {
        metaData.add(new MetaData((String) entry.get("uuid"), (String) entry.get("metaDataObjectUuid")));
      }
    }
  }

  private record MetaData(String getUuid, String getMetaDataObjectUuid) implements ReadOnlyRecordSourceFieldMetaData {
  }

  static <E extends Enum<E>> E enumOrNull(Class<E> type, Object text) {
    return text == null || text.toString().isEmpty() ? null : Enum.valueOf(type, text.toString());
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getFieldName() {
    return fieldName;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String getSourceFieldName() {
    return sourceFieldName;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public RecordFieldSubtype getSubType() {
    return subType;
  }

  @Override
  public boolean getIsRecordId() {
    return isRecordId;
  }

  @Override
  public boolean getIsUnique() {
    return isUnique;
  }

  @Override
  public boolean getIsCustomField() {
    return isCustomField;
  }

  @Override
  public boolean getIsIndexable() {
    return isIndexable;
  }

  @Override
  public RecordFieldCalculationType getFieldCalculationType() {
    return fieldCalculationType;
  }

  public String getCustomFieldExpr() {
    return customFieldExpr;
  }

  public List<String> getVisibleToUsers() {
    return visibleToUsers;
  }

  @Override
  public List<ReadOnlyRecordSourceFieldMetaData> getMetaData() {
    return Collections.unmodifiableList(metaData);
  }
}
