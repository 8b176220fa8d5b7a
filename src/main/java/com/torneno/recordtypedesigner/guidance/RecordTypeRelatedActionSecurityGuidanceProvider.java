/*
 * Supplies the related-action case of the shared security check. The base class validates record
 * field references in the security configs returned here and, if one is invalid, builds a location
 * from the keys returned here. Only related actions whose security type is guided take part.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.core.expr.portable.cdt.RecordUiSecurityType;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.ui.HasRecordUiSecurity;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Guidance provider for Guided related actions with record field references in their security configs.
 * Returns a location string if any guided related action has a security config with at least one invalid field reference.
 */
public class RecordTypeRelatedActionSecurityGuidanceProvider extends RecordTypeSecurityGuidanceProvider {

  /**
   * Level-one breadcrumb key, listed before the inherited security-rule key in the location.
   */
  private static final String RELATED_ACTION_BREADCRUMB_KEY =
      "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.relatedActionGuided.levelOneBreadcrumb";

  public RecordTypeRelatedActionSecurityGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    super(recordTypeFieldValidator, serviceContextProvider, dependencyTypeExtractor, recordSecurityToCdtConverter);
  }

  @Override
  protected ImmutableList<? extends ReadOnlyRecordTypeBaseSecurity> getSecurityCfgs(AbstractRecordType recordType) {
    // Actions of any other security type are filtered out before their security configs are taken;
    // the list is copied into an ImmutableList to match the abstract signature.
    return recordType.getRelatedActionCfgsReadOnly().stream()
                     .filter(relatedAction -> RecordUiSecurityType.GUIDED.equals(relatedAction.getRecordUiSecurityType()))
                     .map(HasRecordUiSecurity::getSecurityCfg)
                     .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  @Override
  protected List<String> getLocationKeys() {
    // A new mutable list on every call, holding the related-action key first and the inherited
    // security-rule key second, the order in which they reach the location helper.
    ArrayList<String> locationKey = new ArrayList<>();
    locationKey.add(RELATED_ACTION_BREADCRUMB_KEY);
    locationKey.add(RUIS_SECURITY_RULE_BREADCRUMB_KEY);
    return locationKey;
  }
}
