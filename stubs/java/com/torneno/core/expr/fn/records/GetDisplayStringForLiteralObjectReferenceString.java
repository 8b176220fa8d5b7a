// Stand-in for the platform: the bean that shows a stored literal object reference as designers see it.
package com.torneno.core.expr.fn.records;

public class GetDisplayStringForLiteralObjectReferenceString {
}
