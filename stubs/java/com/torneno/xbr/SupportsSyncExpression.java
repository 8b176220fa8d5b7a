// Stand-in for the platform: a source reference that names the expression rules used to sync a record type.
package com.torneno.xbr;

import java.util.Optional;

public interface SupportsSyncExpression {
  String getFullSyncExpressionUuid();

  Optional<String> getPartialSyncExpressionUuid();

  Optional<String> getIncrementalSyncExpressionUuid();
}
