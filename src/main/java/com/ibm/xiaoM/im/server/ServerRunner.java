/*
 * Starts the Socket.IO server once Spring has finished building the context. The web handler is
 * registered on the server's default namespace and the servicer handler on the "serviceNamespace"
 * bean. The server is started only after both are added, so no connection or event arrives before
 * its annotated methods are bound.
 */
package com.ibm.xiaoM.im.server;

import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.ibm.xiaoM.im.server.handler.WebEventHandler;
import com.ibm.xiaoM.im.server.handler.WebServiceEventHandler;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

@Component
public class ServerRunner implements CommandLineRunner {
  /**
   * Arrives through the constructor, while the namespace and handlers are field-injected; all are
   * set before run is called.
   */
  private final SocketIOServer server;

  @Resource(name = "serviceNamespace")
  private SocketIONamespace serviceNamespace;

  @Autowired private WebServiceEventHandler webServiceEventHandler;

  @Autowired private WebEventHandler webEventHandler;

  @Autowired
  public ServerRunner(SocketIOServer server) {
    this.server = server;
  }

  @Override
  public void run(String... strings) throws Exception {
    server.addListeners(webEventHandler);
    serviceNamespace.addListeners(webServiceEventHandler);
    server.start();
  }
}
