// Stand-in for the platform: a record field configuration, here built from a CDT property.
package com.torneno.record.entities;

import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.PropertyDescriptorWithUuid;
import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.cdt.RecordFieldSubtype;
import com.torneno.record.fieldmetadata.ReadOnlyRecordSourceFieldMetaData;
import com.torneno.record.sources.ReadOnlyRecordSourceField;

import java.util.Collections;
import java.util.List;

public class RecordSourceFieldCfg implements ReadOnlyRecordSourceField {
  private final String uuid;
  private final String fieldName;
  private final String type;
  private final boolean isRecordId;

  public RecordSourceFieldCfg(PropertyDescriptor propertyDescriptor, boolean isRecordId) {
    this.uuid = propertyDescriptor instanceof PropertyDescriptorWithUuid
        ? ((PropertyDescriptorWithUuid) propertyDescriptor).getUuid()
        : propertyDescriptor.getName();
    this.fieldName = propertyDescriptor.getName();
    this.type = propertyDescriptor.getType().getQNameAsString();
    this.isRecordId = isRecordId;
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
    return fieldName;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public RecordFieldSubtype getSubType() {
    return null;
  }

  @Override
  public boolean getIsRecordId() {
    return isRecordId;
  }

  @Override
  public boolean getIsUnique() {
    return isRecordId;
  }

  @Override
  public boolean getIsCustomField() {
    return false;
  }

  @Override
  public boolean getIsIndexable() {
    return false;
  }

  @Override
  public RecordFieldCalculationType getFieldCalculationType() {
    return null;
  }

  @Override
  public List<ReadOnlyRecordSourceFieldMetaData> getMetaData() {
    return Collections.emptyList();
  }
}
