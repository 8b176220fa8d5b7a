/*
 * Feeds the shared security guidance logic of RecordTypeSecurityGuidanceProvider with view-level
 * security configs and view breadcrumb keys. getSecurityCfgs keeps only the detail views whose UI
 * security type is GUIDED and returns their security configs as an immutable list. getLocationKeys
 * returns the view breadcrumb followed by the inherited security-rule breadcrumb. The constructor
 * only forwards its four dependencies to the superclass.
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

public class RecordTypeViewSecurityGuidanceProvider extends RecordTypeSecurityGuidanceProvider {

  private static final String VIEW_BREADCRUMB_KEY= "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.viewGuided.levelOneBreadcrumb";

  public RecordTypeViewSecurityGuidanceProvider(
      RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    super(recordTypeFieldValidator, serviceContextProvider, dependencyTypeExtractor,
        recordSecurityToCdtConverter);
  }

  @Override
  protected ImmutableList<? extends ReadOnlyRecordTypeBaseSecurity> getSecurityCfgs(
      AbstractRecordType recordType) {
    // Views with any other UI security type add nothing, so a record type without GUIDED views
    // yields an empty list. The copy into ImmutableList makes the result read-only for callers.
    return recordType.getDetailViewCfgsReadOnly().stream()
        .filter(dvc -> RecordUiSecurityType.GUIDED.equals(dvc.getRecordUiSecurityType()))
        .map(HasRecordUiSecurity::getSecurityCfg)
        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
  }

  @Override
  protected List<String> getLocationKeys() {
    // A new list is built on each call, with the view key first and the rule key second, matching
    // the level-one-first order used for the user-filter breadcrumb.
    ArrayList<String> locationKey = new ArrayList<>();
    locationKey.add(VIEW_BREADCRUMB_KEY);
    locationKey.add(RUIS_SECURITY_RULE_BREADCRUMB_KEY);
    return locationKey;
  }
}
