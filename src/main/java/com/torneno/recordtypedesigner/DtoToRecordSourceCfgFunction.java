/*
 * Converts a script value describing a record source into a RecordSourceCfg. The value is first
 * turned into a typed value, then wrapped in a DesignerDtoRecordSourceCfg that resolves types
 * through the injected type service, and that wrapper is handed to RecordSourceCfg.
 */
package com.torneno.recordtypedesigner;

import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.DtoToRecordSourceFunction;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;

public final class DtoToRecordSourceCfgFunction implements DtoToRecordSourceFunction {

  private final TypeService typeService;

  public DtoToRecordSourceCfgFunction(TypeService typeService) {
    this.typeService = typeService;
  }

  @Override
  public RecordSourceCfg apply(Value value) {
    DesignerDtoRecordSourceCfg recordSourceCfg = new
        DesignerDtoRecordSourceCfg(ServerAPI.valueToTypedValue(value), typeService);
    return new RecordSourceCfg(recordSourceCfg);
  }

}
