// Stand-in for the platform: an object that can give its server-side typed value.
package com.torneno.type;

import com.torneno.suiteapi.type.TypedValue;

public interface IsTypedValue {
  TypedValue toTypedValue();
}
