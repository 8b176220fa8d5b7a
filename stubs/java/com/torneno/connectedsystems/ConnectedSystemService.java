// Stand-in for the platform: in-memory store of connected systems and their viewers, answering the current user's rights.
package com.torneno.connectedsystems;

import com.torneno.security.auth.SpringSecurityContextHelper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectedSystemService {
  private final Map<String, Set<String>> viewersByUuid = new ConcurrentHashMap<>();

  public void put(String connectedSystemUuid, Set<String> viewerUsernames) {
    viewersByUuid.put(connectedSystemUuid, Set.copyOf(viewerUsernames));
  }

  public boolean isUserViewer(String connectedSystemUuid) {
    String user = SpringSecurityContextHelper.getCurrentUser();
    return user != null && viewersByUuid.getOrDefault(connectedSystemUuid, Set.of()).contains(user);
  }
}
