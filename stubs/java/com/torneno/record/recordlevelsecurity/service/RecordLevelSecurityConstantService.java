// Stand-in for the platform: the constants security rules may use, and their lookup table in the primary data source.
package com.torneno.record.recordlevelsecurity.service;

import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.suiteapi.type.TypedValue;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RecordLevelSecurityConstantService {
  private static final String ADS = DataConfiguration.PRIMARY_DATA_SOURCE_KEY;
  private final Map<String, TypedValue> constants = new ConcurrentHashMap<>();
  private final DataConfiguration dataConfiguration;

  public RecordLevelSecurityConstantService(DataConfiguration dataConfiguration) {
    this.dataConfiguration = dataConfiguration;
  }

  public void putConstant(String uuid, TypedValue value) {
    constants.put(uuid, value);
  }

  public TypedValue getConstant(String uuid) {
    return constants.get(uuid);
  }

  public boolean writeConstantsToAdsLookupTable(Map<String, TypedValue> constantUuidToConstants) {
    try (Connection connection = DriverManager.getConnection(dataConfiguration.getUrl(ADS),
        dataConfiguration.getUser(ADS), dataConfiguration.getPassword(ADS))) {
      try (Statement create = connection.createStatement()) {
        create.execute("CREATE TABLE IF NOT EXISTS external_dependent (constant_uuid VARCHAR(255) NOT NULL, value_index INT NOT NULL, "
            + "type_id BIGINT, constant_value VARCHAR(4000), PRIMARY KEY (constant_uuid, value_index))");
      }
      connection.setAutoCommit(false);
      try (PreparedStatement delete = connection.prepareStatement("DELETE FROM external_dependent WHERE constant_uuid = ?");
          PreparedStatement insert = connection.prepareStatement(
              "INSERT INTO external_dependent (constant_uuid, value_index, type_id, constant_value) VALUES (?, ?, ?, ?)")) {
        for (Map.Entry<String, TypedValue> constant : constantUuidToConstants.entrySet()) {
          delete.setString(1, constant.getKey());
          delete.executeUpdate();
          Object value = constant.getValue().getValue();
          boolean isList = value != null && value.getClass().isArray();
          for (int i = 0; i < (isList ? Array.getLength(value) : 1); i++) {
            Object item = isList ? Array.get(value, i) : value;
            insert.setString(1, constant.getKey());
            insert.setInt(2, i);
            insert.setObject(3, constant.getValue().getTypeId());
            insert.setString(4, item == null ? null : String.valueOf(item));
            insert.executeUpdate();
          }
        }
        connection.commit();
      } catch (SQLException e) {
        connection.rollback();
        throw e;
      }
      return true;
    } catch (SQLException e) {
      return false;
    }
  }
}
