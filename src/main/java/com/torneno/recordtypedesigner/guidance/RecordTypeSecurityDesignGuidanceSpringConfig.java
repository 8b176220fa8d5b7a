/*
 * Registers the three security field guidance providers as Spring beans, each built from the same
 * four collaborators that Spring injects by type.
 */
package com.torneno.recordtypedesigner.guidance;

import com.torneno.common.securityconfig.RecordSecurityToCdtConverter;
import com.torneno.record.recordlevelsecurity.DependencyTypeExtractor;
import com.torneno.record.validation.RecordTypeFieldValidator;
import com.torneno.services.spring.ServiceContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RecordTypeSecurityDesignGuidanceSpringConfig {
  /**
   * Declared with the interface return type, so the context knows this bean as a
   * RecordTypeGuidanceProvider rather than its concrete class; the bean name comes from the method
   * name.
   */
  @Bean
  public RecordTypeGuidanceProvider recordTypeRlsGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    return new RecordTypeRlsGuidanceProvider(recordTypeFieldValidator, serviceContextProvider, dependencyTypeExtractor, recordSecurityToCdtConverter);
  }

  /**
   * Same four arguments as the other beans, passed in the same order to the view security
   * provider's constructor.
   */
  @Bean
  public RecordTypeGuidanceProvider recordTypeViewSecurityGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    return new RecordTypeViewSecurityGuidanceProvider(recordTypeFieldValidator, serviceContextProvider, dependencyTypeExtractor,
        recordSecurityToCdtConverter);
  }

  /**
   * Related-action provider; only guided related actions are checked by it.
   */
  @Bean
  public RecordTypeGuidanceProvider recordTypeRelatedActionSecurityGuidanceProvider(RecordTypeFieldValidator recordTypeFieldValidator,
      ServiceContextProvider serviceContextProvider,
      DependencyTypeExtractor dependencyTypeExtractor,
      RecordSecurityToCdtConverter recordSecurityToCdtConverter) {
    return new RecordTypeRelatedActionSecurityGuidanceProvider(
        recordTypeFieldValidator,
        serviceContextProvider,
        dependencyTypeExtractor,
        recordSecurityToCdtConverter);
  }
}
