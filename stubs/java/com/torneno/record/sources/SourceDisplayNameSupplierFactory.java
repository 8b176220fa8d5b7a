// Stand-in for the platform: picks the display-name supplier for a record source type.
package com.torneno.record.sources;

import com.torneno.record.sources.urn.SourceTableUrnParser;

public class SourceDisplayNameSupplierFactory {
  private final SourceTableUrnParser sourceTableUrnParser;

  public SourceDisplayNameSupplierFactory(SourceTableUrnParser sourceTableUrnParser) {
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  public SourceDisplayNameSupplier get(RecordSourceType sourceType) {
    return sourceUuid -> sourceTableUrnParser.parse(sourceType, sourceUuid).getTableName();
  }
}
