/*
 * Script function that takes one designer record source configuration value and returns the
 * display name of its source as a string. It checks the argument's runtime type and rebuilds a
 * RecordSourceCfg from it through a DesignerDtoRecordSourceCfg. It then picks a display-name
 * supplier for the configuration's source type from the injected factory. Finally it asks that
 * supplier for the name that belongs to the configuration's source UUID.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.DesignerDtoRecordSourceCfgConstants;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.sources.SourceDisplayNameSupplier;
import com.torneno.record.sources.SourceDisplayNameSupplierFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.DesignerDtoRecordSourceCfg;

public class GetSourceDisplayName extends Function {
    private static final long serialVersionUID = 1L;
    public static final Id FN_ID = new Id(Domain.SYS, "getSourceDisplayName");
    /**
     * Both services are marked transient, so they are left out when this function is serialized.
     */
    private final transient TypeService typeService;
    private final transient SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory;

    public GetSourceDisplayName(TypeService typeService, SourceDisplayNameSupplierFactory sourceDisplayNameSupplierFactory) {
        this.typeService = typeService;
        this.sourceDisplayNameSupplierFactory = sourceDisplayNameSupplierFactory;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        // Exactly one argument is required, and check rejects any other count.
        check(value, 1, 1);
        Value param = value[0].getRuntimeValue();
        // The runtime type must match the designer record source configuration type exactly. Any
        // other type fails with a generic runtime error before conversion is attempted.
        if (!Type.getType(DesignerDtoRecordSourceCfgConstants.QNAME).equals(param.getType()))
        {
            throw new AppianRuntimeException(ErrorCode.GENERIC_RUNTIME_ERROR);
        }
        DesignerDtoRecordSourceCfg dto = new DesignerDtoRecordSourceCfg(ServerAPI.valueToTypedValue(param), typeService);
        RecordSourceCfg sourceCfg = new RecordSourceCfg(dto);
        // The supplier depends on the source type, so different kinds of sources can produce their
        // names in different ways.
        SourceDisplayNameSupplier friendlyNameSupplier = sourceDisplayNameSupplierFactory.get(sourceCfg.getSourceType());
        return Type.STRING.valueOf(friendlyNameSupplier.getDisplayName(sourceCfg.getSourceUuid()));
    }
}
