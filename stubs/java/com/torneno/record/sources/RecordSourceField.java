// Stand-in for the platform: the identity, name and type-name text shared by every record field.
package com.torneno.record.sources;

public interface RecordSourceField {
  String getUuid();

  String getFieldName();

  String getType();
}
