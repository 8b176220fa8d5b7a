// Stand-in for the platform: metadata attached to a record field, pointing at a design object.
package com.torneno.record.fieldmetadata;

public interface ReadOnlyRecordSourceFieldMetaData {
  String getUuid();

  String getMetaDataObjectUuid();
}
