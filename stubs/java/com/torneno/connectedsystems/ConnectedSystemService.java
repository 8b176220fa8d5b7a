// Stand-in for the platform: answers questions about connected systems and the current user's rights on them.
package com.torneno.connectedsystems;

public class ConnectedSystemService {
  public boolean isUserViewer(String connectedSystemUuid) {
    throw new UnsupportedOperationException("ConnectedSystemService.isUserViewer: not in the stand-in yet");
  }
}
