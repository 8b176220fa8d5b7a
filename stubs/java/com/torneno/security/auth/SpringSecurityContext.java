// Stand-in for the platform: a bean that runs work with administrator rights.
package com.torneno.security.auth;

import com.torneno.suiteapi.common.exceptions.AppianException;

import java.util.function.Supplier;

public class SpringSecurityContext {
  public <T> T runAsAdmin(Supplier<T> work) {
    return SpringSecurityContextHelper.runAsAdmin(work::get);
  }

  public <T> T runAsAdminWithAppianException(PrivilegedWork<T> work) throws AppianException {
    return SpringSecurityContextHelper.runAsAdmin(work::run);
  }

  public interface PrivilegedWork<T> {
    T run() throws AppianException;
  }
}
