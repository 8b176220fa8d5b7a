// Stand-in for the platform: record type view that also exposes the replica flag and the record fields.
package com.torneno.record.domain;

import com.torneno.record.sources.RecordSourceField;

import java.util.List;

public interface SupportsReplicatedRecordType extends SupportsReadOnlyReplicatedRecordType {
  boolean getIsReplicaEnabled();

  <F extends RecordSourceField> List<F> getRecordFields();
}
