// Stand-in for the platform: a design object handed to expression guidance, with strings that identify its state.
package com.torneno.designguidance.expression;

import java.util.List;

public interface DesignObjectWithHashableStrings {
  <T> T getDesignObject();

  List<String> hashableStrings();
}
