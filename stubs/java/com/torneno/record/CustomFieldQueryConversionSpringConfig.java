// Stand-in for the platform: declares the query filter converter.
package com.torneno.record;

import com.torneno.common.query.QueryCdtToBeanConverter;
import com.torneno.suiteapi.type.TypedValue;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class CustomFieldQueryConversionSpringConfig {
  @Bean
  public QueryCdtToBeanConverter<TypedValue> queryCdtToBeanConverter() {
    return new QueryCdtToBeanConverter<>();
  }
}
