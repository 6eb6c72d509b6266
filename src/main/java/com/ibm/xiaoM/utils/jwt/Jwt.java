/*
 * Issues the HS256 token that a servicer's token cookie carries, taking the issuer, audience,
 * lifetime and key from the Audience bean.
 */
package com.ibm.xiaoM.utils.jwt;

import com.ibm.xiaoM.model.CustServiceRep;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Builds the login token of a servicer, signed with the secret of the Audience settings that
 * ServerSecurityInterceptor checks it with.
 */
@Component
public class Jwt {
    /**
     * Static so that the static tokenBuild can reach it. It stays null until Spring calls
     * setAudience, so tokenBuild works only after the context has started.
     */
    private static Audience audience;

    @Autowired
    public void setAudience(Audience audience) {
        Jwt.audience = audience;
    }

    /**
     * "bearer" and the token, with no space between, as the token cookie holds it.
     */
    public static String tokenBuild(CustServiceRep user) {
        long now = System.currentTimeMillis();
        // Issued-at and expiry come from the same instant. The product is taken in long, so e.g.
        // 86400 s gives 86 400 000 ms without overflow.
        String token = Jwts.builder()
                .setSubject(user.getAcctNo())
                .claim("userId", user.getId())
                .setIssuer(audience.getName())
                .setAudience(audience.getClientId())
                .setIssuedAt(new Date(now))
                .setExpiration(new Date(now + audience.getExpiresSecond() * 1000L))
                .signWith(SignatureAlgorithm.HS256, DatatypeConverter.parseBase64Binary(audience.getBase64Secret()))
                .compact();
        return "bearer" + token;
    }
}
