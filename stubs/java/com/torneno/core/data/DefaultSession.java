// Stand-in for the platform: the default evaluation session.
package com.torneno.core.data;

import com.torneno.core.expr.portable.common.Session;

public class DefaultSession extends Session {
  private static final long serialVersionUID = 1L;
  private static final DefaultSession DEFAULT = new DefaultSession();

  public static Session getDefaultSession() {
    return DEFAULT;
  }
}
