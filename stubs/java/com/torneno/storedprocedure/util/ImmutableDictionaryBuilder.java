// Stand-in for the platform: the same ImmutableDictionary builder as com.torneno.rdbms.ImmutableDictionaryBuilder.
package com.torneno.storedprocedure.util;

public class ImmutableDictionaryBuilder extends com.torneno.rdbms.ImmutableDictionaryBuilder {
}
