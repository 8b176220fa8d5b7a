// Stand-in for the platform: gives out validators that compare synced record types with their sources.
package com.torneno.record.service;

import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.sources.schema.SyncedRecordTypeSourceValidator;
import com.torneno.record.sources.systemconnector.SourceSystemConnectorFactory;

public class SyncedRecordTypeValidationSupplier {
  private final SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory;

  public SyncedRecordTypeValidationSupplier(SourceSystemConnectorFactory<?, ?> sourceSystemConnectorFactory) {
    this.sourceSystemConnectorFactory = sourceSystemConnectorFactory;
  }

  public SyncedRecordTypeSourceValidator getSyncedRecordTypeSourceValidator(SupportsReadOnlyReplicatedRecordType recordType) {
    return new SyncedRecordTypeSourceValidator(sourceSystemConnectorFactory);
  }
}
