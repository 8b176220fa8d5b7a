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
    String uri = "/img/records/sources/" + sourceType.name().toLowerCase().replace('_', '-') + ".svg";
    SourceIcon icon = sourceType == RecordSourceType.EXPRESSION ? new ControlPanelSourceIcon(uri, caption) : new SourceIcon(uri, caption);
    return (uuid, large) -> icon;
  }
}
