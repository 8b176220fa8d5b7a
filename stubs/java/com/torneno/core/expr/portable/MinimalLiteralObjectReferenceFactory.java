// Stand-in for the platform: the literal object reference factory used when only minimal reference support is available.
package com.torneno.core.expr.portable;

public class MinimalLiteralObjectReferenceFactory {
}
