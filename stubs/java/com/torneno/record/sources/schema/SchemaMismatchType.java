// Stand-in for the platform: how a record field or source filter disagrees with the live source schema.
package com.torneno.record.sources.schema;

public enum SchemaMismatchType {
  MISSING, INCOMPATIBLE_TYPE
}
