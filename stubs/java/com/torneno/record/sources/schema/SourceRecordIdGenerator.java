// Stand-in for the platform: a source-side generator of record ids (such as a database sequence).
package com.torneno.record.sources.schema;

public class SourceRecordIdGenerator {
  private final String uuid;

  public SourceRecordIdGenerator(String uuid) {
    this.uuid = uuid;
  }

  public String getUuid() {
    return uuid;
  }
}
