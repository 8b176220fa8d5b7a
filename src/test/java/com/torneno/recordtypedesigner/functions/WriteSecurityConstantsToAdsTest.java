/*
 * Tests the reaction registered under record.write.security.constants, which takes security rules
 * and a record type uuid. It writes the values of the constants the rules use into the
 * external_dependent table of the primary data source. Constants are put under fresh names through
 * RecordLevelSecurityConstantService, and the rules come from
 * SecurityDependencyFunctionsTest.rules. lookupRows reads the written rows back over JDBC. An
 * unknown constant gives success false with an error that names it, and an empty record type uuid
 * gives a null boolean.
 */
package com.torneno.recordtypedesigner.functions;

import static com.torneno.recordtypedesigner.RecordTypeDtos.freshName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionRegistry;
import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.recordlevelsecurity.service.RecordLevelSecurityConstantService;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WriteSecurityConstantsToAdsTest {
  private static final String KEY = "record.write.security.constants";

  /**
   * Connects with the primary data source's url, user and password. Returns one "typeId:value"
   * string per row for the constant, ordered by value_index so that list values keep their order.
   */
  private static List<String> lookupRows(String constantUuid) throws Exception {
    DataConfiguration data = HostContext.bean(DataConfiguration.class);
    String ads = DataConfiguration.PRIMARY_DATA_SOURCE_KEY;
    try (Connection connection = DriverManager.getConnection(data.getUrl(ads), data.getUser(ads), data.getPassword(ads));
        PreparedStatement query = connection.prepareStatement(
            "SELECT type_id, constant_value FROM external_dependent WHERE constant_uuid = ? ORDER BY value_index")) {
      query.setString(1, constantUuid);
      List<String> rows = new ArrayList<>();
      try (ResultSet rs = query.executeQuery()) {
        while (rs.next()) {
          rows.add(rs.getLong(1) + ":" + rs.getString(2));
        }
      }
      return rows;
    }
  }

  @Test
  void theConstantsOfTheRulesAreWrittenToTheLookupTable() throws Exception {
    String region = freshName("REGION_");
    String owners = freshName("OWNERS_");
    RecordLevelSecurityConstantService constants = HostContext.bean(RecordLevelSecurityConstantService.class);
    constants.putConstant(region, new TypedValue(AppianTypeLong.STRING, "EMEA"));
    // A list constant is expected to become one row per element: here 3 and 4, both carrying the
    // list-of-integer type id.
    constants.putConstant(owners, new TypedValue(AppianTypeLong.LIST_OF_INTEGER, new Long[] {3L, 4L}));
    Value<?> rules = SecurityDependencyFunctionsTest.rules("a!queryFilter(field: \"region\", operator: \"=\", value: cons!" + region + ")",
        "contains(cons!" + owners + ", 3)");

    // The reaction's dictionary reports success and the boolean result separately.
    ImmutableDictionary result = (ImmutableDictionary) ReactionRegistry.activate(KEY, rules, Type.STRING.valueOf("rt-1")).getValue();
    assertEquals(Value.TRUE, result.get("success"));
    assertEquals(Value.TRUE, result.get("result"));
    assertEquals(List.of(AppianTypeLong.STRING + ":EMEA"), lookupRows(region));
    assertEquals(List.of(AppianTypeLong.LIST_OF_INTEGER + ":3", AppianTypeLong.LIST_OF_INTEGER + ":4"), lookupRows(owners));
  }

  @Test
  void aRuleUsingAnUnknownConstantIsAnError() {
    // Calls HostContext.get() before activating the reaction, because nothing else in this test
    // touches HostContext.
    HostContext.get();
    String missing = freshName("MISSING_");
    ImmutableDictionary result = (ImmutableDictionary) ReactionRegistry.activate(KEY,
        SecurityDependencyFunctionsTest.rules("cons!" + missing), Type.STRING.valueOf("rt-2")).getValue();
    assertEquals(Value.FALSE, result.get("success"));
    assertTrue(result.get("error").toString().contains(missing));
  }

  @Test
  void withoutARecordTypeUuidTheResultIsANullBoolean() {
    HostContext.get();
    // An empty record type uuid gives a BOOLEAN-typed null value instead of the result dictionary.
    Value<?> result = ReactionRegistry.activate(KEY, SecurityDependencyFunctionsTest.rules("cons!" + freshName("REGION_")), Type.STRING.valueOf(""));
    assertEquals(Type.BOOLEAN, result.getType());
    assertTrue(result.isNull());
  }
}
