// Stand-in for the platform: checks that a record type URL stub is well formed and not used yet.
package com.torneno.record.domain;

import com.torneno.record.service.RecordTypeDefinitionService;

import java.util.regex.Pattern;

public class RecordTypeValidator {
  private static final Pattern URL_STUB_PATTERN = Pattern.compile("[A-Za-z0-9]+");

  private final RecordTypeDefinitionService recordTypeDefinitionService;

  public RecordTypeValidator(RecordTypeDefinitionService recordTypeDefinitionService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
  }

  public boolean isUrlStubValid(String urlStub) {
    if (urlStub == null || !URL_STUB_PATTERN.matcher(urlStub).matches()) {
      return false;
    }
    return recordTypeDefinitionService.getAll().stream().noneMatch(definition -> urlStub.equalsIgnoreCase(definition.getUrlStub()));
  }
}
