/*
 * Records which constants the row-level security rules of a record type depend on by writing them
 * to a lookup table, run as a reaction under the key in REACTION_KEY. activate turns the rule DTOs
 * into typed RecordRowLevelSecurityRule objects and asks RlsExternalDependenciesImpl to find their
 * CONSTANT dependencies with the injected services. It then hands the resulting uuid-to-constant
 * map to the constant service for writing. Dependency lookup failures and failed writes both come
 * back as an error dictionary rather than as an exception.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.Constants;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RecordRowLevelSecurityRuleConstants;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.expr.server.ServerAPI;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.recordlevelsecurity.DependencyType;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.recordlevelsecurity.RlsExternalDependencies;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityGroupResolver;
import com.torneno.recordlevelsecurity.SecurityConstantDependencyRuntimeException;
import com.torneno.recordlevelsecurity.externaldependents.RlsExternalDependenciesImpl;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.type.cdt.RecordRowLevelSecurityRule;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Write references to all the external constant usages in the rules into the external_dependent lookup table.
 * Return success only when look up table update is successful
 */
public class WriteSecurityConstantsToAds implements ReactionFunction {

    /**
     * Limits the dependency search to constants; other dependency kinds are not collected.
     */
    private static final DependencyType[] DEPENDENCY_TYPES_TO_FIND = {DependencyType.CONSTANT};

    private static final String REACTION_KEY = "record.write.security.constants";

    private final TypeService typeService;
    private final RecordLevelSecurityConstantService recordLevelSecurityConstantService;
    private final DependencyTypeExtractor dependencyTypeExtractor;
    private final RecordLevelSecurityGroupResolver securityGroupResolver;

    public WriteSecurityConstantsToAds(TypeService typeService,
                                       RecordLevelSecurityConstantService recordLevelSecurityConstantService,
                                       DependencyTypeExtractor dependencyTypeExtractor,
                                       RecordLevelSecurityGroupResolver securityGroupResolver) {
        this.typeService = typeService;
        this.recordLevelSecurityConstantService = recordLevelSecurityConstantService;
        this.dependencyTypeExtractor = dependencyTypeExtractor;
        this.securityGroupResolver = securityGroupResolver;
    }

    @Override
    public String getKey() {
        return REACTION_KEY;
    }

    /**
     * @param parameters param[0] is List of RecordRowLevelSecurityRule, param[1] is record type uuid
     * @return a success dictionary holding true when the write succeeds, an error dictionary otherwise,
     *         or a null boolean when the record type uuid is empty
     */
    @Override
    public Value activate(Value[] parameters) {
        ParameterCountException.check(parameters, 2, 2);

        String recordTypeUuid = parameters[1].toString();

        // An empty uuid returns before any rule is converted, giving a null boolean instead of a
        // dictionary.
        if (Strings.isNullOrEmpty(recordTypeUuid)) {
            return Type.BOOLEAN.nullValue();
        }

        // Each element of the first argument is cast through the security rule CDT type named by
        // RecordRowLevelSecurityRuleConstants.QNAME, converted to a typed value and wrapped
        // together with the TypeService; the input order is kept.
        List<RecordRowLevelSecurityRule> securityRules = Arrays.stream((com.torneno.core.data.Record[]) parameters[0].getValue())
                .map(dtoRule -> new RecordRowLevelSecurityRule(
                        ServerAPI.valueToTypedValue(Type.getType(RecordRowLevelSecurityRuleConstants.QNAME).valueOf(dtoRule)),
                        typeService))
                .collect(Collectors.toList());

        RlsExternalDependencies rlsExternalDependencies;
        try {
            rlsExternalDependencies = RlsExternalDependenciesImpl.findExternalDependencies(
                    securityRules,
                    recordTypeUuid,
                    dependencyTypeExtractor,
                    recordLevelSecurityConstantService,
                    securityGroupResolver,
                    DEPENDENCY_TYPES_TO_FIND);
        } catch (SecurityConstantDependencyRuntimeException e) {
            // Only this exception type becomes an error result, with its localized message as the
            // error text.
            return ReturnDictionary.returnError(e.getLocalizedMessage());
        }

        // The returned boolean decides the outcome: true gives a success dictionary wrapping
        // boolean TRUE, false gives an error dictionary with no message.
        boolean writeSuccess = recordLevelSecurityConstantService
                .writeConstantsToAdsLookupTable(rlsExternalDependencies.getConstantUuidToConstantsMap());

        return writeSuccess
                ? ReturnDictionary.returnSuccess(Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE))
                : ReturnDictionary.returnError(null);
    }
}
