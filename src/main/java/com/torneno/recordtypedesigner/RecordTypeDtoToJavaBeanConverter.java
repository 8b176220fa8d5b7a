/*
 * Turns a portable Value holding a record type into a RecordTypeDefinition. It builds the record
 * type through the factory, takes its definition, and passes that definition to the definition
 * service to transform its expressions to stored form before handing it back. getTypeIds names the
 * single type id this converter covers.
 */
package com.torneno.recordtypedesigner;

import com.torneno.core.expr.portable.Value;
import com.torneno.designguidance.evaluation.DtoToJavaBeanConverter;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.type.AppianTypeLong;

import java.util.Collection;
import java.util.Collections;

public class RecordTypeDtoToJavaBeanConverter implements DtoToJavaBeanConverter<RecordTypeDefinition> {

  private RecordTypeFactory recordTypeFactory;
  private RecordTypeDefinitionService recordTypeDefinitionService;

  public RecordTypeDtoToJavaBeanConverter(RecordTypeFactory recordTypeFactory, RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeFactory = recordTypeFactory;
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  @Override
  public RecordTypeDefinition getBeanFromDto(Value dto) {
    RecordTypeDefinition definition = this.recordTypeFactory.getRecordType(dto).getDefinition();
    // Any result of this call is unused; the method returns the same definition object it passed
    // to the service.
    this.recordTypeDefinitionService.transformExpressionsToStoredForm(definition);
    return definition;
  }

  public Collection<Long> getTypeIds() {
    // Returns an immutable one-element list holding only the record type id.
    return Collections.singletonList(AppianTypeLong.RECORD_TYPE_ID);
  }
}
