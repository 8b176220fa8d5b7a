/*
 * Evaluates a transformation expression in a fresh script context and returns up to a requested
 * number of its result rows as a list of maps inside a success dictionary. The context binds
 * ri!batchNumber and uses the service context from the injected provider. Any exception during
 * evaluation or row conversion is returned as an error dictionary carrying its message.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.environments.core.ExpressionEvaluator;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.services.spring.ServiceContextProvider;

public class EvaluateTransformationExpression extends Function {
    public static final Id FN_ID = new Id(Domain.SYS,"evaluateTransformationExpression");
    private static final long serialVersionUID = 1;
    private static final String BATCH_NUMBER_RI = "batchNumber";
    private static final int QUERIED_ROWS_LIMIT = 1;

    private final transient ServiceContextProvider serviceContextProvider;

    public EvaluateTransformationExpression(ServiceContextProvider serviceContextProvider) {
        this.serviceContextProvider = serviceContextProvider;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        check(value, 1, 2);
        String ruleDefinitionExpression = (String) value[0].getValue();
        // The optional second argument caps how many rows are returned; when it is absent or null
        // the cap is QUERIED_ROWS_LIMIT, which is 1.
        int limit = (value.length >= 2 && !value[1].isNull()) ? ((int) value[1].getValue()) : QUERIED_ROWS_LIMIT;

        try {
            AppianBindings bindings = new AppianBindings();
            Id batchNumberRiId = new Id(Domain.RI, BATCH_NUMBER_RI);
            // ri!batchNumber is bound to QUERIED_ROWS_LIMIT, so the expression sees 1 whatever row
            // cap was read above.
            Value<?> batchNumberIntegerValue = Type.INTEGER.valueOf(QUERIED_ROWS_LIMIT);
            bindings.set(batchNumberRiId, batchNumberIntegerValue);

            AppianScriptContext scriptContext = AppianScriptContextBuilder
                    .init()
                    .bindings(bindings)
                    .serviceContext(serviceContextProvider.get())
                    .build();

            Value<?> recordTypeData = evaluateTransformationExpression(ruleDefinitionExpression, scriptContext);
            int queriedRecordsCount = recordTypeData.getLength();
            // A result of length zero gives a success dictionary holding an empty list of maps,
            // not an error.
            if (queriedRecordsCount < QUERIED_ROWS_LIMIT) {
                return ReturnDictionary.returnSuccess(Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]));
            }

            // Rows are taken from the start: a cap of 5 with 3 rows selects rows 1 to 3, and a cap
            // of 2 with 10 rows selects rows 1 and 2.
            int actualSize = Math.min(limit, queriedRecordsCount);
            ImmutableDictionary[] selectedRows = new ImmutableDictionary[actualSize];
            for (int i = 0; i < actualSize; i++) {
                // select takes 1-based indexes, hence i+1; each selected row is then cast to a
                // map.
                Value selectRow = recordTypeData.select(new Value[] { Type.INTEGER.valueOf(i+1) }, scriptContext);
                selectedRows[i] = Type.MAP.cast(selectRow, context).getValue();
            }
            return ReturnDictionary.returnSuccess(Type.LIST_OF_MAP.valueOf(selectedRows));
        } catch (Exception e) {
            return ReturnDictionary.returnError(e.getLocalizedMessage());
        }
    }

    /**
     * Delegates to ExpressionEvaluator.evalWithContext with the context built in eval, letting its
     * exceptions reach the catch there.
     */
    Value evaluateTransformationExpression(String transformationExpression, AppianScriptContext context) throws Exception {
        return ExpressionEvaluator.evalWithContext(transformationExpression, context);
    }
}
