// Stand-in for the platform: gives the name of the system a record source reads from.
package com.torneno.record.sources.icons;

import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrnParser;

public class RecordSourceNameProvider {
  private final SourceTableUrnParser sourceTableUrnParser;

  public RecordSourceNameProvider(SourceTableUrnParser sourceTableUrnParser) {
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  public String getSourceNameForRtd(RecordSourceType sourceType, String sourceUuid, SourceIcon sourceIcon) {
    if (sourceType == RecordSourceType.EXPRESSION) {
      throw new UnsupportedOperationException("RecordSourceNameProvider.getSourceNameForRtd(EXPRESSION): not in the stand-in yet");
    }
    return sourceTableUrnParser.parse(sourceType, sourceUuid).getSourceSystemKey();
  }
}
