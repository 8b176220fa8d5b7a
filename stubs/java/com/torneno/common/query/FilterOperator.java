// Stand-in for the platform: the operators of query filter conditions, with their symbols.
package com.torneno.common.query;

public enum FilterOperator {
  EQUALS("="), NOT_EQUALS("<>"), GREATER_THAN(">"), GREATER_THAN_OR_EQUAL(">="), LESS_THAN("<"),
  LESS_THAN_OR_EQUAL("<="), STARTS_WITH("starts with"), NOT_STARTS_WITH("not starts with"), ENDS_WITH("ends with"),
  NOT_ENDS_WITH("not ends with"), INCLUDES("includes"), NOT_INCLUDES("not includes"), IN("in"), NOT_IN("not in"),
  IS_NULL("is null"), NOT_NULL("not null"), BETWEEN("between");

  private final String symbol;

  FilterOperator(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
