// Stand-in for the platform: follows relationship uuid paths from a record type to the related record types.
package com.torneno.record.relatedrecords.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordRelationshipInfo;
import com.torneno.record.domain.ResolvedRecordRelationshipMap;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.domain.SupportsReplicatedRecordType;
import com.torneno.record.domain.resolve.RecordTypeResolver;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecordRelationshipService {
  private final RecordTypeResolver recordTypeResolver;

  public RecordRelationshipService(RecordTypeResolver recordTypeResolver) {
    this.recordTypeResolver = recordTypeResolver;
  }

  // The base type for an empty path.
  public SupportsReadOnlyReplicatedRecordType getRelatedRecordType(List<String> relationshipPath,
      SupportsReadOnlyReplicatedRecordType baseRecordType, RecordTypeResolver resolver)
      throws InvalidTargetRecordTypeException, InvalidRelationshipException {
    List<RecordRelationshipInfo> infos = resolvePath(relationshipPath, baseRecordType.getRecordRelationshipCfgsReadOnly(), resolver, true);
    return infos.isEmpty() ? baseRecordType : infos.get(infos.size() - 1).getTargetRecordType();
  }

  // The last hop of a non-empty path.
  public RecordRelationshipInfo getRelatedRecordReferenceData(List<String> relationshipPath,
      SupportsReadOnlyReplicatedRecordType baseRecordType) throws InvalidTargetRecordTypeException, InvalidRelationshipException {
    if (relationshipPath.isEmpty()) {
      throw new InvalidRelationshipException("The relationship path is empty");
    }
    List<RecordRelationshipInfo> infos = resolvePath(relationshipPath, baseRecordType.getRecordRelationshipCfgsReadOnly(), recordTypeResolver, true);
    return infos.get(infos.size() - 1);
  }

  public List<RecordRelationshipInfo> getRelationshipInfoPath(List<String> relationshipPath,
      ReadOnlyRecordTypeDefinition baseRecordType) throws InvalidTargetRecordTypeException, InvalidRelationshipException {
    return resolvePath(relationshipPath, baseRecordType.getRecordRelationshipCfgsReadOnly(), recordTypeResolver, true);
  }

  // The hops of the path up to the first one that does not resolve.
  public ResolvedRecordRelationshipMap getResolvedRelationshipMapForPath(List<String> relationshipPath,
      SupportsReplicatedRecordType baseRecordType) {
    Map<String, RecordRelationshipInfo> infos = new LinkedHashMap<>();
    for (RecordRelationshipInfo info : resolvePath(relationshipPath, baseRecordType.getRecordRelationshipCfgsReadOnly(), recordTypeResolver, false)) {
      infos.put(info.getRecordRelationship().getUuid(), info);
    }
    return new ResolvedRecordRelationshipMap(infos);
  }

  private static List<RecordRelationshipInfo> resolvePath(List<String> relationshipPath,
      List<ReadOnlyRecordRelationship> relationships, RecordTypeResolver resolver, boolean strict) {
    List<RecordRelationshipInfo> infos = new ArrayList<>();
    List<ReadOnlyRecordRelationship> current = relationships;
    for (String relationshipUuid : relationshipPath) {
      ReadOnlyRecordRelationship relationship = current.stream()
          .filter(r -> r.getUuid().equals(relationshipUuid)).findFirst().orElse(null);
      if (relationship == null) {
        if (strict) {
          throw new InvalidRelationshipException("No relationship with uuid [" + relationshipUuid + "]");
        }
        break;
      }
      SupportsReplicatedRecordType target;
      try {
        target = resolver.getResolvedRecordType(relationship.getTargetRecordTypeUuid()).getDefinition();
      } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
        if (strict) {
          throw new InvalidTargetRecordTypeException(
              "Cannot read the target record type [" + relationship.getTargetRecordTypeUuid() + "]", e);
        }
        break;
      }
      infos.add(new RecordRelationshipInfo(relationship, target));
      current = target.getRecordRelationshipCfgsReadOnly();
    }
    return infos;
  }
}
