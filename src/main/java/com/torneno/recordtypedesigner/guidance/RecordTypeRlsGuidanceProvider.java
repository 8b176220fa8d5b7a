/*
 * Applies the shared security field check to the record type's record-level security configs and
 * reports any invalid field reference under a single location key.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.recordlevelsecurity.ReadOnlyRecordLevelSecurity;
import com.torneno.services.spring.ServiceContextProvider;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordTypeRlsGuidanceProvider extends RecordTypeSecurityGuidanceProvider {

  /**
   * Public, unlike the other providers' keys; it is the only key this provider's location is built
   * from.
   */
  public static final String LOCATION_KEY = "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.rls";

  public RecordTypeRlsGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    super(recordTypeFieldValidator, serviceContextProvider, dependencyTypeExtractor, recordSecurityToCdtConverter);
  }

  @Override
  protected ImmutableList<ReadOnlyRecordLevelSecurity> getSecurityCfgs(AbstractRecordType recordType) {
    // The record type's record-level security list is handed to the base class as is.
    return recordType.getRecordLevelSecurityCfgReadOnly();
  }

  @Override
  protected List<String> getLocationKeys() {
    // Returns a new mutable one-element list on each call.
    return new ArrayList<>(Collections.singleton(LOCATION_KEY));
  }
}
