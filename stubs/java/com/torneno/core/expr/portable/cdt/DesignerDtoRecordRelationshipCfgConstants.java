// Stand-in for the platform: the DesignerDtoRecordRelationshipCfg CDT (a relationship as the designer edits it), defined on first use.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class DesignerDtoRecordRelationshipCfgConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordRelationshipCfg");

  static {
    Type.defineCdt(QNAME, new String[] {"uuid", "name", "relationshipType", "sourceRecordTypeId", "sourceRecordTypeName",
        "sourceRecordTypeFieldUuid", "targetRecordTypeUuid", "targetRecordTypeName", "targetRecordTypeFieldUuid"},
        new QName[] {Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.INTEGER.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.STRING.getQName()});
  }

  private DesignerDtoRecordRelationshipCfgConstants() {
  }
}
