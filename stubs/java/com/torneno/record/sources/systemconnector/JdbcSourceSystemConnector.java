// Stand-in for the platform: a source system read over JDBC (metadata, counts, rows), database errors raised as source exceptions.
package com.torneno.record.sources.systemconnector;

import com.torneno.common.query.LogicalExpression;
import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.datasync.error.SourceBadCredentialsException;
import com.torneno.record.datasync.error.SourceGenericDataSyncException;
import com.torneno.record.datasync.error.SourceNoResponseException;
import com.torneno.record.sources.RecordFieldTypeMapper;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.schema.SourceField;
import com.torneno.record.sources.schema.SourceRecordIdGenerator;
import com.torneno.record.sources.schema.SourceTable;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.SortInfo;

import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class JdbcSourceSystemConnector implements SourceSystemConnector<SourceTable, SourceField> {
  private final DataConfiguration dataConfiguration;
  private final RecordSourceType sourceType;
  private final String key;
  private final String url;

  JdbcSourceSystemConnector(DataConfiguration dataConfiguration, RecordSourceType sourceType, String key) {
    this.url = key == null ? null : dataConfiguration.getUrl(key);
    if (url == null) {
      throw new AppianRuntimeException(ErrorCode.DATA_SOURCE_NOT_FOUND, key);
    }
    this.dataConfiguration = dataConfiguration;
    this.sourceType = sourceType;
    this.key = key;
  }

  private interface Work<R> {
    R run(Connection connection) throws SQLException;
  }

  private <R> R run(Work<R> work) {
    try (Connection connection = DriverManager.getConnection(url, dataConfiguration.getUser(key), dataConfiguration.getPassword(key))) {
      return work.run(connection);
    } catch (SQLException e) {
      String state = e.getSQLState() == null ? "" : e.getSQLState();
      if (state.startsWith("28")) {
        throw new SourceBadCredentialsException(e.getMessage(), e);
      }
      if (state.startsWith("08")) {
        throw new SourceNoResponseException(e.getMessage(), e);
      }
      throw new SourceGenericDataSyncException(e.getMessage(), e);
    }
  }

  @Override
  public List<SourceTable> getTables() {
    return run(c -> {
      List<SourceTable> tables = new ArrayList<>();
      try (ResultSet rs = c.getMetaData().getTables(null, c.getSchema(), "%", null)) {
        while (rs.next()) {
          tables.add(new SourceTable(rs.getString("TABLE_NAME")));
        }
      }
      return tables;
    });
  }

  @Override
  public boolean doesTableExist(String tableName) {
    return run(c -> tableExists(c, tableName));
  }

  @Override
  public List<SourceField> getFields(String tableName) {
    return run(c -> fields(c, tableName));
  }

  @Override
  public int getNumRows(String tableName, LogicalExpression<?> filter) {
    return count(tableName, filter == null ? List.of() : List.of((SourceQueryFilter) filter));
  }

  // True when the database answers a query of the standard SEQUENCES view.
  @Override
  public boolean supportsRecordIdGeneration() {
    return run(c -> {
      try (Statement statement = c.createStatement();
          ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SEQUENCES")) {
        return rs.next();
      } catch (SQLException e) {
        return false;
      }
    });
  }

  // The sequences of the current schema, each uuid derived from the source type, data source, schema and name.
  @Override
  public List<SourceRecordIdGenerator> getRecordIdGenerators() {
    return run(c -> {
      List<SourceRecordIdGenerator> generators = new ArrayList<>();
      try (PreparedStatement ps = c.prepareStatement(
          "SELECT SEQUENCE_NAME FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ?")) {
        ps.setString(1, c.getSchema());
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            String name = sourceType + ":" + key + ":" + c.getSchema() + "." + rs.getString(1);
            generators.add(new SourceRecordIdGenerator(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()));
          }
        }
      }
      return generators;
    });
  }

  int count(String tableName, List<SourceQueryFilter> filters) {
    return run(c -> {
      try (ResultSet rs = query(c, "COUNT(*)", tableName, filters, null, null, null).executeQuery()) {
        rs.next();
        return rs.getInt(1);
      }
    });
  }

  // Rows as maps from column name to value; a null offset or limit means none.
  List<Map<String, Object>> readRows(String tableName, List<SourceQueryFilter> filters, SortInfo sort, Integer offset,
      Integer limit) {
    return run(c -> {
      List<Map<String, Object>> rows = new ArrayList<>();
      try (ResultSet rs = query(c, "*", tableName, filters, sort, offset, limit).executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
          Map<String, Object> row = new LinkedHashMap<>();
          for (int i = 1; i <= md.getColumnCount(); i++) {
            Object value = rs.getObject(i);
            row.put(md.getColumnLabel(i), value instanceof Clob ? rs.getString(i)
                : value instanceof OffsetDateTime ? ((OffsetDateTime) value).toInstant() : value);
          }
          rows.add(row);
        }
      }
      return rows;
    });
  }

  private PreparedStatement query(Connection c, String select, String tableName, List<SourceQueryFilter> filters,
      SortInfo sort, Integer offset, Integer limit) throws SQLException {
    requireTable(c, tableName);
    DatabaseMetaData md = c.getMetaData();
    String quote = md.getIdentifierQuoteString().trim();
    Map<String, String> columns = new HashMap<>();
    try (ResultSet rs = md.getColumns(null, c.getSchema(), pattern(md, tableName), "%")) {
      while (rs.next()) {
        if (tableName.equals(rs.getString("TABLE_NAME"))) {
          String column = rs.getString("COLUMN_NAME");
          columns.put(column, quote + column.replace(quote, quote + quote) + quote);
        }
      }
    }
    List<Object> params = new ArrayList<>();
    StringBuilder sql = new StringBuilder("SELECT ").append(select).append(" FROM ")
        .append(quote).append(tableName.replace(quote, quote + quote)).append(quote);
    String where = " WHERE ";
    for (SourceQueryFilter filter : filters) {
      sql.append(where).append(filter.toSql(field -> column(columns, field, tableName), params));
      where = " AND ";
    }
    if (sort != null && sort.getField() != null) {
      sql.append(" ORDER BY ").append(column(columns, sort.getField(), tableName))
          .append(Boolean.FALSE.equals(sort.isAscending()) ? " DESC" : " ASC");
    }
    if (offset != null) {
      sql.append(" OFFSET ? ROWS");
      params.add(offset);
    }
    if (limit != null) {
      sql.append(" FETCH FIRST ? ROWS ONLY");
      params.add(limit);
    }
    PreparedStatement ps = c.prepareStatement(sql.toString());
    for (int i = 0; i < params.size(); i++) {
      ps.setObject(i + 1, params.get(i));
    }
    return ps;
  }

  private static String column(Map<String, String> columns, String field, String tableName) {
    String column = columns.get(field);
    if (column == null) {
      throw new IllegalArgumentException("The table " + tableName + " has no column " + field);
    }
    return column;
  }

  private static String pattern(DatabaseMetaData md, String name) throws SQLException {
    String escape = md.getSearchStringEscape();
    return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
  }

  private void requireTable(Connection c, String tableName) throws SQLException {
    if (!tableExists(c, tableName)) {
      throw new SourceGenericDataSyncException("The table " + tableName + " does not exist in the data source " + key, null);
    }
  }

  private static boolean tableExists(Connection c, String tableName) throws SQLException {
    try (ResultSet rs = c.getMetaData().getTables(null, c.getSchema(), pattern(c.getMetaData(), tableName), null)) {
      while (rs.next()) {
        if (tableName.equals(rs.getString("TABLE_NAME"))) {
          return true;
        }
      }
    }
    return false;
  }

  // Columns of a supported type; a datetime column leading an index suits rolling sync.
  private List<SourceField> fields(Connection c, String tableName) throws SQLException {
    requireTable(c, tableName);
    DatabaseMetaData md = c.getMetaData();
    String schema = c.getSchema();
    Set<String> primaryKeys = new HashSet<>();
    try (ResultSet rs = md.getPrimaryKeys(null, schema, tableName)) {
      while (rs.next()) {
        primaryKeys.add(rs.getString("COLUMN_NAME"));
      }
    }
    Map<String, List<String>> uniqueIndexes = new HashMap<>();
    Set<String> indexLeads = new HashSet<>();
    try (ResultSet rs = md.getIndexInfo(null, schema, tableName, false, true)) {
      while (rs.next()) {
        if (rs.getString("COLUMN_NAME") != null) {
          if (!rs.getBoolean("NON_UNIQUE")) {
            uniqueIndexes.computeIfAbsent(rs.getString("INDEX_NAME"), k -> new ArrayList<>()).add(rs.getString("COLUMN_NAME"));
          }
          if (rs.getInt("ORDINAL_POSITION") == 1) {
            indexLeads.add(rs.getString("COLUMN_NAME"));
          }
        }
      }
    }
    Set<String> unique = new HashSet<>();
    uniqueIndexes.values().stream().filter(columns -> columns.size() == 1).forEach(columns -> unique.add(columns.get(0)));
    if (primaryKeys.size() == 1) {
      unique.addAll(primaryKeys);
    }
    List<SourceField> fields = new ArrayList<>();
    RecordFieldTypeMapper typeMapper = new RecordFieldTypeMapper();
    try (ResultSet rs = md.getColumns(null, schema, pattern(md, tableName), "%")) {
      while (rs.next()) {
        Long typeId = typeId(rs.getInt("DATA_TYPE"));
        String name = rs.getString("COLUMN_NAME");
        if (typeId != null && tableName.equals(rs.getString("TABLE_NAME"))) {
          fields.add(new SourceField(name, rs.getString("TYPE_NAME"), primaryKeys.contains(name), unique.contains(name),
              typeMapper.forType(sourceType, key, typeId).getInterchangeableTypeIds(), typeId,
              typeId == AppianTypeLong.TIMESTAMP && indexLeads.contains(name)));
        }
      }
    }
    return fields;
  }

  // Null for column types a record field cannot hold.
  private static Long typeId(int sqlType) {
    switch (sqlType) {
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
        return AppianTypeLong.INTEGER;
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.DECIMAL:
      case Types.NUMERIC:
        return AppianTypeLong.DOUBLE;
      case Types.BIT:
      case Types.BOOLEAN:
        return AppianTypeLong.BOOLEAN;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE:
        return AppianTypeLong.TIMESTAMP;
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return AppianTypeLong.STRING;
      default:
        return null;
    }
  }
}
