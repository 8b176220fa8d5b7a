/*
 * Tests three special functions evaluated in the host context. It checks that runAsUser nests and
 * restores the logged-in user, and that runAsUser is not available outside design client mode. It
 * also checks that the post-process metrics function returns a result wrapped with per-call timing
 * counts under a key.
 */
package com.torneno.recordtypedesigner.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.common.clientstate.ClientMode;
import com.torneno.common.clientstate.ClientStateFactory;
import com.torneno.core.data.Dictionary;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.recordtypedesigner.HostContext;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpecialFunctionsTest {

  @Test
  void runAsUserEvaluatesAsTheUserOrAdminAndRestoresTheCaller() throws Exception {
    // The outer call runs as outer.user, and a nested call inside it switches to inner.user. The
    // next loggedInUser() sees outer.user again. runAsAdmin true with a null username gives
    // Administrator.
    String[] users = (String[]) HostContext.eval("runAsUser(runAsAdmin: false, username: \"outer.user\", expression: {"
        + "runAsUser(false, \"inner.user\", loggedInUser()), loggedInUser(),"
        + "runAsUser(expression: loggedInUser(), runAsAdmin: true, username: null)})").getValue();
    assertEquals(List.of("inner.user", "outer.user", "Administrator"), List.of(users));
    // After the outer call returns, no user is logged in, so the caller's state has been restored.
    assertTrue(HostContext.eval("loggedInUser()").isNull());
  }

  @Test
  void runAsUserOutsideDesignModeIsNotAvailable() {
    // Runtime client mode makes runAsUser unavailable at parse time. The finally block sets design
    // mode back because this client mode is static state that later tests depend on.
    ClientStateFactory.setClientMode(ClientMode.RUNTIME);
    try {
      ParseTreeException e = assertThrows(ParseTreeException.class,
          () -> HostContext.eval("runAsUser(false, \"someone\", loggedInUser())"));
      assertEquals("Invalid function sys!runAsUser (not available)", e.getMessage());
    } finally {
      ClientStateFactory.setClientMode(ClientMode.DESIGN);
    }
  }

  @Test
  void postProcessMetricsReturnsTheResultWithTheCallsTimedUnderTheKey() throws Exception {
    // The metrics function takes a key and an expression. Its dictionary holds the evaluated body
    // under result and the timings under metrics.
    Dictionary result = (Dictionary) HostContext.eval(RtdPostProcessMetricsFn.FN_NAME
        + "(\"caseGrid\", a!map(first: titleizeName(\"first_name\"), last: titleizeName(\"last_name\")))").getValue();
    ImmutableDictionary body = (ImmutableDictionary) result.getValue("result").getValue();
    assertEquals(HostContext.eval("titleizeName(\"first_name\")"), body.get("first"));
    ImmutableDictionary key = (ImmutableDictionary) ((ImmutableDictionary) result.getValue("metrics").getValue()).getAtKey("caseGrid");
    ImmutableDictionary calls = (ImmutableDictionary) key.getAtKey("children");
    assertEquals(List.of("titleizeName"), List.of(calls.getKeys()));
    // The two calls to titleizeName appear as a single child keyed by the function name, with a
    // count of 2.
    assertEquals(2, ((ImmutableDictionary) calls.getAtKey("titleizeName")).getAtKey("count"));
  }
}
