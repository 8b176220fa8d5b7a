// Stand-in for the platform: gives out field security services.
package com.torneno.record.recordfieldsecurity.service;

public class FieldSecurityServiceFactory {
  public FieldSecurityService getWithPrecedentQtcfValidation(boolean validatePrecedentQueryTimeCustomFields) {
    return new FieldSecurityService(validatePrecedentQueryTimeCustomFields);
  }
}
