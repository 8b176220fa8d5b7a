/*
 * Parses the one expression string passed in and turns its keyword arguments into a
 * find-and-replace description: the parse model of the "value" argument, a list of find/replace
 * configs, and replacement values for null and non-null input. Each "whentrue" starts a pending
 * config, or several, and the next literal "then" completes them with its replacement and adds
 * them to the result list. A feature toggle decides how a condition holding a list of
 * sub-conditions is handled: either one config with the find values joined by newlines, or one
 * config per sub-condition. A "default" literal becomes the null replacement for boolean fields
 * and the non-null replacement for every other type.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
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
import com.torneno.features.FeatureToggleClient;
import com.torneno.rdbms.ImmutableDictionaryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseFindAndReplaceCustomFieldFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "parseFindAndReplaceCustomField");
    private static final String[] KEYWORDS = {"expression"};
    /**
     * Keys of the returned map. FIND_KEY, REPLACE_KEY and EXACT_MATCH_KEY are the keys inside each
     * config entry.
     */
    static final String VALUE_PARSE_MODEL = "valueParseModel";
    static final String FIND_AND_REPLACE_CFG = "findAndReplaceCfg";
    static final String NULL_REPLACEMENT_VALUE_KEY = "nullReplacementValue";
    static final String NON_NULL_REPLACEMENT_VALUE_KEY = "nonNullReplacementValue";
    static final String FIND_KEY = "find";
    static final String REPLACE_KEY = "replace";
    static final String EXACT_MATCH_KEY = "exactMatch";
    private static final String EQUALS_OPERATOR = "=";
    private static final String IS_NULL_OPERATOR = "is null";
    private static final String NOT_NULL_OPERATOR = "not null";
    /**
     * Original key that marks a "whentrue" whose body holds a list of sub-conditions rather than a
     * single condition.
     */
    private static final String LOGICAL_EXPRESSION_KEY = "customFieldLogicalExpression";
    private final FeatureToggleClient featureToggleClient;

    public ParseFindAndReplaceCustomFieldFunction(FeatureToggleClient featureToggleClient){
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    public String[]  getKeywords() {
        return KEYWORDS;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 1,1);
        String expression = Type.STRING.castStorage(value[0], context);

        Parse parse = ParseFactory.create(expression);
        TreeEvaluable parseTree = (TreeEvaluable ) parse.getParseTree();
        String[] keywords = parseTree.getKeywords();
        EagerParseModel valueParseModel = null;
        List<ImmutableDictionary> findAndReplaceCfgs = new ArrayList<>();
        // Both start as a typed null string. A "then" after an "is null" condition, or a
        // "default", replaces them.
        Value nullReplacementValue = Type.STRING.nullValue(), nonNullReplacementValue = Type.STRING.nullValue();
        Map<String, Value> currentFindAndReplaceCfg = new HashMap<>();
        // Filled only on the toggle-off list path. When it is not empty, the next "then" completes
        // every entry in it.
        ArrayList<Map<String, Value>> currentFindAndReplaceCfgsList = new ArrayList<>();
        Tree[] customFieldMatchBody = parseTree.getBody();
        // Operator of the last single condition, so that a "then" can recognise an "is null" test.
        // It stays empty on the list paths.
        String currentOperator = "";
        // Stays STRING until a "value" argument is seen, so a "default" placed before "value"
        // counts as non-boolean.
        Type recordFieldType = Type.STRING;
        for (int x = 0; x < customFieldMatchBody.length; x++) {
            Tree body = customFieldMatchBody[x];
            if (keywords[x].equalsIgnoreCase("value")) {
                valueParseModel = ParseBinnedCustomFieldFunction.getValueParseModel(body);
                // The model's value text is evaluated again, and the result must be a RecordField.
                recordFieldType = getRecordFieldType(valueParseModel.getValue());
            } else if (keywords[x].equalsIgnoreCase("whentrue")) {
                // Reset for each condition so a then only fills configs, or the null replacement,
                // from the condition just before it.
                currentFindAndReplaceCfg = new HashMap<>();
                currentFindAndReplaceCfgsList = new ArrayList<>();
                currentOperator = "";
                if (body.getId().getOriginalKey().equals(LOGICAL_EXPRESSION_KEY)) {
                    // Toggle on builds one config whose find is the newline-joined list. Toggle
                    // off builds a separate config for each sub-condition.
                    if (featureToggleClient.isFeatureEnabled("ae.process-setup.find-and-replace-enhancements")) {
                        createListFindAndReplaceCfg(body, currentFindAndReplaceCfg);
                    } else {
                        createSeparateListFindAndReplaceCfgs(body, currentFindAndReplaceCfgsList);
                    }
                } else {
                    Tree[] customFieldConditionTree = body.getBody();
                    if (customFieldConditionTree != null) {
                        currentOperator = ((Literal) customFieldConditionTree[1]).getValue().toString();
                        // An "is null" condition creates no config. Its "then" sets
                        // nullReplacementValue instead.
                        if (!IS_NULL_OPERATOR.equals(currentOperator)) {
                            createFindAndReplaceCfg(body, currentFindAndReplaceCfg);
                        }
                    }
                }
            } else if (keywords[x].equalsIgnoreCase("then")) {
                // A "then" that is not a literal is ignored, and its pending config never reaches
                // the result.
                if (body instanceof Literal) {
                    if (IS_NULL_OPERATOR.equals(currentOperator)) {
                        nullReplacementValue = ((Literal) body).getValue();
                    } else if(!currentFindAndReplaceCfgsList.isEmpty()){
                        for(Map<String, Value> cfg : currentFindAndReplaceCfgsList){
                            cfg.put(REPLACE_KEY, ((Literal) body).getValue());
                            findAndReplaceCfgs.add(ImmutableDictionary.of(cfg));
                        }
                    }else {
                        // A "then" with no earlier "whentrue" adds a config that holds only the
                        // replacement.
                        currentFindAndReplaceCfg.put(REPLACE_KEY, ((Literal) body).getValue());
                        findAndReplaceCfgs.add(ImmutableDictionary.of(currentFindAndReplaceCfg));
                    }
                }
            } else if (keywords[x].equalsIgnoreCase("default")) {
                if (body instanceof Literal) {
                    Value defaultValue = ((Literal) body).getValue();
                    // For a boolean field the default is stored as the null replacement. For any
                    // other field type it is the non-null replacement.
                    if (recordFieldType.isType(Type.BOOLEAN)) {
                        nullReplacementValue = defaultValue;
                    } else {
                        nonNullReplacementValue = defaultValue;
                    }
                }
            }
        }

        // Configs keep the order of their "then" arguments.
        Value findAndReplaceCfgsValues = Type.LIST_OF_MAP.valueOf(findAndReplaceCfgs.toArray(new ImmutableDictionary[0]));
        ImmutableDictionaryBuilder builder = ImmutableDictionaryBuilder.builder();
        builder.put(VALUE_PARSE_MODEL, valueParseModel == null? Type.NULL.nullValue(): valueParseModel.toValue());
        builder.put(FIND_AND_REPLACE_CFG, findAndReplaceCfgsValues);
        builder.put(NULL_REPLACEMENT_VALUE_KEY, nullReplacementValue);
        builder.put(NON_NULL_REPLACEMENT_VALUE_KEY, nonNullReplacementValue);
        return Type.MAP.valueOf(builder.build());
    }

    private void createFindAndReplaceCfg(Tree body, Map<String, Value> findAndReplaceCfg) {
        Tree[] customFieldConditionTree = body.getBody();
        if (customFieldConditionTree == null) return; // bad tree
        Value operatorValue = ((Literal) customFieldConditionTree[1]).getValue();
        // Only "=" gives an exact match. Every other operator gives FALSE.
        Value isExactMatch = EQUALS_OPERATOR.equals(operatorValue.toString()) ? Value.TRUE : Value.FALSE;
        Value valueToFind;
        if (customFieldConditionTree[2] instanceof Literal) {
            valueToFind = ((Literal) customFieldConditionTree[2]).getValue();
        } else {
            // A third child that is not a literal is read through its id key. Boolean.parseBoolean
            // turns "true", in any case, into 1 and anything else into 0, and a boolean value is
            // built from that.
            int boolValueAsInt = Boolean.parseBoolean(customFieldConditionTree[2].getId().getKey()) ? 1 : 0;
            valueToFind = Type.BOOLEAN.valueOf(boolValueAsInt);
        }
        findAndReplaceCfg.put(EXACT_MATCH_KEY, isExactMatch);
        findAndReplaceCfg.put(FIND_KEY, valueToFind);
    }

    private void createListFindAndReplaceCfg(Tree body, Map<String, Value> findAndReplaceCfg) {
        // The sub-conditions are the children of the second child. The first child is not read.
        Tree[] customFieldListConditionTree = body.getBody()[1].getBody();
        ArrayList<String> findValues = new ArrayList<>();
        Value isExactMatch = null;
        for(Tree tree : customFieldListConditionTree){
            Tree[] customFieldConditionTree = tree.getBody();
            // A sub-condition with no children ends the method before anything is put, so the
            // config gets neither find nor exactMatch.
            if (customFieldConditionTree == null) return; // bad tree
            findValues.add(((Literal) customFieldConditionTree[2]).getValue().toString());
            if(isExactMatch == null) {
                // Only the first sub-condition sets exactMatch. For example, "a" with "=" followed
                // by "b" with another operator gives exactMatch TRUE and find "a\nb".
                isExactMatch = EQUALS_OPERATOR.equals(((Literal) customFieldConditionTree[1]).getValue().toString()) ? Value.TRUE : Value.FALSE;
            }
        }
        String join = String.join("\n", findValues);
        findAndReplaceCfg.put(EXACT_MATCH_KEY, isExactMatch);
        findAndReplaceCfg.put(FIND_KEY, Value.valueOf(join));
    }

    private void createSeparateListFindAndReplaceCfgs(Tree body, ArrayList<Map<String, Value>> findAndReplaceCfg ) {
        // Each sub-condition gets its own map. A child with no children still adds an empty map.
        Tree[] customFieldListConditionTree = body.getBody()[1].getBody();
        for(Tree tree : customFieldListConditionTree){
            Map<String, Value> newCfg = new HashMap<>();
            createFindAndReplaceCfg(tree, newCfg);
            findAndReplaceCfg.add(newCfg);
        }
    }

    /**
     * The cast fails if the evaluated parse model text does not yield a RecordField.
     */
    Type getRecordFieldType(String parseModel) throws ScriptException {
        final RecordField recordField = (RecordField) ParseFactory.create(parseModel).eval().getValue();
        return recordField.getType();
    }

}
