// Stand-in for the platform: a name within a domain; names compare case-insensitively.
package com.torneno.core.expr;

import java.io.Serializable;
import java.util.Locale;

public class Id implements Comparable<Id>, Serializable {
  private static final long serialVersionUID = 1L;
  private final Domain domain;
  private final String originalKey;
  private final String key;

  public Id(Domain domain, String name) {
    if (domain == null || name == null) {
      throw new IllegalArgumentException("An id needs a domain and a name");
    }
    this.domain = domain;
    this.originalKey = name;
    this.key = name.toLowerCase(Locale.ROOT);
  }

  public String getKey() {
    return key;
  }

  public String getOriginalKey() {
    return originalKey;
  }

  public String getName() {
    return originalKey;
  }

  public boolean isDomain(Domain d) {
    return domain == d;
  }

  @Override
  public int compareTo(Id o) {
    int c = domain.compareTo(o.domain);
    return c != 0 ? c : key.compareTo(o.key);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Id && domain == ((Id) o).domain && key.equals(((Id) o).key);
  }

  @Override
  public int hashCode() {
    return 31 * domain.hashCode() + key.hashCode();
  }

  @Override
  public String toString() {
    return domain.name().toLowerCase(Locale.ROOT) + "!" + originalKey;
  }
}
