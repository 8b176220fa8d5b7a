// Stand-in for the platform: the state of the client an evaluation serves.
package com.torneno.common.clientstate;

public class ClientState {
  private final ClientMode clientMode;

  ClientState(ClientMode clientMode) {
    this.clientMode = clientMode;
  }

  public ClientMode getClientMode() {
    return clientMode;
  }
}
