package com.torneno.recordtypedesigner.functions;

import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrnGenerator;
import com.torneno.recordtypedesigner.HostContext;
import com.torneno.recordtypedesigner.RecordTypeDtos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Source test data: fresh H2 data sources and source configurations over their tables. */
public final class SourceTestData {
  private SourceTestData() {
  }

  /** A new in-memory data source, registered under a fresh name, with the statements run on it. */
  public static String dataSource(String... statements) throws Exception {
    String name = "ds" + UUID.randomUUID().toString().replace("-", "");
    String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
    System.setProperty("datasource." + name + ".url", url);
    try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
      for (String sql : statements) {
        statement.execute(sql);
      }
    }
    return name;
  }

  /** A source configuration map over the table of the data source (key), with its source uuid as the host writes it and the filter. */
  public static Map<String, Object> tableCfg(String sourceType, String key, String table, String filter, List<Map<String, Object>> fields) {
    Map<String, Object> cfg = RecordTypeDtos.sourceCfg(sourceType,
        HostContext.bean(SourceTableUrnGenerator.class).generate(RecordSourceType.valueOf(sourceType), key, table).toString(), fields);
    cfg.put("sourceFilterExpr", filter);
    return cfg;
  }
}
