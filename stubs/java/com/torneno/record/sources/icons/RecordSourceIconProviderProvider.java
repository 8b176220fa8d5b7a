// Stand-in for the platform: picks the icon provider for a record source type.
package com.torneno.record.sources.icons;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.record.sources.RecordSourceType;

public class RecordSourceIconProviderProvider {
  public RecordSourceIconProvider getRecordSourceIconProvider(AppianScriptContext context, RecordSourceType sourceType,
      String sourceUuid) {
    String caption = switch (sourceType) {
      case RDBMS_TABLE -> "Database";
      case CONNECTED_SYSTEM -> "Connected System";
      case EXPRESSION -> "Expression";
    };
    SourceIcon icon = new SourceIcon("/img/records/sources/" + sourceType.name().toLowerCase().replace('_', '-') + ".svg", caption);
    return (uuid, large) -> icon;
  }
}
