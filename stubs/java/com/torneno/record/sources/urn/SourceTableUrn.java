// Stand-in for the platform: a parsed source uuid naming a source system and a table in it; toString() gives the uuid text.
package com.torneno.record.sources.urn;

import com.torneno.record.sources.RecordSourceType;
import com.torneno.xbr.SupportsSyncExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class SourceTableUrn {
  static final String PREFIX = "urn:source:";

  private final RecordSourceType sourceType;
  private final String sourceSystemKey;
  private final String tableName;

  SourceTableUrn(RecordSourceType sourceType, String sourceSystemKey, String tableName) {
    this.sourceType = sourceType;
    this.sourceSystemKey = sourceSystemKey;
    this.tableName = tableName;
  }

  static SourceTableUrn of(RecordSourceType sourceType, String sourceSystemKey, String tableName,
      String partialSyncExpressionUuid, String incrementalSyncExpressionUuid) {
    return sourceType == RecordSourceType.EXPRESSION
        ? new ExpressionUrn(sourceSystemKey, tableName, partialSyncExpressionUuid, incrementalSyncExpressionUuid)
        : new SourceTableUrn(sourceType, sourceSystemKey, tableName);
  }

  public String getSourceSystemKey() {
    return sourceSystemKey;
  }

  public String getTableName() {
    return tableName;
  }

  List<String> segments() {
    List<String> segments = new ArrayList<>();
    segments.add(sourceSystemKey);
    segments.add(tableName);
    return segments;
  }

  @Override
  public String toString() {
    List<String> segments = segments();
    int last = segments.size() - 1;
    while (last > 0 && segments.get(last).isEmpty()) {
      last--;
    }
    StringBuilder text = new StringBuilder(PREFIX).append(sourceType.name());
    for (int i = 0; i <= last; i++) {
      text.append(':').append(encode(segments.get(i)));
    }
    return text.toString();
  }

  static String encode(String segment) {
    return segment.replace("%", "%25").replace(":", "%3A");
  }

  static String decode(String segment) {
    StringBuilder decoded = new StringBuilder(segment.length());
    for (int i = 0; i < segment.length(); i++) {
      char c = segment.charAt(i);
      if (c != '%') {
        decoded.append(c);
        continue;
      }
      String escape = i + 3 <= segment.length() ? segment.substring(i + 1, i + 3).toUpperCase() : "";
      if (escape.equals("25")) {
        decoded.append('%');
      } else if (escape.equals("3A")) {
        decoded.append(':');
      } else {
        throw new IllegalArgumentException("Bad escape in source uuid segment: " + segment);
      }
      i += 2;
    }
    return decoded.toString();
  }

  static final class ExpressionUrn extends SourceTableUrn implements SupportsSyncExpression {
    private final String partialSyncExpressionUuid;
    private final String incrementalSyncExpressionUuid;

    ExpressionUrn(String fullSyncExpressionUuid, String tableName, String partialSyncExpressionUuid,
        String incrementalSyncExpressionUuid) {
      super(RecordSourceType.EXPRESSION, fullSyncExpressionUuid, tableName);
      this.partialSyncExpressionUuid = partialSyncExpressionUuid;
      this.incrementalSyncExpressionUuid = incrementalSyncExpressionUuid;
    }

    @Override
    public String getFullSyncExpressionUuid() {
      return getSourceSystemKey();
    }

    @Override
    public Optional<String> getPartialSyncExpressionUuid() {
      return Optional.of(partialSyncExpressionUuid).filter(uuid -> !uuid.isEmpty());
    }

    @Override
    public Optional<String> getIncrementalSyncExpressionUuid() {
      return Optional.of(incrementalSyncExpressionUuid).filter(uuid -> !uuid.isEmpty());
    }

    @Override
    List<String> segments() {
      List<String> segments = super.segments();
      segments.add(partialSyncExpressionUuid);
      segments.add(incrementalSyncExpressionUuid);
      return segments;
    }
  }
}
