// Stand-in for the platform: one criterion of a design object selection.
package com.torneno.object.selector;

public interface Select {
}
