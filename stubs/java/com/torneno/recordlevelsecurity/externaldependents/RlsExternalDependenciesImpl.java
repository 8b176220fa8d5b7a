// Stand-in for the platform: collects the constants that record-level security rules depend on, with their values.
package com.torneno.recordlevelsecurity.externaldependents;

import com.torneno.record.recordlevelsecurity.Dependency;
import com.torneno.record.recordlevelsecurity.DependencyType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.recordlevelsecurity.RlsExternalDependencies;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityGroupResolver;
import com.torneno.recordlevelsecurity.SecurityConstantDependencyRuntimeException;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RlsExternalDependenciesImpl implements RlsExternalDependencies {
  private final Map<String, TypedValue> constantUuidToConstants;

  private RlsExternalDependenciesImpl(Map<String, TypedValue> constantUuidToConstants) {
    this.constantUuidToConstants = Collections.unmodifiableMap(constantUuidToConstants);
  }

  public static RlsExternalDependencies findExternalDependencies(List<RecordRowLevelSecurityRule> securityRules, String recordTypeUuid,
      DependencyTypeExtractor dependencyTypeExtractor, RecordLevelSecurityConstantService constantService,
      RecordLevelSecurityGroupResolver groupResolver, DependencyType[] dependencyTypes) {
    Map<DependencyType, Collection<Dependency>> dependencies = dependencyTypeExtractor.extractForTypes(securityRules, recordTypeUuid,
        dependencyTypes);
    Map<String, TypedValue> constants = new LinkedHashMap<>();
    for (Dependency constant : dependencies.getOrDefault(DependencyType.CONSTANT, Collections.emptyList())) {
      TypedValue value = constantService.getConstant(constant.getUuid());
      if (value == null) {
        throw new SecurityConstantDependencyRuntimeException("The security rules of record type [" + recordTypeUuid
            + "] use the constant [" + constant.getUuid() + "], which does not exist");
      }
      constants.put(constant.getUuid(), value);
    }
    return new RlsExternalDependenciesImpl(constants);
  }

  @Override
  public Map<String, TypedValue> getConstantUuidToConstantsMap() {
    return constantUuidToConstants;
  }
}
