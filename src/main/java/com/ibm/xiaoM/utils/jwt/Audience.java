/*
 * Spring Boot binds this bean from the audience.* properties, and Jwt reads it when it signs
 * tokens.
 */
package com.ibm.xiaoM.utils.jwt;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The JWT settings (audience.*): who the token is for, the base64 signing secret, the issuer and
 * how long a token lives.
 */
@Component
@ConfigurationProperties(prefix = "audience")
public class Audience {
    /**
     * Becomes the token's aud claim.
     */
    private String clientId;

    /**
     * Jwt signs with the base64-decoded bytes of this value, so a check must decode the same value
     * to get the same key.
     */
    private String base64Secret;

    private String name;

    /**
     * The token's life in seconds; e.g. 3600 puts exp one hour after iat.
     */
    private int expiresSecond;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getBase64Secret() {
        return base64Secret;
    }

    public void setBase64Secret(String base64Secret) {
        this.base64Secret = base64Secret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getExpiresSecond() {
        return expiresSecond;
    }

    public void setExpiresSecond(int expiresSecond) {
        this.expiresSecond = expiresSecond;
    }
}
