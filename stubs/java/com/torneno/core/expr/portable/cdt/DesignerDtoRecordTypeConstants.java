// Stand-in for the platform: the DesignerDtoRecordType CDT (a record type as the designer edits it) and its security config CDT.
package com.torneno.core.expr.portable.cdt;

import com.torneno.core.expr.portable.Type;

import javax.xml.namespace.QName;

public final class DesignerDtoRecordTypeConstants {
  public static final QName QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordType");
  public static final QName SECURITY_CFG_QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordLevelSecurityCfg");

  static {
    QName text = Type.STRING.getQName();
    Type.defineCdt(SECURITY_CFG_QNAME, new String[] {"uuid", "expression", "isActive"}, new QName[] {text, text, Type.BOOLEAN.getQName()});
    Type.defineCdt(QNAME, new String[] {"id", "uuid", "name", "urlStub", "isReplicaEnabled", "sourceCfg",
        "recordRelationshipCfgs", "recordLevelSecurityCfgs", "listViewTemplateExpr", "enabledFeatures"},
        new QName[] {Type.INTEGER.getQName(), text, text, text, Type.BOOLEAN.getQName(), DesignerDtoRecordSourceCfgConstants.QNAME,
            Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME).listOf().getQName(),
            Type.getType(SECURITY_CFG_QNAME).listOf().getQName(), text, Type.INTEGER.getQName()});
  }

  private DesignerDtoRecordTypeConstants() {
  }
}
