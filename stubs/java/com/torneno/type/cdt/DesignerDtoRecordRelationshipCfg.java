// Stand-in for the platform: a relationship as the designer edits it, read and written over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class DesignerDtoRecordRelationshipCfg extends AbstractCdt {
  public DesignerDtoRecordRelationshipCfg(TypedValue typedValue, TypeService typeService) {
    super(DesignerDtoRecordRelationshipCfgConstants.QNAME, typedValue);
  }

  public Long getSourceRecordTypeId() {
    return getLong("sourceRecordTypeId");
  }

  public String getTargetRecordTypeUuid() {
    return get("targetRecordTypeUuid", Type.STRING);
  }

  public void setName(String name) {
    set("name", name);
  }

  public void setSourceRecordTypeName(String sourceRecordTypeName) {
    set("sourceRecordTypeName", sourceRecordTypeName);
  }

  public void setTargetRecordTypeName(String targetRecordTypeName) {
    set("targetRecordTypeName", targetRecordTypeName);
  }
}
