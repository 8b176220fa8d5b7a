// Stand-in for the platform: gives the client state of an evaluation; the stand-in host is a design client.
package com.torneno.common.clientstate;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.services.spring.ServiceContext;

public final class ClientStateFactory {
  private ClientStateFactory() {
  }

  public static ClientState getClientState(ServiceContext serviceContext, AppianScriptContext context) {
    return new ClientState(ClientMode.DESIGN);
  }
}
