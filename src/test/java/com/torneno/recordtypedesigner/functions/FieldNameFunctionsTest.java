/*
 * Checks record field name validation, which gives one result per name in the order of the list.
 * It covers conflicts between names that differ only in case, names starting with a digit, names
 * that are too long, and the single-name form.
 */
package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.recordtypedesigner.HostContext;

import org.junit.jupiter.api.Test;

class FieldNameFunctionsTest {

  @Test
  void validateRecordFieldNamesReportsConflictsCharactersAndLength() throws Exception {
    // 101 characters; the expected result shows isValidLength false for this name.
    String longName = "a".repeat(101);
    // "id" and "Id" each conflict with the other, and each conflict is reported in the other
    // name's spelling. "9lives" fails the character check, and a name that passes every check
    // gives only {valid: true}.
    assertEquals("{valid: false, nameConflicts: Id, isValidLength: true, hasValidCharacters: true}; "
            + "{valid: false, nameConflicts: id, isValidLength: true, hasValidCharacters: true}; "
            + "{valid: false, nameConflicts: , isValidLength: true, hasValidCharacters: false}; {valid: true}; "
            + "{valid: false, nameConflicts: , isValidLength: false, hasValidCharacters: true}",
        HostContext.eval("validateRecordFieldNames({\"id\", \"Id\", \"9lives\", \"ok_name\", \"" + longName + "\"}, {0, 1, 2, 3, 4})")
            .toString());
  }

  @Test
  void validateRecordFieldNamesChecksOnlyTheSelectedNames() throws Exception {
    // With only index 1 selected, "Id" is valid and the unselected "id" still gets {valid: true}.
    // So only selected names are checked, and conflicts are sought among the selected names only.
    assertEquals("{valid: true}; {valid: true}", HostContext.eval("validateRecordFieldNames({\"id\", \"Id\"}, {1})").toString());
    // Null names and null indexes give an empty list rather than an error.
    assertEquals("", HostContext.eval("validateRecordFieldNames(null, null)").toString());
  }

  @Test
  void validateSingleFieldNameTakesKeywordsAndAcceptsNoName() throws Exception {
    // "Name" conflicts with the existing "name", and the conflict is reported in the existing
    // name's spelling.
    assertEquals("{valid: false, nameConflicts: name, isValidLength: true, hasValidCharacters: true}",
        HostContext.eval("validateSingleFieldName(fieldName: \"Name\", existingFieldNames: {\"id\", \"name\"})").toString());
    // A null name is accepted as valid.
    assertEquals("{valid: true}", HostContext.eval("validateSingleFieldName(null, {\"a\"})").toString());
  }
}
