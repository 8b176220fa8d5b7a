/*
 * Validates proposed record field names, returning for each an ImmutableDictionary of results.
 * Both public entry points group names case-insensitively into a map from each lowercase name to
 * the spellings that share it. They then pass each name and that map to one private check covering
 * start character, allowed characters, length and conflicts. A valid name yields only valid=true;
 * an invalid one also carries nameConflicts, isValidLength and hasValidCharacters.
 */
package com.torneno.recordtypedesigner;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.rdbms.cdtgeneration.FieldNameValidator;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RecordFieldNameValidator {

  private static final String VALID = "valid";
  private static final String NAME_CONFLICTS = "nameConflicts";
  private static final String IS_VALID_LENGTH = "isValidLength";
  private static final String HAS_VALID_CHARACTERS = "hasValidCharacters";
  private static final String VALID_NAME_START_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  private static final String VALID_NAME_CHARACTERS = VALID_NAME_START_CHARACTERS + "0123456789_";
  /**
   * Shared by every valid result and every skipped field.
   */
  private static final Map<String, Value> VALID_MAP = ImmutableMap.of(VALID, Value.TRUE);
  /**
   * Result for blank names: length counts as fine, characters as invalid, and the conflict list is
   * empty.
   */
  private static final Map<String, Value> WHITESPACE_INVALID_MAP = ImmutableMap.of(VALID, Value.FALSE, NAME_CONFLICTS,
      Type.STRING.valueOf(""), IS_VALID_LENGTH, Value.TRUE, HAS_VALID_CHARACTERS, Value.FALSE);

  public Map<String, Value> getValidMap() {
    return VALID_MAP;
  }

  /**
   * Appends the name to a copy of the existing names and groups only its own spelling. Example:
   * existing {Name, id} plus name gives name -> [Name, name]; removing name leaves the conflict
   * Name, so it is invalid.
   */
  public ImmutableDictionary validateSingleFieldName(String fieldName, String[] existingFieldNames) {
    int fieldIndex = existingFieldNames.length;
    String[] fieldNames = Arrays.copyOf(existingFieldNames, fieldIndex + 1);
    fieldNames[fieldIndex] = fieldName;
    Map<String, List<String>> fieldNameConflicts = createSingleFieldNameConflictMap(fieldName, fieldNames);
    return validateRecordFieldName(fieldName, fieldNameConflicts);
  }

  /**
   * Gives one result per position. Only selected, non-empty names are checked, and conflicts count
   * only among selected names, so every selected name must be non-null.
   */
  public ImmutableDictionary[] validateRecordFieldNames(String[] fieldNames, List<Integer> selectedFieldIndices) {
    Map<String, List<String>> fieldNameConflicts = createFieldNameConflictMap(getSelectedFieldNames(fieldNames, selectedFieldIndices));
    ImmutableDictionary[] validations = new ImmutableDictionary[fieldNames.length];
    for (int i = 0; i < fieldNames.length; i++) {
      String fieldName = fieldNames[i];
      if (StringUtils.isNotEmpty(fieldName) && selectedFieldIndices.contains(i)) {
        validations[i] = validateRecordFieldName(fieldName, fieldNameConflicts);
      } else { // Empty or unselected fields are treated as valid
        validations[i] = ImmutableDictionary.of(VALID_MAP);
      }
    }
    return validations;
  }

  /**
   * Keeps the order of the indices; a repeated index yields the same name twice, which then
   * conflicts with itself.
   */
  public static String[] getSelectedFieldNames(String[] fieldNames, List<Integer> selectedFieldIndices) {
    String[] selectedFieldNames = new String[selectedFieldIndices.size()];
    for (int i = 0; i < selectedFieldIndices.size(); i++) {
      selectedFieldNames[i] = fieldNames[selectedFieldIndices.get(i)];
    }
    return selectedFieldNames;
  }

  private ImmutableDictionary validateRecordFieldName(String fieldName, Map<String, List<String>> fieldNameConflicts) {
    // We don't want whitespace-only fields to pass validation, so we handle them separately
    if (fieldName.replaceAll("\\s+", "").equals("")) {
      return ImmutableDictionary.of(WHITESPACE_INVALID_MAP);
    } else {
      String nameConflicts = getFieldNameConflictStr(fieldNameConflicts, fieldName);
      boolean isValidLength = FieldNameValidator.isValidLength(fieldName);
      // Names must start with an ASCII letter, and later characters may also be digits or
      // underscore, so a_1 passes while 1a and a-b fail.
      boolean hasValidStartCharacter = VALID_NAME_START_CHARACTERS.indexOf(fieldName.charAt(0)) != -1;
      boolean hasValidCharacters = hasValidStartCharacter && containsOnlyValidCharacters(fieldName);
      boolean valid = hasValidStartCharacter && containsOnlyValidCharacters(fieldName) && isValidLength && StringUtils.isEmpty(nameConflicts);
      Map<String, Value> validationMap = valid ? VALID_MAP : ImmutableMap.of(VALID, Value.FALSE, NAME_CONFLICTS, Type.STRING.valueOf(nameConflicts),
          IS_VALID_LENGTH, isValidLength ? Value.TRUE : Value.FALSE, HAS_VALID_CHARACTERS, hasValidCharacters ? Value.TRUE : Value.FALSE);
      return ImmutableDictionary.of(validationMap);
    }
  }

  private static Map<String, List<String>> createSingleFieldNameConflictMap(String selectedFieldName, String[] selectedFieldNames) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    map.put(selectedFieldName.toLowerCase(), new ArrayList<>());
    for (String fieldName: selectedFieldNames) {
      if (fieldName.equalsIgnoreCase(selectedFieldName)) {
        map.get(selectedFieldName.toLowerCase()).add(fieldName);
      }
    }
    return map;
  }

  /**
   * Keeps exact duplicates in each group, so two identical names each report the other as a
   * conflict.
   */
  private static Map<String, List<String>> createFieldNameConflictMap(String[] selectedFieldNames) {
    Map<String, List<String>> map = new LinkedHashMap<>();
    for (String fieldName: selectedFieldNames) {
      String lowercaseFieldName = fieldName.toLowerCase();
      map.computeIfAbsent(lowercaseFieldName, k -> new ArrayList<>()).add(fieldName);
    }
    return map;
  }

  private static String getFieldNameConflictStr(Map<String, List<String>> fieldNameConflicts, String fieldName) {
    // Copies the group so the shared map stays intact; remove drops only the first exact match, so
    // the group [Name, NAME, name] checked for NAME gives Name,name.
    List<String> allConflicts = new ArrayList<>(fieldNameConflicts.get(fieldName.toLowerCase()));
    allConflicts.remove(fieldName);
    return String.join(",", allConflicts);
  }

  private static boolean containsOnlyValidCharacters(String name) {
    for (int i = 0; i < name.length(); i++) {
      if (VALID_NAME_CHARACTERS.indexOf(name.charAt(i)) == -1) {
        return false;
      }
    }
    return true;
  }
  
}
