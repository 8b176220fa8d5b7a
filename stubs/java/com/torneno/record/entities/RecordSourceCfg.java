// Stand-in for the platform: the source configuration of a record type (source, filter, fields, custom fields).
package com.torneno.record.entities;

import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordSourceCfg implements ReadOnlyRecordSource {
  private String uuid;
  private String sourceUuid;
  private RecordSourceType sourceType;
  private RecordSourceSubType sourceSubType;
  private String sourceFilterExpr;
  private String sourceContextExpr;
  private List<ReadOnlyRecordSourceField> sourceFields = new ArrayList<>();
  private List<ReadOnlyRecordSourceField> customFields = new ArrayList<>();

  public RecordSourceCfg(DesignerDtoRecordSourceCfg dto) {
    throw new UnsupportedOperationException("RecordSourceCfg(DesignerDtoRecordSourceCfg): not in the stand-in yet");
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
    return sourceFilterExpr;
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
