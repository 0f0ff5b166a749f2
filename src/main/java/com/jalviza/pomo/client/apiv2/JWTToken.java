/*
 * Wraps one encoded JWT together with its parsed claims. The constructor parses the token at once
 * and, when a key is given, also verifies it, so an invalid or expired token fails at construction
 * and every instance has claims to read. The getters then turn claim values into lists, strings
 * and an expiry check. SessionImpl builds one of these per token during init.
 */
package com.jalviza.pomo.client.apiv2;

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
 * JSON Web Token.
 */
public class JWTToken {
    private static final String LOG_TAG = JWTToken.class.getSimpleName();

    /**
     * Set once in the constructor; with ignoreExpired set, these are the claims carried by the
     * expiry exception.
     */
    private final Claims claims;
    private final String encodedToken;

    /*default*/ JWTToken(String encodedToken, String publicKey) {
        // Expiry is not ignored here, so an expired token makes this constructor throw
        // ExpiredJwtException.
        this(encodedToken, publicKey, false);
    }

    /*default*/ JWTToken(String encodedToken, String publicKey, boolean ignoreExpired) {
        this.encodedToken = encodedToken;

        Claims claims = null;

        try {
            // Other JWT exceptions, such as a signature mismatch, propagate unchanged.
            claims = parseClaims(encodedToken, publicKey);
        } catch (ExpiredJwtException e) {
            if (ignoreExpired) { // We may still want the claims
                claims = e.getClaims();
            } else {
                throw e;
            }
        }

        this.claims = claims;
    }

    private Claims parseClaims(String encodedToken, String publicKey) {
        Jwt token;

        // A null or empty key routes the token to UnsignedJwtParser, so no signature is checked on
        // that path.
        if (publicKey == null || publicKey.isEmpty()) {
            // No verification key given
            token = new UnsignedJwtParser().parseClaimsJws(encodedToken);
        } else {
            // Verify the signature with the given Base64-encoded
            // X.509 RSA public key
            JwtParser parser = Jwts.parser();

            try {
                Key key = buildPublicKey(publicKey);
                parser.setSigningKey(key);
            } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                // Wraps key-building failures in a JWT SignatureException, so callers such as
                // SessionImpl.init handle them alongside other JwtException types.
                throw new SignatureException("Invalid public key, " +
                        "unable to verify signature", e);
            }

            // Throws if the signature does not match the key or if the token has expired.
            token = parser.parseClaimsJws(encodedToken);
        }

        // The cast holds because parseClaimsJws yields a claims body.
        return (Claims) token.getBody();
    }

    private Key buildPublicKey(String modulus)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The text is taken as Base64 of an X.509-encoded key; bytes that do not form such a key
        // make generatePublic throw InvalidKeySpecException.
        byte[] modulusBytes = Base64.decode(modulus, Base64.DEFAULT);

        // TODO: This assumes X.509 public keys, is it ok to assume that?
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(modulusBytes);
        // Only RSA keys are built here.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Key publicKey = keyFactory.generatePublic(keySpec);

        return publicKey;
    }

    /**
     * Gets the specified claim if set in the token.
     */
    public Object getClaim(String name) {
        return claims.get(name);
    }

    /**
     * Gets the claims contained in the transport token.
     */
    public Claims getClaims() {
        return claims;
    }

    /**
     * Gets the transport token in its encoded form.
     */
    public String getEncoded() {
        return encodedToken;
    }

    /**
     * Gets the specified claim as a list or an empty list
     * if the claim is not found.
     *
     * Collection values are returned element by element,
     * other values as a single-element list; all values
     * are converted to strings.
     */
    @SuppressWarnings("unchecked")
    public List<String> getListClaim(String name) {
        Object claimValue = getClaim(name);

        if (claimValue == null) {
            return Collections.emptyList();
        }

        // Example: a claim ["admin", 3] becomes ["admin", "3"], and a plain value 7 becomes ["7"].
        // A new list is built, so the stored claims are left unchanged.
        if (claimValue instanceof Collection) {
            Collection<Object> values = (Collection<Object>) claimValue;
            ArrayList<String> stringValues = new ArrayList<>();

            for (Object o : values) {
                stringValues.add(o.toString());
            }

            claimValue = stringValues;
        } else {
            claimValue = Collections.singletonList(claimValue.toString());
        }

        return (List<String>) claimValue;
    }

    /**
     * Gets the value of the specified claim as a
     * String or null if the claim is not found.
     */
    public String getStringClaim(String name) {
        Object claim = getClaim(name);

        if (claim == null) {
            return null;
        }

        // Example: [] gives "", and ["x"] gives "x". A list of two or more elements falls through
        // to the collection's own toString.
        if (claim instanceof Collection) {
            int size = ((Collection<?>) claim).size();

            if (size == 0) {
                claim = "";
            } else if (size == 1) {
                claim = ((Collection<?>) claim).iterator().next();
            }
        }

        return claim.toString();
    }

    /**
     * Return true if this token has expired, otherwise false.
     * Tokens that contain no expiration information are
     * considered to be valid.
     */
    public boolean isExpired() {
        Date exp = claims.getExpiration();

        if (exp == null) {
            // The lack of an expiration date
            // means the token "never expires"
            Log.d(LOG_TAG, "Token does not contain expiration info");
            return false;
        }

        Date now = new Date();

        // The comparison is strictly after, so a token whose expiry equals the current millisecond
        // still counts as valid.
        if (now.after(exp)) {
            Log.d(LOG_TAG, "Token expired" + ", exp date: " + exp.toString() +
                    ", now: " + now.toString());
            return true;
        }

        Log.d(LOG_TAG, "Token timewise valid" + ", exp date: " + exp.toString() +
                ", now: " + now.toString());
        return false;
    }
}
