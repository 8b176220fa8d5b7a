// Stand-in for the platform: gives a reader of preview rows for a record source configuration.
package com.torneno.record.sources.systemconnector;

import com.torneno.core.expr.AppianScriptContextBuilder;
import com.torneno.rdbms.config.DataConfiguration;
import com.torneno.record.data.query.Batch;
import com.torneno.record.data.query.PreviewSourceDataReader;
import com.torneno.record.sources.ReadOnlyRecordSource;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.urn.SourceTableUrn;
import com.torneno.record.sources.urn.SourceTableUrnParser;
import com.torneno.type.cdt.value.SortInfo;

import java.util.ArrayList;
import java.util.List;

public class SourceDataReaderFactory {
  private final DataConfiguration dataConfiguration;
  private final SourceTableUrnParser sourceTableUrnParser;

  public SourceDataReaderFactory(DataConfiguration dataConfiguration, SourceTableUrnParser sourceTableUrnParser) {
    this.dataConfiguration = dataConfiguration;
    this.sourceTableUrnParser = sourceTableUrnParser;
  }

  // Reads the source's table, always under the source's own filter.
  public PreviewSourceDataReader getPreviewReader(ReadOnlyRecordSource recordSource, String recordTypeUuid) {
    if (recordSource.getSourceType() == RecordSourceType.EXPRESSION) {
      throw new IllegalArgumentException("The stand-in cannot read rows of expression-backed sources");
    }
    SourceTableUrn urn = sourceTableUrnParser.parse(recordSource.getSourceType(), recordSource.getSourceUuid());
    JdbcSourceSystemConnector connector = new JdbcSourceSystemConnector(dataConfiguration, recordSource.getSourceType(),
        urn.getSourceSystemKey());
    String table = urn.getTableName();
    String sourceFilter = recordSource.getSourceFilterExpr();
    return new PreviewSourceDataReader() {
      private List<SourceQueryFilter> filters(String logicalExpression) {
        List<SourceQueryFilter> filters = new ArrayList<>();
        for (String text : new String[] {sourceFilter, logicalExpression}) {
          if (text != null && !text.isEmpty()) {
            filters.add(SourceQueryFilter.parse(text, AppianScriptContextBuilder.init().build()));
          }
        }
        return filters;
      }

      @Override
      public Batch readPreview(int maxRows) {
        return readPreview(maxRows, null);
      }

      @Override
      public Batch readPreview(int maxRows, String logicalExpression) {
        return new Batch(connector.readRows(table, filters(logicalExpression), null, null, limit(maxRows)));
      }

      // The rows of the page that lie within the first rowLimit rows, at most maxRows of them.
      @Override
      public Batch readPreview(int startIndex, int pageSize, int maxRows, SortInfo sortInfo, int rowLimit) {
        int count = Math.max(0, Math.min(Math.min(limit(pageSize), limit(maxRows)), rowLimit - startIndex));
        return new Batch(connector.readRows(table, filters(null), sortInfo, Math.max(0, startIndex), count));
      }

      @Override
      public int readPreviewTotalCount(int rowLimit) {
        return Math.min(connector.count(table, filters(null)), rowLimit);
      }
    };
  }

  private static int limit(int rows) {
    if (rows < 0) {
      throw new IllegalArgumentException("A negative number of rows (" + rows + ") cannot be read");
    }
    return rows;
  }
}
