// Stand-in for the platform: a read-only view of a record field mapped to a source column or computed as a custom field.
package com.torneno.record.sources;

import com.torneno.core.expr.portable.cdt.RecordFieldCalculationType;
import com.torneno.core.expr.portable.cdt.RecordFieldSubtype;
import com.torneno.record.fieldmetadata.ReadOnlyRecordSourceFieldMetaData;

import java.util.List;

public interface ReadOnlyRecordSourceField extends RecordSourceField {
  String getSourceFieldName();

  String getDisplayName();

  String getDescription();

  RecordFieldSubtype getSubType();

  boolean getIsRecordId();

  boolean getIsUnique();

  boolean getIsCustomField();

  boolean getIsIndexable();

  RecordFieldCalculationType getFieldCalculationType();

  List<ReadOnlyRecordSourceFieldMetaData> getMetaData();
}
