// Stand-in for the platform: the events configuration of a record type (event record type, its fields, comment event type).
package com.torneno.record.recordevents;

public class RecordEventsCfg implements ReadOnlyRecordEventsCfg {
  private final String eventRecordTypeUuid;
  private final String eventAutomationIdentifierFieldUuid;
  private final String eventCommentFieldUuid;
  private final Integer commentEventTypeId;

  public RecordEventsCfg(String eventRecordTypeUuid, String eventAutomationIdentifierFieldUuid, String eventCommentFieldUuid,
      Integer commentEventTypeId) {
    this.eventRecordTypeUuid = eventRecordTypeUuid;
    this.eventAutomationIdentifierFieldUuid = eventAutomationIdentifierFieldUuid;
    this.eventCommentFieldUuid = eventCommentFieldUuid;
    this.commentEventTypeId = commentEventTypeId;
  }

  @Override
  public String getEventRecordTypeUuid() {
    return eventRecordTypeUuid;
  }

  @Override
  public String getEventAutomationIdentifierFieldUuid() {
    return eventAutomationIdentifierFieldUuid;
  }

  @Override
  public String getEventCommentFieldUuid() {
    return eventCommentFieldUuid;
  }

  @Override
  public Integer getCommentEventTypeId() {
    return commentEventTypeId;
  }
}
