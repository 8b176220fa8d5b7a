// Stand-in for the platform: runs work as the administrator or as a named user, restoring the caller's user after.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

public final class SpringSecurityContextHelper {
  static final String ADMINISTRATOR = "Administrator";
  private static final ThreadLocal<String> CURRENT_USER = new ThreadLocal<>();

  /** Null outside runAs. */
  public static String getCurrentUser() {
    return CURRENT_USER.get();
  }

  public static <T> T runAsAdmin(Callable<T> work) {
    return runAs(ADMINISTRATOR, work);
  }

  /** An exception of the work is rethrown unchanged, even a checked one. */
  public static <T> T runAs(String username, Callable<T> work) {
    String previous = CURRENT_USER.get();
    CURRENT_USER.set(username);
    try {
      return work.call();
    } catch (Exception e) {
      throw SpringSecurityContextHelper.<RuntimeException>rethrow(e);
    } finally {
      if (previous == null) {
        CURRENT_USER.remove();
      } else {
        CURRENT_USER.set(previous);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static <E extends Exception> E rethrow(Exception e) throws E {
    throw (E) e;
  }
}
