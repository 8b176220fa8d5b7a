// Stand-in for the platform: the DesignerDtoRecordSourceCfg CDT and the CDT of its source and custom fields and of their metadata, defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class DesignerDtoRecordSourceCfgConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordSourceCfg");
  public static final QName FIELD_QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordSourceField");
  public static final QName FIELD_METADATA_QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordSourceFieldMetaData");

  static {
    Type.defineCdt(FIELD_METADATA_QNAME, new String[] {"uuid", "metaDataObjectUuid"}, new QName[] {Type.STRING.getQName(), Type.STRING.getQName()});
    Type.defineCdt(FIELD_QNAME, new String[] {"uuid", "fieldName", "displayName", "description", "type", "subType",
        "sourceFieldName", "sourceFieldType", "isRecordId", "isUnique", "isCustomField", "isIndexable", "fieldCalculationType",
        "interchangeableTypes", "customFieldExpr", "visibleToUsers", "metaData"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.BOOLEAN.getQName(), Type.BOOLEAN.getQName(), Type.BOOLEAN.getQName(), Type.BOOLEAN.getQName(), Type.STRING.getQName(), Type.LIST_OF_STRING.getQName(), Type.STRING.getQName(), Type.LIST_OF_STRING.getQName(),
        Type.getType(FIELD_METADATA_QNAME).listOf().getQName()});
    Type.defineCdt(QNAME, new String[] {"uuid", "sourceType", "sourceUuid", "sourceSubType", "sourceContextExpr",
        "sourceFilterExpr", "sourceFields", "customFields"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.getType(FIELD_QNAME).listOf().getQName(), Type.getType(FIELD_QNAME).listOf().getQName()});
  }

  private DesignerDtoRecordSourceCfgConstants() {
  }
}
