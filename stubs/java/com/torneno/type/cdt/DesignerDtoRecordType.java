// Stand-in for the platform: a record type as the designer edits it, over its CDT typed value.
package com.torneno.type.cdt;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordRelationshipCfgConstants;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

import javax.xml.namespace.QName;

public class DesignerDtoRecordType extends AbstractCdt {
  private static final QName QNAME = new QName("urn:torneno:types:system", "DesignerDtoRecordType");

  static {
    Type.defineCdt(QNAME, new String[] {"id", "uuid", "name", "isReplicaEnabled", "sourceCfg", "recordRelationshipCfgs"},
        new QName[] {Type.INTEGER.getQName(), Type.STRING.getQName(), Type.STRING.getQName(), Type.BOOLEAN.getQName(),
            DesignerDtoRecordSourceCfgConstants.QNAME, Type.getType(DesignerDtoRecordRelationshipCfgConstants.QNAME).listOf().getQName()});
  }

  public DesignerDtoRecordType(TypedValue typedValue, TypeService typeService) {
    super(QNAME, typedValue);
  }

  public String getUuid() {
    return get("uuid", Type.STRING);
  }
}
