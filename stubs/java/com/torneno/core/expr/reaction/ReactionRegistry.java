// Stand-in for the platform: the reactions the host collected, run by their key.
package com.torneno.core.expr.reaction;

import com.torneno.core.expr.portable.Value;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ReactionRegistry {
  private static volatile Map<String, ReactionFunction> reactions = Map.of();

  /** Replaces the registered reactions; a key given twice fails. */
  public static synchronized void register(Collection<ReactionFunction> reactionFunctions) {
    Map<String, ReactionFunction> byKey = new HashMap<>();
    for (ReactionFunction reaction : reactionFunctions) {
      if (byKey.putIfAbsent(reaction.getKey(), reaction) != null) {
        throw new IllegalStateException("The reaction " + reaction.getKey() + " is registered twice");
      }
    }
    reactions = Map.copyOf(byKey);
  }

  public static Value activate(String key, Value<?>... parameters) {
    ReactionFunction reaction = reactions.get(key);
    if (reaction == null) {
      throw new IllegalArgumentException("No reaction is registered for the key " + key);
    }
    return reaction.activate(parameters);
  }
}
