// Stand-in for the platform: turns a design object DTO value into the bean that guidance calculators read.
package com.torneno.designguidance.evaluation;

import com.torneno.core.expr.portable.Value;

import java.util.Collection;

public interface DtoToJavaBeanConverter<T> {
  T getBeanFromDto(Value<?> dto);

  Collection<Long> getTypeIds();
}
