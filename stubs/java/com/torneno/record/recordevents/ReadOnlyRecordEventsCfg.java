// Stand-in for the platform: the events configuration of a record type.
package com.torneno.record.recordevents;

public interface ReadOnlyRecordEventsCfg {
  String getEventRecordTypeUuid();

  String getEventAutomationIdentifierFieldUuid();

  String getEventCommentFieldUuid();

  Integer getCommentEventTypeId();
}
