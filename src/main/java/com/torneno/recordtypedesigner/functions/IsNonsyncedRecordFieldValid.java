/*
 * Exposes an expression function that reports whether a dotted record field path resolves against
 * a list of property descriptors supplied as dictionaries. eval converts each dictionary that has
 * a type id and a non-empty name into a PropertyDescriptor and skips the rest. It then asks
 * RecordTypeFieldUtils.getNestedRecordField to walk the split path, returning false for a null
 * match and true otherwise.
 */
package com.torneno.recordtypedesigner.functions;

import com.torneno.core.data.Dictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.PropertyDescriptor;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.record.fields.RecordTypeFieldUtils;

import java.util.Arrays;
import java.util.Objects;

public class IsNonsyncedRecordFieldValid extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "rtd_isNonsyncedRecordFieldValid");
  /**
   * String.split takes a regular expression, so the dot is escaped; "a.b" splits into "a" and "b",
   * while an unescaped "." would match every character.
   */
  private static final String NESTED_FIELD_DELIMITER = "\\.";

  private static final String NAME_KEY = "name";
  private static final String TYPE_ID_KEY = "typeId";

  @Override
  public Value<?> eval(EvalPath evalPath, Value<?>[] args, AppianScriptContext context) {
    // Exactly two arguments are required: the descriptor dictionaries, then the field path.
    check(args, 2, 2);

    Dictionary[] providedValidPropertyDescriptors = Type.LIST_OF_DICTIONARY.castStorage(args[0], context);
    String recordField = Type.STRING.castStorage(args[1], context);
    PropertyDescriptor match = RecordTypeFieldUtils.getNestedRecordField(recordField.split(NESTED_FIELD_DELIMITER),
            getPropertyDescriptorsFromDictionaries(providedValidPropertyDescriptors));

    return match == null ? Value.FALSE : Value.TRUE;
  }

  private static PropertyDescriptor[] getPropertyDescriptorsFromDictionaries(Dictionary[] validPropertyDescriptors) {
    // A null list gives an empty descriptor array instead of failing.
    return validPropertyDescriptors == null ?
            new PropertyDescriptor[0] :
            Arrays.stream(validPropertyDescriptors)
            .map(IsNonsyncedRecordFieldValid::getPropertyDescriptorFromDictionary)
            .filter(Objects::nonNull)
            .toArray(PropertyDescriptor[]::new);
  }

  private static PropertyDescriptor getPropertyDescriptorFromDictionary(Dictionary dictionary) {
    Integer typeIdValue = (Integer) dictionary.getValue(TYPE_ID_KEY).getValue();
    String nameValue = (String) dictionary.getValue(NAME_KEY).getValue();
    // Only an entry with both a non-null type id and a non-empty name becomes a descriptor; any
    // other entry returns null and is then removed by the nonNull filter.
    if (typeIdValue != null && !Strings.isNullOrEmpty(nameValue)) {
      return new PropertyDescriptor(Type.getType(typeIdValue), nameValue);
    } else {
      // the dictionary lacks a type id or a name
      return null;
    }
  }
}
