// Stand-in for the platform: a record type built from a definition and a field supplier.
package com.torneno.record.domain;

import com.torneno.common.query.ReadOnlyFilter;
import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.record.fields.RecordTypeFieldSupplier;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearch;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.ui.HasRecordUiSecurity;
import com.torneno.recordlevelsecurity.ReadOnlyRecordLevelSecurity;
import com.torneno.suiteapi.common.paging.ReadOnlySortInfo;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AbstractRecordType implements ReadOnlyRecordTypeSummary {
  private final RecordTypeDefinition definition;
  private final RecordTypeFieldSupplier fieldSupplier;

  protected AbstractRecordType(RecordTypeDefinition definition, RecordTypeFieldSupplier fieldSupplier) {
    this.definition = definition;
    this.fieldSupplier = fieldSupplier;
  }

  @Override
  public String getUuid() {
    return definition.getUuid();
  }

  @Override
  public RecordTypeDefinition getDefinition() {
    return definition;
  }

  public RecordTypeFieldSupplier getFieldSupplier() {
    return fieldSupplier;
  }

  public PropertyDescriptor[] getRecordFields() {
    PropertyDescriptor[] recordFields = fieldSupplier.getRecordFields();
    return recordFields == null ? new PropertyDescriptor[0] : recordFields;
  }

  public List<PropertyDescriptor> getRecordFieldsReadOnly() {
    return Collections.unmodifiableList(Arrays.asList(getRecordFields()));
  }

  public List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly() {
    return definition.getRecordRelationshipCfgsReadOnly();
  }

  public ImmutableList<ReadOnlyRecordLevelSecurity> getRecordLevelSecurityCfgReadOnly() {
    return definition.getRecordLevelSecurityCfgsReadOnly();
  }

  public List<HasRecordUiSecurity> getDetailViewCfgsReadOnly() {
    return definition.getDetailViewCfgsReadOnly();
  }

  public List<HasRecordUiSecurity> getRelatedActionCfgsReadOnly() {
    return definition.getRelatedActionCfgsReadOnly();
  }

  public List<ReadOnlyFilter> getDefaultFiltersReadOnly() {
    return definition.getDefaultFiltersReadOnly();
  }

  public ReadOnlySortInfo getDefaultSortInfoReadOnly() {
    return definition.getDefaultSortInfoReadOnly();
  }

  public List<ReadOnlyRecordTypeSearch> getRecordTypeSearchCfgReadOnly() {
    return definition.getRecordTypeSearchCfgReadOnly();
  }

  public List<ReadOnlyFieldCfg> getFieldCfgsReadOnly() {
    return definition.getFieldCfgsReadOnly();
  }
}
