// Stand-in for the platform: a security rule depends on a constant that cannot be used.
package com.torneno.recordlevelsecurity;

public class SecurityConstantDependencyRuntimeException extends RuntimeException {
  public SecurityConstantDependencyRuntimeException(String message) {
    super(message);
  }
}
