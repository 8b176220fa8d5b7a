// Stand-in for the platform: record type resolver that caches what it resolves and prefers an unsaved definition.
package com.torneno.record.domain.resolve;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.HashMap;
import java.util.Map;

public class ContextCacheRecordTypeResolver extends RecordTypeResolver {
  private final Map<String, RecordType> cache = new HashMap<>();

  public ContextCacheRecordTypeResolver(RecordTypeDefinitionService recordTypeDefinitionService, RecordTypeFactory recordTypeFactory,
      RecordTypeDefinition unpersistedDefinition) {
    super(recordTypeDefinitionService, recordTypeFactory);
    if (unpersistedDefinition != null) {
      cache.put(unpersistedDefinition.getUuid(), recordTypeFactory.getRecordType(unpersistedDefinition));
    }
  }

  @Override
  public synchronized RecordType getResolvedRecordType(String recordTypeUuid) throws InsufficientPrivilegesException, ObjectNotFoundException {
    RecordType cached = cache.get(recordTypeUuid);
    if (cached == null) {
      cached = super.getResolvedRecordType(recordTypeUuid);
      cache.put(recordTypeUuid, cached);
    }
    return cached;
  }
}
