// Stand-in for the platform: thrown when a typed value cannot be converted to or from its bean form.
package com.torneno.common.xml;

public class JaxbConversionException extends Exception {
  private static final long serialVersionUID = 1L;

  public JaxbConversionException(Throwable cause) {
    super(cause);
  }
}
