// Stand-in for the platform: the design objects found by a selection.
package com.torneno.object;

public interface AppianObjectSelectionResult {
  ResultPage getResultPage();

  interface ResultPage {
    int getNumResults();
  }
}
