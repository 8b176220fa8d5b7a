// Stand-in for the platform: narrows a field's interchangeable types, dropping the document type where it is not allowed.
package com.torneno.record.sources;

import com.torneno.features.FeatureToggleClient;
import com.torneno.record.fields.RecordFieldTypeMapping;

import java.util.List;

public class InterchangeableTypesDocumentFilter {
  public InterchangeableTypesDocumentFilter(FeatureToggleClient featureToggleClient) {
  }

  // The stand-in's type system has no document type, so there is nothing to drop for record ids.
  public List<Long> filterDocumentType(RecordFieldTypeMapping recordFieldTypeMapping, boolean isRecordId) {
    return recordFieldTypeMapping.getInterchangeableTypeIds();
  }
}
