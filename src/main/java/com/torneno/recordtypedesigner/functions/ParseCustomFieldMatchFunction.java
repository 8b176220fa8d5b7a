/*
 * Script function that parses one expression string and sums up its branches as a map for the
 * designer. It walks the keyword arguments of the parsed top-level call. The value argument
 * becomes an eager parse model, each whentrue argument gives its third child literal as a group
 * maximum, and each literal then or default argument gives a group name. The result map holds
 * valueParseModel, groupNames, groupMaxes and numGroups.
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

public class ParseCustomFieldMatchFunction extends Function {
    public static final Id FN_ID = new Id(Domain.SYS, "parseCustomFieldMatch");
    /**
     * This is the name of the single argument, and getKeywords returns it.
     */
    String[] KEYWORDS = {"expression"};

    @Override
    public String[] getKeywords() {
        return KEYWORDS;
    }
    /**
     * The stored form of the value argument is turned back into its display form before the parse
     * model is built, so the model is built from display syntax.
     */
    private EagerParseModel getValueParseModel(Tree body) {
        String storedExpression = body.toString(false,false);
        String displayExpression = Expression.fromStoredForm(storedExpression).getDisplayExpression();
        return ParseModelUtils.getParseModelFromExpression(displayExpression);
  }
    /**
     * Only a whentrue call with at least three children adds anything. Its third child is cast to
     * Literal, so a non-literal there throws ClassCastException.
     */
    private void addToGroupMaxesList(Tree body, List<Value> groupMaxesList) {
    Tree[] customFieldConditionTree = body.getBody();
    if (customFieldConditionTree != null && customFieldConditionTree.length > 2) {
        groupMaxesList.add(((Literal)customFieldConditionTree[2]).getValue());
        }
    }
    /**
     * Then or default arguments that are not literals are skipped and add no group name.
     */
    private void addToGroupNamesList(Tree body, List<String> groupNamesList){
    if (body instanceof Literal) {
        groupNamesList.add((((Literal)body).getValue()).toString());
        }
    }
    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        check(value, 1, 1);
        String expression = Type.STRING.castStorage(value[0], context);
        Parse parse = ParseFactory.create(expression);
        // The cast assumes the parse tree is a keyword call. keyWords is indexed in step with the
        // body array.
        TreeEvaluable parseTree = (TreeEvaluable) parse.getParseTree();
        String[] keyWords = parseTree.getKeywords();
        EagerParseModel valueParseModel = null;
        List<Value> groupMaxesList = new ArrayList<>();
        List<String> groupNamesList = new ArrayList<>();
        // For example, for value, whentrue, then, whentrue, then, default, groupMaxes gets two
        // entries and groupNames three.
        for (int x = 0; x < parseTree.getBody().length; x++) {
          Tree body = parseTree.getBody()[x];
          if (keyWords[x].equalsIgnoreCase("value")) {
            valueParseModel = getValueParseModel(body);
          } else if (keyWords[x].equalsIgnoreCase("whentrue")) {
            addToGroupMaxesList(body, groupMaxesList);
          } else if (keyWords[x].equalsIgnoreCase("then") ||
            keyWords[x].equalsIgnoreCase("default")) {
            addToGroupNamesList(body, groupNamesList);
          }
        }
        Value groupNameValues = Type.LIST_OF_STRING.valueOf(groupNamesList.toArray(new String[0]));
        Value groupMaxesValues = Type.LIST.valueOf(groupMaxesList.toArray(new Value[0]));
        Map<String, Value> map = new HashMap<>();
        // This is null when the value keyword does not appear.
        map.put("valueParseModel", valueParseModel == null ? null : valueParseModel.toValue());
        map.put("groupNames",groupNameValues);
        map.put("groupMaxes",groupMaxesValues);
        // numGroups counts group names, not maxima, so in that example it is 3.
        map.put("numGroups",Type.INTEGER.valueOf(groupNameValues.getLength()));
        ImmutableDictionary dict = ImmutableDictionary.of(map);
        return Type.MAP.valueOf(dict);
    }

}
