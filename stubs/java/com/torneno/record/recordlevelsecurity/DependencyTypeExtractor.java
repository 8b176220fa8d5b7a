// Stand-in for the platform: finds the objects that record-level security rules depend on.
package com.torneno.record.recordlevelsecurity;

import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DependencyTypeExtractor {
  public DependencyTypeExtractor() {
  }

  public Map<DependencyType, Collection<Dependency>> extractForTypes(List<RecordRowLevelSecurityRule> securityRules, String recordTypeUuid,
      DependencyType... dependencyTypes) {
    throw new UnsupportedOperationException("DependencyTypeExtractor.extractForTypes: not in the stand-in yet");
  }
}
