// Stand-in for the platform: the kind of a user filter.
package com.torneno.record.domain;

public enum FacetType {
  EXPRESSION
}
