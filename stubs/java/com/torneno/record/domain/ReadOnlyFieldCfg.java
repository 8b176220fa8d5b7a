// Stand-in for the platform: a user filter configuration of a record type.
package com.torneno.record.domain;

public interface ReadOnlyFieldCfg {
  FacetType getFacetType();

  String getName();

  String getSourceRef();

  String getRelatedRecordFieldUuid();
}
