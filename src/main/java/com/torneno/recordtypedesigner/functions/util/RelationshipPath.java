/*
 * Builds a relationship path step by step as parallel lists of relationship names and UUIDs. Each
 * step creates a new path from copies of the previous lists, so extending a path leaves the
 * earlier one unchanged.
 */
package com.torneno.recordtypedesigner.functions.util;

import com.torneno.record.entities.RecordRelationshipCfg;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class RelationshipPath {
  private static final String DELIMITER = ".";

  private List<String> uuidPath;
  private List<String> namePath;
  
  public RelationshipPath () {
    uuidPath = new ArrayList<>();
    namePath = new ArrayList<>();
  }
  
  public RelationshipPath(RelationshipPath previousRelationshipPath, 
      RecordRelationshipCfg recordRelationshipCfg) {
    namePath = Lists.newArrayList(previousRelationshipPath.namePath);
    namePath.add(recordRelationshipCfg.getRelationshipName());
    
    uuidPath = Lists.newArrayList(previousRelationshipPath.uuidPath);
    uuidPath.add(recordRelationshipCfg.getUuid());
  }
  
  public List<String> getUuidPath() {
    return uuidPath;
  }
  
  public String getNamePathForRelationship () {
    return String.join(DELIMITER, namePath);
  }
  
  public String getNamePathForField (String fieldName) { 
    // Names [order, customer] with field name give order.customer.name; an empty path returns the
    // field name alone, with no leading dot.
    return namePath.isEmpty() ? fieldName : getNamePathForRelationship() + DELIMITER + fieldName;
  }
}
