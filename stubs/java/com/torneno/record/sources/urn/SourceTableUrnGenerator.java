// Stand-in for the platform: builds the source uuid of a table in a source system.
package com.torneno.record.sources.urn;

import com.torneno.record.sources.RecordSourceType;

public class SourceTableUrnGenerator {
  public SourceTableUrn generate(RecordSourceType sourceType, String sourceSystemKey, String tableName) {
    if (sourceType == null || sourceSystemKey == null || tableName == null) {
      throw new IllegalArgumentException("A source uuid needs a source type, a source system key and a table name");
    }
    return SourceTableUrn.of(sourceType, sourceSystemKey, tableName, "", "");
  }
}
