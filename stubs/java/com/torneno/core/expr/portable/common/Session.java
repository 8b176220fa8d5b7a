// Stand-in for the platform: the evaluation session (the caller's identity and settings).
package com.torneno.core.expr.portable.common;

import java.io.Serializable;

public class Session implements Serializable {
  private static final long serialVersionUID = 1L;
}
