// Stand-in for the platform: marks object data that carries a record type.
package com.torneno.ix.data;

public class RecordTypeHaul {
}
