// Stand-in for the platform: gives the icon of a record source from its source uuid.
package com.torneno.record.sources.icons;

public interface RecordSourceIconProvider {
  SourceIcon get(String sourceUuid, boolean large);
}
