/*
 * Exposes an expression function that groups the dependencies referenced by row-level security
 * rules by dependency type and returns the UUIDs for each type. eval casts the record type UUID
 * and the optional type filter. getDependencyTypeMap then turns the raw rule records into
 * RecordRowLevelSecurityRule objects and passes them, with the UUID and the filter, to the
 * injected DependencyTypeExtractor. The extractor's map is reshaped into a dictionary keyed by
 * type name, with a list of strings for each key. A null or empty record type UUID returns a null
 * value before any rule is read.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.expr.server.ServerAPI;
import com.torneno.record.recordlevelsecurity.Dependency;
import com.torneno.record.recordlevelsecurity.DependencyType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Fn: getSecurityDependencyUuidsByType
 * Parameters:
 * - rlsConfig (List of Security Rules)
 * - recordTypeUuid (String)
 * - typeFilter (Optional - List of Dependency Type Names)
 * Returns: (Dictionary) - {dependencyTypeName1:List of UUIDs of dependencyType1, dependencyTypeName2:List of UUIDs of dependencyType2...}
 */
public class GetSecurityDependencyUuidsByTypeFunction extends Function {
  public final static Id FN_ID = new Id(Domain.SYS, "getSecurityDependencyUuidsByType");
  /**
   * Argument names in positional order, matching how eval reads args: index 0 is the rule list, 1
   * the record type UUID and 2 the optional filter.
   */
  private final static String[] KEYWORDS = new String[]{"rlsConfig", "recordTypeUuid", "typeFilter"};
  private final DependencyTypeExtractor dependencyTypeExtractor;
  private final TypeService typeService;

  public GetSecurityDependencyUuidsByTypeFunction(DependencyTypeExtractor dependencyTypeExtractor, TypeService typeService) {
    this.dependencyTypeExtractor = dependencyTypeExtractor;
    this.typeService = typeService;
    // Registering the keywords lets callers pass the arguments by name as well as by position.
    this.setKeywords(KEYWORDS);
  }

  @Override
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) {
    // Two or three arguments are accepted, because typeFilter may be left out.
    check(args, 2, 3);
    String recordTypeUuid = Type.STRING.castStorage(args[1], context);
    if(Strings.isNullOrEmpty(recordTypeUuid)) {
      return Type.NULL.nullValue();
    }
    // When no filter is passed, a null list of strings is cast instead, and the next line turns
    // that null into an empty array.
    Value typeFilterValue = args.length == 3 ? args[2] : Type.LIST_OF_STRING.nullValue();
    String[] typeFilter = Optional.ofNullable(Type.LIST_OF_STRING.castStorage(typeFilterValue, context)).orElse(new String[0]);
    // Each filter name is resolved through DependencyType.byName; how an empty filter array is
    // treated is decided by extractForTypes.
    DependencyType [] dependencyTypeFilter = Arrays.stream(typeFilter).map(DependencyType::byName).toArray(DependencyType[]::new);
    Map<DependencyType, Collection<Dependency>> dependencyTypeMap = getDependencyTypeMap(args[0], recordTypeUuid, dependencyTypeFilter);
    // Keys are the enum names of the map's DependencyType keys, so each name appears at most once
    // and toMap never meets a duplicate key. For example, an entry holding two Dependency objects
    // becomes that type's name mapped to a list of their two UUIDs, in the collection's iteration
    // order.
    Map<String, Value> typeToUuidsMap = dependencyTypeMap.entrySet().stream().collect(Collectors.toMap(e->e.getKey().name(), e->Type.LIST_OF_STRING.valueOf(e.getValue().stream().map(dep->dep.getUuid()).toArray(String[]::new))));
    return Type.MAP.valueOf(ImmutableDictionary.of(typeToUuidsMap));
  }

  private Map<DependencyType, Collection<Dependency>> getDependencyTypeMap(Value rlsRulesValue, String recordTypeUuid, DependencyType[] dependencyTypeFilter) {
    // args[0] is cast straight to a Record array, so it must hold a list of records. Null entries
    // are dropped, and each remaining record is typed as the row-level security rule CDT and
    // wrapped together with the type service.
    List<RecordRowLevelSecurityRule> rules = Arrays
            .stream((com.torneno.core.data.Record[]) rlsRulesValue.getValue())
            .filter(Objects::nonNull)
            .map(rule -> new RecordRowLevelSecurityRule(ServerAPI.valueToTypedValue(Type.getType(RecordRowLevelSecurityRuleConstants.QNAME).valueOf(rule)), typeService))
            .collect(Collectors.toList());
    return dependencyTypeExtractor.extractForTypes(rules, recordTypeUuid, dependencyTypeFilter);
  }
}
