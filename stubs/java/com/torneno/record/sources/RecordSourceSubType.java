// Stand-in for the platform: the refinement of a record source type (a transformation expression or none).
package com.torneno.record.sources;

public enum RecordSourceSubType {
  NONE, TRANSFORMATION
}
