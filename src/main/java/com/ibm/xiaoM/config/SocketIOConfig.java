/*
 * Builds the single Socket.IO server from the host, port and namespace properties, and registers
 * the servicer namespace on that same server as a second bean. Spring calls stop on the server
 * when the context closes.
 */
package com.ibm.xiaoM.config;

import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;

/**
 * The Socket.IO server: customers' pages and every handshake use its default namespace, the
 * servicer page the serviceNamespace. ServerRunner starts it.
 */
@org.springframework.context.annotation.Configuration
public class SocketIOConfig {

    /**
     * All three properties must be present, or the context fails to start.
     */
    @Value("${xiaom.im.server.host}")
    private String host;

    @Value("${xiaom.im.server.port}")
    private int port;

    @Value("${xiaom.im.server.namespace}")
    private String namespace;

    @Bean(destroyMethod = "stop")
    public SocketIOServer socketIOServer() {
        com.corundumstudio.socketio.Configuration config = new com.corundumstudio.socketio.Configuration();
        config.setHostname(host);
        config.setPort(port);
        // a restart binds the port again while the last connections still linger on it
        config.getSocketConfig().setReuseAddress(true);
        // a new session id per connection: else a second page of one browser sends the first one's
        // "io" cookie, gets its session id and takes its place
        config.setRandomSession(true);
        return new SocketIOServer(config);
    }

    @Bean
    public SocketIONamespace serviceNamespace(SocketIOServer server) {
        // The server bean above is injected here, so this namespace is served on the same host and
        // port as the default one.
        return server.addNamespace(namespace);
    }
}
