/*
 * Validates a token against a base64 secret and returns its claims, turning every parse failure
 * into null.
 */
package com.ibm.xiaoM.utils.jwt;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import javax.xml.bind.DatatypeConverter;

public class JwtHelper {

    /**
     * The claims of a token signed with the base64 secret, or null when it is malformed, signed
     * otherwise or expired.
     */
    public static Claims parseJWT(String jsonWebToken, String base64Secret) {
        try {
            // The bearer prefix that Jwt.tokenBuild adds must be stripped first; otherwise parsing
            // fails and null comes back.
            return Jwts.parser()
                    .setSigningKey(DatatypeConverter.parseBase64Binary(base64Secret))
                    .parseClaimsJws(jsonWebToken).getBody();
        } catch (Exception e) {
            return null;
        }
    }
}
