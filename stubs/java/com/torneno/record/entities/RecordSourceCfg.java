// Stand-in for the platform: the source configuration of a record type (source, filter, fields, custom fields).
package com.torneno.record.entities;

import com.torneno.core.data.Record;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordSourceCfg implements ReadOnlyRecordSource {
  private final String uuid;
  private final String sourceUuid;
  private final RecordSourceType sourceType;
  private final RecordSourceSubType sourceSubType;
  private final String sourceFilterExpr;
  private final String sourceContextExpr;
  private final List<ReadOnlyRecordSourceField> sourceFields = new ArrayList<>();
  private final List<ReadOnlyRecordSourceField> customFields = new ArrayList<>();

  public RecordSourceCfg(DesignerDtoRecordSourceCfg dto) {
    Record record = dto.toValue().getValue();
    this.uuid = (String) record.get("uuid");
    this.sourceUuid = (String) record.get("sourceUuid");
    this.sourceType = RecordSourceFieldCfg.enumOrNull(RecordSourceType.class, record.get("sourceType"));
    this.sourceSubType = RecordSourceFieldCfg.enumOrNull(RecordSourceSubType.class, record.get("sourceSubType"));
    this.sourceFilterExpr = (String) record.get("sourceFilterExpr");
    this.sourceContextExpr = (String) record.get("sourceContextExpr");
    addFields(sourceFields, (Record[]) record.get("sourceFields"), false);
    addFields(customFields, (Record[]) record.get("customFields"), true);
  }

  private static void addFields(List<ReadOnlyRecordSourceField> fields, Record[] fieldRecords, boolean isCustomField) {
    if (fieldRecords != null) {
      for (Record fieldRecord : fieldRecords) {
        if (fieldRecord != null) {
          fields.add(new RecordSourceFieldCfg(fieldRecord, isCustomField));
        }
      }
    }
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  @Override
  public String getSourceUuid() {
    return sourceUuid;
  }

  @Override
  public RecordSourceType getSourceType() {
    return sourceType;
  }

  @Override
  public RecordSourceSubType getSourceSubType() {
    return sourceSubType;
  }

  @Override
  public String getSourceFilterExpr() {
    return sourceFilterExpr == null ? "" : sourceFilterExpr;
  }

  public String getSourceContextExpr() {
    return sourceContextExpr;
  }

  @Override
  public List<ReadOnlyRecordSourceField> getSourceFieldsReadOnly() {
    return Collections.unmodifiableList(sourceFields);
  }

  @Override
  public List<ReadOnlyRecordSourceField> getCustomFieldsReadOnly() {
    return Collections.unmodifiableList(customFields);
  }

  public List<ReadOnlyRecordSourceField> getSourceAndCustomFields() {
    List<ReadOnlyRecordSourceField> fields = new ArrayList<>(sourceFields);
    fields.addAll(customFields);
    return fields;
  }
}
