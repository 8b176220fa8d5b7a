// Stand-in for the platform: one searched field of a record type search configuration.
package com.torneno.record.recordtypesearch;

public interface ReadOnlyRecordTypeSearchField {
  String getQueryInfo();
}
