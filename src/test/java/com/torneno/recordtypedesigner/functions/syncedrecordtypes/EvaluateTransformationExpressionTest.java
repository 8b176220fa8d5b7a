/*
 * Tests evaluateTransformationExpression, which evaluates expression text with ri!batchNumber
 * bound. It returns a dictionary with success as 1 or 0, holding either the rows or an error
 * message.
 */
package com.torneno.recordtypedesigner.functions.syncedrecordtypes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.recordtypedesigner.HostContext;

import org.junit.jupiter.api.Test;

class EvaluateTransformationExpressionTest {

  @Test
  void transformationRowsAreReturnedUpToTheLimitWithTheBatchNumberBound() throws Exception {
    // Doubled quotes escape the inner string literals in the expression text. With a limit of 2
    // the third map is dropped, and ri!batchNumber resolves to 1.
    ImmutableDictionary result = (ImmutableDictionary) HostContext.eval("evaluateTransformationExpression("
        + "\"{a!map(batch: ri!batchNumber, name: \"\"A\"\"), a!map(batch: 2, name: \"\"B\"\"), a!map(batch: 3, name: \"\"C\"\")}\", 2)")
        .getValue();
    assertEquals(1, result.getAtKey("success"));
    ImmutableDictionary[] rows = (ImmutableDictionary[]) result.getAtKey("result");
    assertEquals(2, rows.length);
    assertEquals("{batch: 1, name: A}", rows[0].toString());
    assertEquals("{batch: 2, name: B}", rows[1].toString());

    ImmutableDictionary single = (ImmutableDictionary) HostContext.eval(
        "evaluateTransformationExpression(\"a!map(batch: ri!batchNumber, code: \"\"INV-9\"\")\")").getValue();
    assertEquals(1, single.getAtKey("success"));
    assertEquals("[{batch: 1, code: INV-9}]",
        Arrays.toString((ImmutableDictionary[]) single.getAtKey("result")));
  }

  @Test
  void failingTransformationGivesItsErrorMessage() throws Exception {
    ImmutableDictionary result = (ImmutableDictionary) HostContext.eval(
        "evaluateTransformationExpression(\"{a!map(batch: ri!pageNumber)}\")").getValue();
    assertEquals(0, result.getAtKey("success"));
    assertEquals("Could not find variable 'ri!pageNumber'", result.getAtKey("error"));
  }
}
