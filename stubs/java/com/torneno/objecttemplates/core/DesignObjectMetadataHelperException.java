// Stand-in for the platform: thrown when the metadata of a design object cannot be worked out.
package com.torneno.objecttemplates.core;

public class DesignObjectMetadataHelperException extends Exception {
  public DesignObjectMetadataHelperException(String message, Throwable cause) {
    super(message, cause);
  }
}
