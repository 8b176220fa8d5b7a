// Stand-in for the platform: declares the connected system service.
package com.torneno.connectedsystems;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConnectedSystemServiceSpringConfig {
  @Bean
  public ConnectedSystemService connectedSystemService() {
    return new ConnectedSystemService();
  }
}
