/*
 * Storing one record type twice should make rtd_versions_getCurrentVersionNumber report 2 for its
 * uuid, one for each saved version.
 */
package com.torneno.recordtypedesigner.functions.versions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GetCurrentVersionNumberTest {

  @Test
  void theCurrentVersionCountsTheSavedVersions() throws Exception {
    Map<String, Object> recordType = RecordTypeDtos.recordType("Invoice", List.of(RecordTypeDtos.field("id", RecordTypeDtos.INTEGER, true)));
    RecordTypeDtos.store(recordType);
    // The same map, and so the same uuid, is stored again; the expected 2 shows this adds a
    // version rather than a second record type.
    RecordTypeDtos.store(recordType);
    assertEquals(2, HostContext.eval("rtd_versions_getCurrentVersionNumber(recordTypeUuid: \"" + recordType.get("uuid") + "\")").getValue());
  }
}
