/*
 * Starts the host once and checks that both entry configurations registered their function
 * suppliers into the one shared context: two FunctionSupplier beans and one
 * SpecialFunctionSupplier bean. It also checks that a registered function, titleizeName, evaluates
 * through the expression engine.
 */
package com.torneno.recordtypedesigner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;

import org.junit.jupiter.api.Test;

class HostStartTest {

  @Test
  void bothConfigurationsStartInOneContextAndRegisterTheirFunctions() throws Exception {
    assertEquals(2, HostContext.get().getBeansOfType(FunctionSupplier.class).size());
    assertEquals(1, HostContext.get().getBeansOfType(SpecialFunctionSupplier.class).size());
    assertEquals("Order Line Item", HostContext.eval("titleizeName(\"order_line item\")").toString());
  }
}
