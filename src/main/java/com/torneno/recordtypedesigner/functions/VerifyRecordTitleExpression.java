package com.torneno.recordtypedesigner.functions;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Parse;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.MinimalLiteralObjectReferenceFactory;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.LiteralObjectReference;
import com.torneno.core.expr.tree.RecordBasedLiteralObjectReference;
import com.torneno.expr.lor.records.LiteralRecordFieldReference;

/**
 * Function to validate recordTitle expressions stored as CDT property of a record type
 * Meets the following criteria :
 *      - expression root must be in context of a record type R
 *      - expression root is R or grandchild of R
 *
 * Implements valid syntax without hard-codes:
 *      a!verifyRecordTitleExpression(record.recordUuid, {}!type!01c70b0f-fe7c-4d83-9de2-ef0b35a8c8e0[1].textField)
 */
public class VerifyRecordTitleExpression extends Function {
    public static final Id FN_ID = new Id(Domain.SYS,"verifyRecordTitleExpression");
    private static final long serialVersionUID = 1;
    private static final String[] KEYWORDS = {"recordUuid", "titleExpr"};

    public VerifyRecordTitleExpression() {
        setKeywords(KEYWORDS);
    }

    @Override
    public Value eval(EvalPath evalpath, Value[] value, AppianScriptContext context) {
        // Exactly two arguments are required: the record type uuid, then the title expression to
        // check.
        check(value, KEYWORDS.length, KEYWORDS.length);
        // A null uuid becomes the text "null", which then can only match a record type uuid of
        // that same text.
        String recordUuid = String.valueOf(value[0].getValue());
        try {
            // The expression is only parsed, never evaluated, so no record data is read here.
            Parse parse  = ParseFactory.create(String.valueOf(value[1]));
            Tree tree = parse.getParseTree();
            if (tree.getBody().length >= 1 && tree.getBody()[1] instanceof RecordBasedLiteralObjectReference) {
                LiteralObjectReference base = (LiteralObjectReference) tree.getBody()[1];
                String type_uuid = ((RecordBasedLiteralObjectReference) base).getBaseRecordTypeUuid();
                // The reference must point at the given record type, and it must be a record field
                // reference unless a minimal literal object reference factory is in use.
                if (type_uuid.equals(recordUuid)
                        && (base instanceof LiteralRecordFieldReference || isInMinimalEvaluation(context))) {
                    return Value.TRUE;
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or inspecting the tree makes the expression invalid
            // instead of raising an error.
            return Value.FALSE;
        }
        // Every shape not accepted above counts as invalid.
        return Value.FALSE;
    }

    /**
     * Detects whether the expression is being evaluated with a minimal literal object reference factory.
     */
    private boolean isInMinimalEvaluation(AppianScriptContext context) {
        return context.getExpressionEnvironment().getLiteralObjectReferenceFactory() instanceof MinimalLiteralObjectReferenceFactory;
    }
}
