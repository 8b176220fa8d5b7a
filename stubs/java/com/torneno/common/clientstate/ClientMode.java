// Stand-in for the platform: the kind of client an evaluation serves.
package com.torneno.common.clientstate;

public enum ClientMode {
  DESIGN
}
