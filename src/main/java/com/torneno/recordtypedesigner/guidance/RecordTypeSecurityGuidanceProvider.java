/*
 * Shared check for record field references inside record type security configs. A subclass
 * supplies the configs to inspect and the breadcrumb keys. getInvalidRecordFieldLocations converts
 * the configs to security rules, pulls out their record-field dependencies, turns each dependency
 * uuid into a query-info string and validates it against the record type. The first invalid field
 * yields a localized location built from the subclass keys; otherwise null is returned.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.core.data.LiteralObjectReferencePropertyEncoder;
import com.torneno.core.expr.portable.reference.LiteralObjectReferenceType;
import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.record.recordlevelsecurity.Dependency;
import com.torneno.record.recordlevelsecurity.DependencyType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.recordlevelsecurity.ReadOnlyRecordTypeBaseSecurity;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public abstract class RecordTypeSecurityGuidanceProvider implements RecordTypeGuidanceProvider {

  /**
   * Level-two breadcrumb key shared by subclasses that place it after their own level-one key.
   */
  protected static final String RUIS_SECURITY_RULE_BREADCRUMB_KEY =
      "sysrule.designGuidance.recordType.unrecognizedFieldReference.location.securityRule.levelTwoBreadcrumb";

  private final RecordTypeFieldValidator recordTypeFieldValidator;
  private final ServiceContextProvider serviceContextProvider;
  private final DependencyTypeExtractor dependencyTypeExtractor;
  private final RecordSecurityToCdtConverter recordSecurityToCdtConverter;

  public RecordTypeSecurityGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    this.recordTypeFieldValidator = recordTypeFieldValidator;
    this.serviceContextProvider = serviceContextProvider;
    this.dependencyTypeExtractor = dependencyTypeExtractor;
    this.recordSecurityToCdtConverter = recordSecurityToCdtConverter;
  }

  /**
   * Configs whose field references are checked; called once per evaluation.
   */
  protected abstract ImmutableList<? extends ReadOnlyRecordTypeBaseSecurity> getSecurityCfgs(AbstractRecordType recordType);

  /**
   * Keys passed in list order to the location helper when an invalid field is found.
   */
  protected abstract List<String> getLocationKeys();

  @Override
  public String getInvalidRecordFieldLocations(AbstractRecordType recordType) {
    ImmutableList<? extends ReadOnlyRecordTypeBaseSecurity> securityCfgsReadOnly = getSecurityCfgs(recordType);
    List<RecordRowLevelSecurityRule> securityRules = recordSecurityToCdtConverter
        .convertSecurityConfigsToSecurityRules(securityCfgsReadOnly, recordType.getUuid());

    // Only record-field dependencies are requested; the map may still lack that key, which is
    // checked before reading it.
    Map<DependencyType, Collection<Dependency>> dependencyTypeCollectionMap = dependencyTypeExtractor
        .extractForTypes(securityRules, recordType.getUuid(), DependencyType.RECORD_FIELD);

    if (dependencyTypeCollectionMap.containsKey(DependencyType.RECORD_FIELD)) {
      // findFirst stops at the first invalid field, so later dependencies are neither decoded nor
      // validated.
      Optional<String> invalidQueryInfo = dependencyTypeCollectionMap.get(DependencyType.RECORD_FIELD)
          .stream()
          .map(Dependency::getUuid)
          .map(this::getQueryInfo)
          .filter(queryInfo -> !recordTypeFieldValidator.isFieldValid(recordType, queryInfo))
          .findFirst();

      if (invalidQueryInfo.isPresent()) {
        return RecordTypeGuidanceHelper
            .getInternationalizedGuidanceLocation(serviceContextProvider.get().getLocale(), getLocationKeys());
      }
    }

    // Null when there is no record-field dependency or every one is valid.
    return null;
  }

  /**
   * Decodes a stored reference into its relationship path and property uuid and renders them as
   * the string form that isFieldValid receives.
   */
  private String getQueryInfo(String uuid) {
    LiteralObjectReferenceType referenceType = LiteralObjectReferenceType.fromStoredForm(uuid);
    LiteralObjectReferencePropertyEncoder.DecodedObjectProperty decodedObjectProperty = referenceType.getDecodedObjectPropertyFromStoredForm(uuid);
    RecordPropertyQueryInfo queryInfo = new RecordPropertyQueryInfo(decodedObjectProperty.getRelationshipPath(),
        decodedObjectProperty.getObjectPropertyUuid());
    return queryInfo.toString();
  }
}
