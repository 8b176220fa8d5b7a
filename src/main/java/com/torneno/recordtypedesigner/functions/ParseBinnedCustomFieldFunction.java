/*
 * Parses the one expression string passed in and turns its top-level keyword arguments into a map
 * that describes a binned field. The argument bodies are walked in order. A "value" body becomes a
 * parse model. Each "whentrue" condition may add an entry to the group maxes. Each "then" or
 * "default" literal adds a group name. The flag matchedNullExpression ties an "is null" condition
 * to the body right after it, so that body sets the null label instead of adding a group.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Expression;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.Parse;
import com.torneno.core.expr.ParseFactory;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Literal;
import com.torneno.core.expr.tree.TreeEvaluable;
import com.torneno.exprdesigner.EagerParseModel;
import com.torneno.exprdesigner.ParseModelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseBinnedCustomFieldFunction extends Function{
    public static final Id FN_ID = new Id(Domain.SYS, "parseBinnedCustomField");
    /**
     * The only named parameter, returned by getKeywords.
     */
    String[] KEYWORDS = {"expression"};

    /**
     * Compared case-insensitively with the operator of a condition that has exactly two children.
     */
    private static final String DEFAULT_VALUE_IS_NULL_OPERATOR = "is null";
    /**
     * Label for null values, kept unless an "is null" condition is followed by a literal "then".
     */
    private static final String DEFAULT_VALUE_ON_NULL = "Unknown";

    @Override
    public String[] getKeywords() {
        return KEYWORDS;
    }

    /**
     * Serialises the subtree to stored form, converts that to display text and parses the text
     * into an eager parse model. It is static, and ParseFindAndReplaceCustomFieldFunction calls it
     * for its own "value" argument.
     */
    public static EagerParseModel getValueParseModel(final Tree body){
        String storedExpression = body.toString(false,false);
        String displayExpression = Expression.fromStoredForm(storedExpression).getDisplayExpression();
        return ParseModelUtils.getParseModelFromExpression(displayExpression);
    }

    // returns TRUE if it contains null condition
    private boolean addToGroupMaxesList(final Tree body, final List<Value> groupMaxesList) {
            // Children are read by position: index 1 is the operator literal, and index 2, when
            // present, is the compared value literal.
            Tree[] customFieldConditionTree = body.getBody();
            if (customFieldConditionTree == null) return false; // bad tree

            // With three or more children the third value is recorded and false is returned,
            // whatever the operator is.
            if (customFieldConditionTree.length > 2) {
                groupMaxesList.add(((Literal) customFieldConditionTree[2]).getValue());
            } else if ( customFieldConditionTree.length == 2) {
                // a condition without a compared value is checked for the null operator
                Value operatorValue = ((Literal) customFieldConditionTree[1]).getValue();
                // For example, an operator of "IS NULL" returns true. Any other two-child
                // condition returns false and records nothing.
                return DEFAULT_VALUE_IS_NULL_OPERATOR.equalsIgnoreCase(operatorValue.toString());
            }
            return false;
    }

    /**
     * A body that is not a literal adds no name, so numGroups counts only literal names.
     */
    private void addToGroupNamesList(final Tree body, final List<String> groupNamesList) {
        if (body instanceof Literal) {
            groupNamesList.add(((Literal) body).getValue().toString());
        }
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 1, 1);
        String expression = Type.STRING.castStorage(value[0], context);

        Parse parse = ParseFactory.create(expression);
        TreeEvaluable parseTree = (TreeEvaluable) parse.getParseTree();
        // The keywords line up by index with getBody(), one keyword for each argument body.
        String[] keyWords = parseTree.getKeywords();

        EagerParseModel valueParseModel = null;
        List<Value> groupMaxesList = new ArrayList<>();
        List<String> groupNamesList = new ArrayList<>();
        // Only "whentrue" sets this flag. "value", "then" and "default" clear it, so it reaches
        // only the next "then" or "default".
        boolean matchedNullExpression = false;
        Value defaultNullValue = Type.STRING.valueOf(DEFAULT_VALUE_ON_NULL);
        for (int x = 0; x < parseTree.getBody().length; x++) {
            Tree body = parseTree.getBody()[x];
            if (keyWords[x].equalsIgnoreCase("value")) {
                valueParseModel = getValueParseModel(body);
                matchedNullExpression = false;
            } else if (keyWords[x].equalsIgnoreCase("whentrue")) {
                matchedNullExpression = addToGroupMaxesList(body, groupMaxesList);
            } else if (keyWords[x].equalsIgnoreCase("then") || keyWords[x].equalsIgnoreCase("default")) {
                // The body after a null test never becomes a group name. A "then" there replaces
                // the null label, and a "default" there is dropped.
                if (matchedNullExpression) {
                    if(keyWords[x].equalsIgnoreCase("then")) { // Only then can be used to set null value
                        defaultNullValue = getDefaultNullValue(body);
                    }
                } else {
                    addToGroupNamesList(body, groupNamesList);
                }
                matchedNullExpression = false;
            }
        }
        // Names and maxes are separate lists. For example, "< 10 then Low", "< 20 then Mid",
        // default "High" gives names [Low, Mid, High] and maxes [10, 20].
        Value groupNameValues = Type.LIST_OF_STRING.valueOf(groupNamesList.toArray(new String[0]));
        Value groupMaxesValues = Type.LIST.valueOf(groupMaxesList.toArray(new Value[0]));

        Map<String, Value> map = new HashMap<>();
        // Stays null when the expression has no "value" argument.
        map.put("valueParseModel", valueParseModel == null? null : valueParseModel.toValue());
        map.put("groupNames", groupNameValues);
        map.put("groupMaxes", groupMaxesValues);
        map.put("numGroups", Type.INTEGER.valueOf(groupNameValues.getLength()));
        map.put("defaultForNullValue", defaultNullValue);
        ImmutableDictionary dict = ImmutableDictionary.of(map);
        return Type.MAP.valueOf(dict);
    }

    /**
     * A "then" body that is not a literal falls back to "Unknown".
     */
    private Value getDefaultNullValue(final Tree body) {
        if (body instanceof Literal) {
            return ((Literal) body).getValue();
        } else {
            return Type.STRING.valueOf(DEFAULT_VALUE_ON_NULL);
        }
    }
}
