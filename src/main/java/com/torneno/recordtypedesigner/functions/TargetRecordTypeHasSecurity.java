/*
 * Answers whether the record type reached by following a relationship path from a given record
 * type has any active record-level security. eval turns the first argument into a RecordType
 * through the designer DTO and casts the second to a path string. It then delegates to
 * targetRecordTypeHasSecurity, which resolves the target through the relationship service and a
 * resolver cached on the evaluation context. The services are injected and marked transient, so
 * they are not serialized with the function.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.domain.ReadOnlyRecordTypeSummary;
import com.torneno.record.domain.RecordType;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.domain.RecordTypeResolverProvider;
import com.torneno.record.domain.SupportsReadOnlyReplicatedRecordType;
import com.torneno.record.relatedrecords.exception.InvalidRelationshipException;
import com.torneno.record.relatedrecords.exception.InvalidTargetRecordTypeException;
import com.torneno.record.relatedrecords.service.RecordRelationshipService;
import com.torneno.record.relatedrecords.service.RecordRelationshipServiceFactory;
import com.torneno.recordlevelsecurity.ReadOnlyRecordLevelSecurity;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.cdt.DesignerDtoRecordType;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;

import org.apache.log4j.Logger;

public final class TargetRecordTypeHasSecurity extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "targetRecordTypeHasSecurity");
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = Logger.getLogger(TargetRecordTypeHasSecurity.class);
  private static final String[] KEYWORDS = {"recordType", "relationshipUuid"};
  private final transient RecordRelationshipService recordRelationshipService;
  private final transient TypeService typeService;
  private final transient RecordTypeFactory recordTypeFactory;
  private final transient RecordTypeResolverProvider recordTypeResolverProvider;

  public TargetRecordTypeHasSecurity(RecordRelationshipServiceFactory recordRelationshipServiceFactory,
      TypeService typeService,
      RecordTypeFactory recordTypeFactory,
      RecordTypeResolverProvider recordTypeResolverProvider) {
    // The relationship service is obtained once, at construction, and shared by every evaluation.
    this.recordRelationshipService = recordRelationshipServiceFactory.get();
    this.typeService = typeService;
    this.recordTypeFactory = recordTypeFactory;
    this.recordTypeResolverProvider = recordTypeResolverProvider;
    setKeywords(KEYWORDS);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    // Exactly two arguments are required.
    check(value, 2, 2);

    // The first argument becomes a TypedValue, is wrapped as a designer record-type DTO and is
    // then built into a RecordType.
    TypedValue tvRecordTypeDto = ServerAPI.valueToTypedValue(value[0]);
    DesignerDtoRecordType dto = new DesignerDtoRecordType(tvRecordTypeDto, typeService);
    RecordType baseRecordType = recordTypeFactory.getRecordType(dto);

    String relationshipPath = Type.STRING.castStorage(value[1], context.getSession());

    return targetRecordTypeHasSecurity(relationshipPath, context, baseRecordType) ? Value.TRUE : Value.FALSE;
  }

  @VisibleForTesting
  boolean targetRecordTypeHasSecurity(
      String relationshipPath,
      AppianScriptContext context,
      ReadOnlyRecordTypeSummary baseRecordType
  ) {
    SupportsReadOnlyReplicatedRecordType targetRecordType;
    try {
      // The path is split on "/" into one segment per relationship step, for example "a/b" gives
      // ["a", "b"]. Java's split drops trailing empty strings, so "a/" also gives ["a"].
      targetRecordType = recordRelationshipService.getRelatedRecordType(
          Arrays.asList(relationshipPath.split("/")),
          baseRecordType.getDefinition(),
          recordTypeResolverProvider.getContextCacheRecordTypeResolver(context));
    } catch (InvalidTargetRecordTypeException | InvalidRelationshipException e) {
      LOG.debug(String.format("Unable to resolve relationshipPath [%s] from baseRecordType [%s]", relationshipPath,
          baseRecordType.getUuid()), e);
      return false;
    }
    // Returns true if at least one security configuration is active. An empty configuration list
    // gives false.
    return targetRecordType.getRecordLevelSecurityCfgsReadOnly().stream().anyMatch(ReadOnlyRecordLevelSecurity::getIsActive);
  }
}
