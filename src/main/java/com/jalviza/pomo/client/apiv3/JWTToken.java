/*
 * Parses an encoded JWT once, in the constructor, into jjwt Claims, then serves typed reads of
 * those claims. When a Base64 X.509 RSA public key is given, the signature is checked with it. Key
 * loading errors are rethrown as SignatureException, so callers see a single signature failure
 * type. An expired token either propagates ExpiredJwtException or, when expiry is ignored, keeps
 * the claims carried by that exception.
 */
package com.jalviza.pomo.client.apiv3;

import android.util.Base64;
import android.util.Log;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Wrapper for a JWT parsed with the jjwt library.
 */
public class JWTToken {
    private static final String logTag = JWTToken.class.getSimpleName();

    /**
     * Kept verbatim so getEncoded returns exactly the text that was parsed.
     */
    private final String encoded;
    private final Claims claims;

    /**
     * Parse failures other than expiry, such as a bad signature or a malformed token, propagate as
     * jjwt exceptions. SessionImpl maps them to SessionException.
     */
    JWTToken(final String encoded, final String publicKey, final boolean ignoreExpiration) {
        this.encoded = encoded;
        Claims claims;
        try {
            claims = parseClaims(encoded, publicKey);
        } catch (ExpiredJwtException ex) {
            if(ignoreExpiration) {
                // jjwt attaches the parsed claims to ExpiredJwtException, so the token stays
                // usable, but isExpired will still report true.
                claims = ex.getClaims();
            } else {
                throw ex;
            }
        }
        this.claims = claims;
    }

    private Claims parseClaims(final String encoded, final String publicKeyBase64)
    {
        Jwt jwt;
        if (publicKeyBase64 == null || publicKeyBase64.isEmpty()) {
            // disable signature verification
            jwt = new UnsignedJwtParser().parseClaimsJws(encoded);
        } else {
            // verify signature
            JwtParser parser = Jwts.parser();
            try {
                Key publicKey = loadPublicKey(publicKeyBase64);
                parser.setSigningKey(publicKey);
            } catch (NoSuchAlgorithmException |
                    InvalidKeySpecException |
                    IllegalArgumentException ex) {
                // Base64.decode throws IllegalArgumentException on bad input, so an undecodable
                // key also ends up here.
                throw new SignatureException("Invalid public key, unable to verify signature", ex);
            }
            // Throws if the token is unsigned, signed with another key, malformed or expired.
            jwt = parser.parseClaimsJws(encoded);
        }
        return (Claims) jwt.getBody();
    }

    private Key loadPublicKey(String keyBase64)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        // Expects the Base64 of a DER X.509 SubjectPublicKeyInfo. Other key encodings fail in
        // generatePublic with InvalidKeySpecException.
        byte[] publicKeyBytes = Base64.decode(keyBase64, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        // Only RSA keys are accepted.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Get the value of a claim
     * Claim examples: "aud", "iss", "exp"
     *
     * @param claim name of the claim
     * @return claim value. The type of the return value depends on the
     * type of the claim.
     */
    public Object getClaim(String claim) {
        // Delegates to the Claims map, so a missing claim returns null.
        return claims.get(claim);
    }

    /**
     * Get all claims in this JWT.
     *
     * @return claims in the JWT
     */
    public Claims getClaims() {
        return this.claims;
    }

    /**
     * Get the original encoded form of the token
     *
     * @return token in encoded form
     */
    public String getEncoded() {
        return encoded;
    }

    /**
     * Get token expiration date. This also accessible using
     * {@link #getClaim(String)}, however this method has a more appropriate
     * return type and also logs that no expiration date exists.
     *
     * @return expiration date, or null if the token does not have
     * an expiration date
     */
    public Date getExpiration() {
        Date claim = claims.getExpiration();
        if (claim == null) {
            Log.d(logTag, "Token does not contain expiration info");
        }
        return claim;
    }

    /**
     * Get claim value as a {@link List}. The claim value can be a scalar or
     * a collection.
     *
     * @param claim name of the claim
     * @return claim values, or an empty list if the claim does not exists
     */
    public List<String> getListClaim(String claim) {
        // A claim ["a", "b"] gives ["a", "b"], a scalar "admin" gives ["admin"], and a number 5
        // gives ["5"]. Each element is converted with toString.
        Object rawClaim = getClaim(claim);

        if (rawClaim == null) {
            return Collections.emptyList();
        } else if (rawClaim instanceof Collection) {
            Collection rawCollection = (Collection) rawClaim;
            List<String> values = new ArrayList<>();
            for (Object object : rawCollection) {
                values.add(object.toString());
            }
            // A new list is built on every call, so callers may modify it. The empty and singleton
            // results are immutable.
            return values;
        } else {
            // scalar
            return Collections.singletonList(rawClaim.toString());
        }
    }

    /**
     * Get claim value as a String. The claim value can be a scalar or a
     * collection
     * <p>
     * In case of a collection:
     * <ul>
     * <li>if size == 0, then returns empty String ("")</li>
     * <li>if size == 1, returns the element as a string</li>
     * <li>if size > 1, returns raw string (e.g. ArrayList#toString())</li>
     * </ul>
     *
     * @param claim name of the claim
     * @return String representation
     */
    public String getStringClaim(String claim) {
        String stringClaim = null;
        Object rawClaim = getClaim(claim);
        if (rawClaim == null) {
            stringClaim = null;
        } else if (rawClaim instanceof Collection) {
            Collection multi = ((Collection) rawClaim);
            // ["x"] gives "x", while ["x", "y"] gives the collection's own toString, such as "[x,
            // y]" for a list.
            switch (multi.size()) {
                case 0:
                    stringClaim = "";
                    break;
                case 1:
                    stringClaim = multi.iterator().next().toString();
                    break;
                default:
                    stringClaim = rawClaim.toString();
            }
        } else {
            stringClaim = rawClaim.toString();
        }

        return stringClaim;
    }

    /**
     * Check if the token is expired
     *
     * @return true if the token has an expiration date and the date has passed,
     * false otherwise
     */
    public boolean isExpired() {
        Date exp = getExpiration();
        if (exp == null) {
            return false;
        } else {
            Date now = new Date();
            // Date.after is strict, so a token whose expiry equals the current millisecond is not
            // yet expired.
            if (now.after(exp)) {
                Log.d(logTag, "Token expired, exp date: " + exp.toString() +
                        ", now: " + now.toString());
                return true;
            } else {
                Log.d(logTag, "Token timewise valid, exp date: " +
                        exp.toString() + ", now: " + now.toString());
                return false;
            }
        }
    }
}
