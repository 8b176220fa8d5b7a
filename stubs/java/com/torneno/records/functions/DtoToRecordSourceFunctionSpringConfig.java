// Stand-in for the platform: hands on the module's own source-configuration conversion as the platform's DtoToRecordSourceFunction.
package com.torneno.records.functions;

import com.torneno.record.DtoToRecordSourceFunction;
import com.torneno.recordtypedesigner.DtoToRecordSourceCfgFunction;
import com.torneno.suiteapi.type.TypeService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DtoToRecordSourceFunctionSpringConfig {
  @Bean
  public DtoToRecordSourceFunction dtoToRecordSourceFunction(TypeService typeService) {
    return new DtoToRecordSourceCfgFunction(typeService);
  }
}
