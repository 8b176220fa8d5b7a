// Stand-in for the platform: the data type service bean; the stand-in looks types up through Type itself.
package com.torneno.suiteapi.type;

public class TypeService {
}
