/*
 * Tests the source uuid functions through expressions evaluated in the host context. A source uuid
 * is a urn built from the source type and its path segments, with a colon inside a segment
 * percent-encoded. getPathsFromSourceUuid splits such a urn back into levelled ids. Further checks
 * cover the interchangeable types of a record id field and the display info derived from a source
 * configuration.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.HostContext.eval;
import static com.torneno.recordtypedesigner.RecordTypeDtos.sourceCfg;
import static com.torneno.recordtypedesigner.RecordTypeDtos.sourceCfgDto;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torneno.core.expr.portable.Value;
import com.torneno.recordtypedesigner.RecordTypeDtos;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SourceUuidFunctionsTest {

  @Test
  void aSourceUuidIsWrittenAndReadBackIntoItsPaths() throws Exception {
    String uuid = eval("getSourceUuid(\"RDBMS_TABLE\", \"sales:eu\", \"CUSTOMER\")").toString();
    // The colon inside "sales:eu" is encoded as %3A, so it is not read as a segment separator.
    // Reading the paths back decodes it.
    assertEquals("urn:source:RDBMS_TABLE:sales%3Aeu:CUSTOMER", uuid);
    assertEquals("{level: 1, id: sales:eu}; {level: 2, id: CUSTOMER}", RecordTypeDtos.eval(
        "getPathsFromSourceUuid(sourceUuid: ri!uuid, recordSourceType: \"RDBMS_TABLE\")", Map.of("uuid", Value.valueOf(uuid))).toString());
    // An EXPRESSION urn yields three levels: full-rule, partial-rule and an empty third id. The
    // "Orders" segment does not appear among them.
    assertEquals("{level: 1, id: full-rule}; {level: 2, id: partial-rule}; {level: 3, id: }",
        eval("getPathsFromSourceUuid(\"urn:source:EXPRESSION:full-rule:Orders:partial-rule\", \"EXPRESSION\")").toString());
    // A string that is not a urn comes back whole as a single level-1 id.
    assertEquals("{level: 1, id: not a uuid}", eval("getPathsFromSourceUuid(\"not a uuid\", \"RDBMS_TABLE\")").toString());
    // getSourceUuid refuses the SPREADSHEET source type with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> eval("getSourceUuid(\"SPREADSHEET\", \"sales\", \"CUSTOMER\")"));
  }

  @Test
  void interchangeableTypesFollowTheSourceTypeMap() throws Exception {
    // For an Integer record id in an RDBMS_TABLE source, Integer, Decimal and Text are listed as
    // interchangeable, in that order.
    assertEquals("{urn:torneno:types}Integer; {urn:torneno:types}Decimal; {urn:torneno:types}Text",
        eval("getInterchangeableTypes(type: \"{urn:torneno:types}Integer\", recordSourceType: \"RDBMS_TABLE\", "
            + "sourceUuid: \"urn:source:RDBMS_TABLE:primary:CUSTOMER\", isRecordId: true)").toString());
  }

  @Test
  void displayInfoNamesTheDataSourceTheTableAndTheIcon() throws Exception {
    String sourceUuid = eval("getSourceUuid(\"RDBMS_TABLE\", \"sales\", \"CUSTOMER\")").toString();
    // For a table source, sourceName is the data source key and sourceObjectName is the table,
    // together with the database icon and caption.
    assertEquals("{sourceName: sales, sourceIconUri: http://localhost:8080/suite/img/records/sources/rdbms-table.svg, "
        + "sourceIconCaption: Database, sourceObjectName: CUSTOMER}", RecordTypeDtos.eval("getSourceDisplayInfo(ri!cfg)",
            Map.of("cfg", sourceCfgDto(sourceCfg("RDBMS_TABLE", sourceUuid, List.of())))).toString());
    // Passing plain text instead of a source configuration throws a runtime exception.
    assertThrows(AppianRuntimeException.class, () -> eval("getSourceDisplayInfo(\"CUSTOMER\")"));
    String icon = ", sourceIconUri: http://localhost:8080/suite/img/records/sources/expression.svg, sourceIconCaption: Expression, ";
    // A cp! reference in the context expression shows as Employee Directory for both the source
    // and the object. A plain text context gives UNKNOWN for both.
    assertEquals("{sourceName: Employee Directory" + icon + "sourceObjectName: Employee Directory}",
        expressionDisplayInfo("cp!{employeeDirectory}"));
    assertEquals("{sourceName: UNKNOWN" + icon + "sourceObjectName: UNKNOWN}", expressionDisplayInfo("\"employeeDirectory\""));
  }

  private static String expressionDisplayInfo(String contextExpr) throws Exception {
    // Every expression case uses this same urn; only sourceContextExpr differs between calls.
    Map<String, Object> cfg = sourceCfg("EXPRESSION", "urn:source:EXPRESSION:full-rule:Orders:partial-rule", List.of());
    cfg.put("sourceContextExpr", contextExpr);
    return RecordTypeDtos.eval("getSourceDisplayInfo(ri!cfg)", Map.of("cfg", sourceCfgDto(cfg))).toString();
  }
}
