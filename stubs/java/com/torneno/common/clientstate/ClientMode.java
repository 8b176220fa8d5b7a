// Stand-in for the platform: the kind of client an evaluation serves (the designer, or a running application).
package com.torneno.common.clientstate;

public enum ClientMode {
  DESIGN, RUNTIME
}
