// Stand-in for the platform: gives the name of the system a record source reads from.
package com.torneno.record.sources.icons;

import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrnParser;

public class RecordSourceNameProvider {
  private final SourceTableUrnParser sourceTableUrnParser;

  public RecordSourceNameProvider(SourceTableUrnParser sourceTableUrnParser) {
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  // A data source name, a connected system uuid, or the full sync expression rule uuid.
  public String getSourceNameForRtd(RecordSourceType sourceType, String sourceUuid, SourceIcon sourceIcon) {
    return sourceTableUrnParser.parse(sourceType, sourceUuid).getSourceSystemKey();
  }
}
