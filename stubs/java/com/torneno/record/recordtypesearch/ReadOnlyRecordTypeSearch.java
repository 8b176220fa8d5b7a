// Stand-in for the platform: a search configuration of a record type.
package com.torneno.record.recordtypesearch;

import java.util.List;

public interface ReadOnlyRecordTypeSearch {
  List<ReadOnlyRecordTypeSearchField> getRecordTypeSearchFieldCfgsReadOnly();
}
