// Stand-in for the platform: the tree context given to guidance visitors, with the design objects and guidance toggles.
package com.torneno.designguidance.expression.visitors;

import com.torneno.core.expr.tree.visitor.TreeContext;

import java.util.Map;

public interface GuidanceTreeContext extends TreeContext {
  Map<String, Object> getDesignObjects();

  boolean isRecordFieldDesignGuidanceFeatureToggleEnabled();

  boolean isRecordFieldMetadataFeatureToggleEnabled();
}
