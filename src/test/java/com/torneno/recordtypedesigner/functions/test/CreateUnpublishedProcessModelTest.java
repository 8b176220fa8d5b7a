/*
 * Checks the test_createUnpublishedProcessModel expression function through HostContext.eval: each
 * call, with keyword or positional arguments, returns a new UUID, and an empty process name fails
 * with a fixed message.
 */
package com.torneno.recordtypedesigner.functions.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.recordtypedesigner.HostContext;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CreateUnpublishedProcessModelTest {

  @Test
  void eachCallCreatesAModelAndGivesItsUuid() throws Exception {
    String first = HostContext.eval("test_createUnpublishedProcessModel(processName: \"Approve order\", processFolderId: 12)").toString();
    String second = HostContext.eval("test_createUnpublishedProcessModel(\"Approve order\", 12)").toString();
    // Parsing the result and printing it back gives the canonical lowercase form, so this fails
    // unless the function returned a canonical UUID string.
    assertEquals(first, UUID.fromString(first).toString());
    assertNotEquals(first, second);
  }

  @Test
  void aModelWithoutANameIsNotCreated() {
    RuntimeException e = assertThrows(RuntimeException.class,
        () -> HostContext.eval("test_createUnpublishedProcessModel(\"\", 12)"));
    assertEquals("Failed to create the unpublished process model", e.getMessage());
  }
}
