// Stand-in for the platform: reads a source uuid of the given source type back into its parts.
package com.torneno.record.sources.urn;

import com.torneno.record.sources.RecordSourceType;

public class SourceTableUrnParser {
  public SourceTableUrn parse(RecordSourceType sourceType, String sourceUuid) {
    if (sourceType == null || sourceUuid == null) {
      throw new IllegalArgumentException("Cannot parse source uuid " + sourceUuid + " for source type " + sourceType);
    }
    String prefix = SourceTableUrn.PREFIX + sourceType.name() + ":";
    if (!sourceUuid.startsWith(prefix)) {
      throw new IllegalArgumentException("Not a " + sourceType + " source uuid: " + sourceUuid);
    }
    String[] segments = sourceUuid.substring(prefix.length()).split(":", -1);
    int maxSegments = sourceType == RecordSourceType.EXPRESSION ? 4 : 2;
    if (segments.length > maxSegments) {
      throw new IllegalArgumentException("Too many parts in " + sourceType + " source uuid: " + sourceUuid);
    }
    String[] parts = {"", "", "", ""};
    for (int i = 0; i < segments.length; i++) {
      parts[i] = SourceTableUrn.decode(segments[i]);
    }
    return SourceTableUrn.of(sourceType, parts[0], parts[1], parts[2], parts[3]);
  }
}
