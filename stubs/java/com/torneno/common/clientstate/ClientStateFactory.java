// Stand-in for the platform: gives the client state of an evaluation; the thread's client mode, DESIGN unless set.
package com.torneno.common.clientstate;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.services.spring.ServiceContext;

public final class ClientStateFactory {
  private static final ThreadLocal<ClientMode> CLIENT_MODE = ThreadLocal.withInitial(() -> ClientMode.DESIGN);

  /** Null restores DESIGN. */
  public static void setClientMode(ClientMode clientMode) {
    CLIENT_MODE.set(clientMode == null ? ClientMode.DESIGN : clientMode);
  }

  public static ClientState getClientState(ServiceContext serviceContext, AppianScriptContext context) {
    return new ClientState(CLIENT_MODE.get());
  }
}
