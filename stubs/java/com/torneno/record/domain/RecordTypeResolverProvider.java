// Stand-in for the platform: hands out record type resolvers that cache per evaluation.
package com.torneno.record.domain;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.record.domain.resolve.ContextCacheRecordTypeResolver;
import com.torneno.record.service.RecordTypeDefinitionService;

public class RecordTypeResolverProvider {
  private final RecordTypeDefinitionService recordTypeDefinitionService;
  private final RecordTypeFactory recordTypeFactory;

  public RecordTypeResolverProvider(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.recordTypeFactory = recordTypeFactory;
  }

  public ContextCacheRecordTypeResolver getContextCacheRecordTypeResolver(AppianScriptContext context) {
    return getContextCacheRecordTypeResolver(context, null);
  }

  public ContextCacheRecordTypeResolver getContextCacheRecordTypeResolver(AppianScriptContext context,
      RecordTypeDefinition unpersistedDefinition) {
    return new ContextCacheRecordTypeResolver(recordTypeDefinitionService, recordTypeFactory, unpersistedDefinition);
  }
}
