/*
 * Reads the header and claims of a compact JWT by cutting away everything after its last dot. It
 * then hands the rest to the jjwt parser as an unsigned token.
 */
package com.jalviza.pomo.client.apiv3;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Header;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;

/**
 * Parses the claims of a JWT without verifying its signature. Used when no verification key is
 * configured. The token must still be well formed and not expired: an expired token raises
 * ExpiredJwtException (which carries the claims) and a broken one a JwtException.
 */
class UnsignedJwtParser {

    Jwt<Header, Claims> parseClaimsJws(String token) {
        // For "a.b.c" the last dot is at index 3, so substring(0, 4) keeps "a.b."; a token already
        // ending in a dot is passed on unchanged. Null or a string with no dot gives -1 and is
        // rejected before substring runs.
        int signatureStart = token == null ? -1 : token.lastIndexOf('.');
        if (signatureStart < 0) {
            throw new MalformedJwtException("JWT string is missing its parts: " + token);
        }
        // Drop the signature, if any, and parse "header.payload." as an unsigned JWT
        return Jwts.parser().parseClaimsJwt(token.substring(0, signatureStart + 1));
    }
}
