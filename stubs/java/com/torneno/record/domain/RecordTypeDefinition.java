// Stand-in for the platform: a record type definition (uuid, id, names, source, relationships, security, events).
package com.torneno.record.domain;

import com.torneno.common.query.ReadOnlyFilter;
import com.torneno.record.entities.RecordSourceCfg;
import com.torneno.record.recordevents.ReadOnlyRecordEventsCfg;
import com.torneno.record.recordtypesearch.ReadOnlyRecordTypeSearch;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.RecordRelationshipCfg;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.ReadOnlyRecordSourceField;
import com.torneno.record.sources.RecordSourceField;
import com.torneno.record.ui.HasRecordUiSecurity;
import com.torneno.recordlevelsecurity.ReadOnlyRecordLevelSecurity;
import com.torneno.suiteapi.common.paging.ReadOnlySortInfo;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecordTypeDefinition implements ReadOnlyRecordTypeDefinition, SupportsReplicatedRecordType {
  private Long id;
  private String uuid;
  private String name;
  private String urlStub;
  private boolean isReplicaEnabled;
  private long enabledFeatures;
  private Map<String, Set<String>> roleMap = new HashMap<>();
  private RecordSourceCfg sourceConfiguration;
  private List<RecordRelationshipCfg> recordRelationshipCfgs = new ArrayList<>();
  private ImmutableList<ReadOnlyRecordLevelSecurity> recordLevelSecurityCfgs = ImmutableList.of();
  private ReadOnlyRecordEventsCfg recordEventsCfg;
  private List<HasRecordUiSecurity> detailViewCfgs = new ArrayList<>();
  private List<HasRecordUiSecurity> relatedActionCfgs = new ArrayList<>();
  private List<ReadOnlyFilter> defaultFilters = new ArrayList<>();
  private ReadOnlySortInfo defaultSortInfo;
  private List<ReadOnlyRecordTypeSearch> recordTypeSearchCfgs = new ArrayList<>();
  private List<ReadOnlyFieldCfg> fieldCfgs = new ArrayList<>();
  private String listViewTemplateExpr;

  public RecordTypeDefinition() {
  }

  public RecordTypeDefinition(RecordTypeDefinition other) {
    this.id = other.id;
    this.uuid = other.uuid;
    this.name = other.name;
    this.urlStub = other.urlStub;
    this.isReplicaEnabled = other.isReplicaEnabled;
    this.enabledFeatures = other.enabledFeatures;
    this.roleMap = new HashMap<>(other.roleMap);
    this.sourceConfiguration = other.sourceConfiguration;
    this.recordRelationshipCfgs = new ArrayList<>(other.recordRelationshipCfgs);
    this.recordLevelSecurityCfgs = other.recordLevelSecurityCfgs;
    this.recordEventsCfg = other.recordEventsCfg;
    this.detailViewCfgs = new ArrayList<>(other.detailViewCfgs);
    this.relatedActionCfgs = new ArrayList<>(other.relatedActionCfgs);
    this.defaultFilters = new ArrayList<>(other.defaultFilters);
    this.defaultSortInfo = other.defaultSortInfo;
    this.recordTypeSearchCfgs = new ArrayList<>(other.recordTypeSearchCfgs);
    this.fieldCfgs = new ArrayList<>(other.fieldCfgs);
    this.listViewTemplateExpr = other.listViewTemplateExpr;
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  // Nothing reads the plural name, so it is not kept.
  public void setPluralName(String pluralName) {
  }

  String getUrlStub() {
    return urlStub;
  }

  void setUrlStub(String urlStub) {
    this.urlStub = urlStub;
  }

  // The store holds no system record types.
  public boolean getIsSystem() {
    return false;
  }

  @Override
  public boolean getIsReplicaEnabled() {
    return isReplicaEnabled;
  }

  void setIsReplicaEnabled(boolean isReplicaEnabled) {
    this.isReplicaEnabled = isReplicaEnabled;
  }

  public long getEnabledFeatures() {
    return enabledFeatures;
  }

  public Map<String, Set<String>> getRoleMap() {
    return roleMap;
  }

  @Override
  public RecordSourceCfg getSourceConfiguration() {
    return sourceConfiguration;
  }

  void setSourceConfiguration(RecordSourceCfg sourceConfiguration) {
    this.sourceConfiguration = sourceConfiguration;
  }

  @Override
  public ReadOnlyRecordSource getReadOnlyRecordSource() {
    return sourceConfiguration;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <F extends RecordSourceField> List<F> getRecordFields() {
    return (List<F>) (List<?>) new ArrayList<>(getRecordFieldsReadOnly());
  }

  @Override
  public List<ReadOnlyRecordSourceField> getRecordFieldsReadOnly() {
    if (sourceConfiguration == null) {
      return Collections.emptyList();
    }
    return Collections.unmodifiableList(sourceConfiguration.getSourceAndCustomFields());
  }

  @Override
  public ReadOnlyRecordSourceField getRecordIdSourceField() {
    return getRecordFieldsReadOnly().stream().filter(ReadOnlyRecordSourceField::getIsRecordId).findFirst().orElse(null);
  }

  public List<RecordRelationshipCfg> getRecordRelationshipCfgs() {
    return recordRelationshipCfgs;
  }

  @Override
  public List<ReadOnlyRecordRelationship> getRecordRelationshipCfgsReadOnly() {
    return Collections.unmodifiableList(recordRelationshipCfgs);
  }

  @Override
  public ImmutableList<ReadOnlyRecordLevelSecurity> getRecordLevelSecurityCfgsReadOnly() {
    return recordLevelSecurityCfgs;
  }

  public void setRecordLevelSecurityCfgs(List<? extends ReadOnlyRecordLevelSecurity> recordLevelSecurityCfgs) {
    this.recordLevelSecurityCfgs = ImmutableList.copyOf(recordLevelSecurityCfgs);
  }

  public ReadOnlyRecordEventsCfg getRecordEventsCfgReadOnly() {
    return recordEventsCfg;
  }

  List<HasRecordUiSecurity> getDetailViewCfgsReadOnly() {
    return Collections.unmodifiableList(detailViewCfgs);
  }

  List<HasRecordUiSecurity> getRelatedActionCfgsReadOnly() {
    return Collections.unmodifiableList(relatedActionCfgs);
  }

  List<ReadOnlyFilter> getDefaultFiltersReadOnly() {
    return Collections.unmodifiableList(defaultFilters);
  }

  ReadOnlySortInfo getDefaultSortInfoReadOnly() {
    return defaultSortInfo;
  }

  List<ReadOnlyRecordTypeSearch> getRecordTypeSearchCfgReadOnly() {
    return Collections.unmodifiableList(recordTypeSearchCfgs);
  }

  List<ReadOnlyFieldCfg> getFieldCfgsReadOnly() {
    return Collections.unmodifiableList(fieldCfgs);
  }

  public String getListViewTemplateExpr() {
    return listViewTemplateExpr;
  }

  public void setListViewTemplateExpr(String listViewTemplateExpr) {
    this.listViewTemplateExpr = listViewTemplateExpr;
  }

  public void setEnabledFeatures(long enabledFeatures) {
    this.enabledFeatures = enabledFeatures;
  }

  public void setRecordEventsCfg(ReadOnlyRecordEventsCfg recordEventsCfg) {
    this.recordEventsCfg = recordEventsCfg;
  }

  public void setDetailViewCfgs(List<HasRecordUiSecurity> detailViewCfgs) {
    this.detailViewCfgs = new ArrayList<>(detailViewCfgs);
  }

  public void setRelatedActionCfgs(List<HasRecordUiSecurity> relatedActionCfgs) {
    this.relatedActionCfgs = new ArrayList<>(relatedActionCfgs);
  }

  public void setDefaultFilters(List<ReadOnlyFilter> defaultFilters) {
    this.defaultFilters = new ArrayList<>(defaultFilters);
  }

  public void setDefaultSortInfo(ReadOnlySortInfo defaultSortInfo) {
    this.defaultSortInfo = defaultSortInfo;
  }

  public void setRecordTypeSearchCfgs(List<ReadOnlyRecordTypeSearch> recordTypeSearchCfgs) {
    this.recordTypeSearchCfgs = new ArrayList<>(recordTypeSearchCfgs);
  }

  public void setFieldCfgs(List<ReadOnlyFieldCfg> fieldCfgs) {
    this.fieldCfgs = new ArrayList<>(fieldCfgs);
  }
}
