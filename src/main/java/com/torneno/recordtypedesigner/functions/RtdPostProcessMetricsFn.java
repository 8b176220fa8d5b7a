/*
 * A special function that takes two unevaluated arguments: a metric key and a body expression. The
 * key is evaluated first. The body then runs inside a synthetic metric named by that key, and the
 * result is returned together with the restructured metrics in one dictionary. The factory and the
 * copy constructors keep instances immutable, and defer0 captures the lexical context for later
 * evaluation.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.DictionaryBuilder;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.PublicSpecialFunction;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.core.monitoring.RecordsMetricPathNode;
import com.torneno.core.monitoring.ReevaluationMetrics;
import com.torneno.record.RecordsPostProcessMetricsHelper;
import com.torneno.sail.SyntheticMetric;

/**
 * Wraps the execution of an expression and tucks its metric under a custom key
 * instead of under the rule name.
 *
 * This function will also structure the metrics like a system rule folder.
 */
public class RtdPostProcessMetricsFn extends PublicSpecialFunction {
    public static final String FN_NAME = "rtdPostProcessMetrics_appian_internal";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    /**
     * Argument positions: the metric key comes first and the wrapped body second.
     */
    private static final int KEY_INDEX = 0;
    private static final int BODY_INDEX = 1;

    /**
     * newInstance() builds an instance with no arguments. The three-argument form keeps the parsed
     * source, id and args without a lexical context.
     */
    public static SpecialFactory getSpecialFactory() {
        return new SpecialFactory() {
            public SpecialFunction newInstance() {
                return new RtdPostProcessMetricsFn();
            }

            public SpecialFunction newInstance(TokenText source, Id id, Args args) {
                return new RtdPostProcessMetricsFn(null, null, source, id, args);
            }
        };
    }

    public RtdPostProcessMetricsFn() {
        this(null, null, new TokenText(FN_NAME), FN_ID, Args.newInstance(FN_NAME, new Tree[0]));
    }

    public RtdPostProcessMetricsFn(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args) {
        super(lexicalEvalPath, lexicalContext, source, id, args);
    }

    protected RtdPostProcessMetricsFn(SpecialFunction copy, Type castType) {
        super(copy, castType);
    }

    private RtdPostProcessMetricsFn(RtdPostProcessMetricsFn copy, Tree[] body) {
        super(copy, body);
    }

    /**
     * Each copy keeps this function's identity and swaps only the children. withCastType returns
     * this when the cast type is unchanged.
     */
    public RtdPostProcessMetricsFn withChildren(Tree[] body) {
        return new RtdPostProcessMetricsFn(this, body);
    }

    public Tree withCastType(Type castType) {
        return this.sameCastType(castType) ? this : new RtdPostProcessMetricsFn(this, castType);
    }

    protected Value eval(EvalPath evalPath, AppianScriptContext context, Value[] body) throws ParseTreeException {
        // The body must run inside the synthetic metric, so arguments cannot arrive already
        // evaluated. This path always throws.
        throw new ParseTreeException("Cannot evaluate rtdPostProcessMetrics_appian_internal with pre-evaluated parameters");
    }

    /**
     * Wraps the expression body to capture metrics. Uses
     * {@link RecordsPostProcessMetricsHelper#restructureMetricsAndSetDuration} to restructure the metrics.
     *
     * @param evalPath current evaluation path
     * @param context current expression context
     * @param body expressions to evaluate
     * @return map with keys for result and metrics
     * @throws ScriptException error while evaluating
     */
    protected Value eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException {
        ParameterCountException.check(body, 2, 2);
        ReevaluationMetrics reevaluationMetrics = context.getExpressionEnvironment().getReevaluationMetrics();
        // The key is evaluated before the synthetic metric starts.
        String key = body[KEY_INDEX].eval(evalPath.addPosition(KEY_INDEX), context).toString();

        // The current depth is saved and set to zero while the body runs. The finally block
        // restores it even if the body throws.
        int systemOrHideInternalsDepth = reevaluationMetrics.getSystemOrHideInternalsDepth();
        reevaluationMetrics.setSystemOrHideInternalsDepth(0);

        RecordsMetricPathNode keyNode = new RecordsMetricPathNode(key);
        Value evalResult;
        SyntheticMetric syntheticMetric;
        try{
            // startSynthetic sits inside the try, so stopSynthetic always runs for the same key
            // node.
            reevaluationMetrics.startSynthetic(keyNode, null, false);
            evalResult = body[BODY_INDEX].eval(evalPath.addPosition(BODY_INDEX), context);
        } finally {
            // The finally block stops the metric, logs it, restores the depth, suppresses the
            // wrapped function's metric and then restructures it. If the body threw, the exception
            // propagates after these steps and nothing is returned.
            SyntheticMetric metric = reevaluationMetrics.stopSynthetic(keyNode);
            RecordsPostProcessMetricsHelper.logMetricsMetadata(metric);
            reevaluationMetrics.setSystemOrHideInternalsDepth(systemOrHideInternalsDepth);
            RecordsPostProcessMetricsHelper.suppressWrappedFunctionMetric(metric);
            syntheticMetric = RecordsPostProcessMetricsHelper.restructureMetricsAndSetDuration(metric, context.getLocale());
        }

        // Result dictionary: "result" holds the body's value, and "metrics" holds the restructured
        // metric with its keys passed through overrideInternalGridRuleName.
        return DictionaryBuilder.builder()
                .add("result", evalResult)
                .add("metrics", syntheticMetric.toValueWithKeyTransformation(RecordsPostProcessMetricsHelper::overrideInternalGridRuleName))
                .buildValue();
    }

    /**
     * Returns a new instance that keeps the same source, id and args and holds the given lexical
     * path and context.
     */
    protected Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext) {
        return new RtdPostProcessMetricsFn(lexicalEvalPath, lexicalContext, source, id, args);
    }
}
