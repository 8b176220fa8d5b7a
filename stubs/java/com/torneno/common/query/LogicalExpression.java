// Stand-in for the platform: filter conditions joined by a logical operator, as applied to source rows.
package com.torneno.common.query;

public interface LogicalExpression<T> {
}
