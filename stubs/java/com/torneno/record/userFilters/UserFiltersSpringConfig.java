// Stand-in for the platform: declares the relationship path label helper.
package com.torneno.record.userFilters;

import com.torneno.record.relatedrecords.service.RelationshipServiceFactory;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class UserFiltersSpringConfig {
  @Bean
  public GetFieldLabelFromRelationshipPathHelper getFieldLabelFromRelationshipPathHelper(RelationshipServiceFactory relationshipServiceFactory) {
    return new GetFieldLabelFromRelationshipPathHelper(relationshipServiceFactory);
  }
}
