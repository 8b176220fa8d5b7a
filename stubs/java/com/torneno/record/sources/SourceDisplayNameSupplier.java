// Stand-in for the platform: gives the display name of a source object from its source uuid.
package com.torneno.record.sources;

public interface SourceDisplayNameSupplier {
  String getDisplayName(String sourceUuid);
}
