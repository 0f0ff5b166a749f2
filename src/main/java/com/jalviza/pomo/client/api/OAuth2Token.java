/*
 * Wraps a JWT string and reads its claims on demand. Every getter parses the whole token again
 * through ignoreSignatureAndParseClaims, so only the raw text is kept between calls. claimValues
 * turns each claim into a list of strings; single-valued getters take the first entry or an empty
 * string, and role checks ignore case. The claims field is a hand-off slot: the signing key
 * resolver writes it during parsing, and it is cleared right after being read.
 */
package com.jalviza.pomo.client.api;

import android.text.TextUtils;
import android.util.Log;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.SigningKeyResolverAdapter;
import io.jsonwebtoken.UnsupportedJwtException;

import java.security.Key;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class OAuth2Token implements AuthenticationToken {
  private static String clientIdClaim = "client_id";
  private static String nameClaim = "name";
  private static String employeeIdClaim = "employeeID";
  private static String userIdClaim = "userId";
  private static String firstNameClaim = "firstName";
  private static String lastNameClaim = "lastName";
  private static String rolesClaim = "roles";
  private static String sjkUserRole = "SG_ROLE_POMO_SJK_BasicUser";
  private static String katiUserRole = "SG_ROLE_POMO_KATI_BasicUser";
  private String token;
  /**
   * Written only by the resolver inside ignoreSignatureAndParseClaims, and reset to null there
   * after each parse.
   */
  Claims claims = null;

  /**
   * Example: a roles claim of ["A","B"] gives "A", while a missing claim or an unparsable token
   * gives "".
   */
  private String firstClaimValue(String claimName) {
    List<String> claimValues = claimValues(claimName);
    return claimValues.size() > 0 ? claimValues.get(0) : "";
  }

  OAuth2Token(String tokenString) {
    this.token = tokenString;
  }

  /**
   * A collection claim becomes one string per element via toString, and a scalar becomes a
   * one-element list. An empty token, an absent claim or a failed parse all give an empty list,
   * never null.
   */
  ArrayList<String> claimValues(String claimName) {
    ArrayList<String> result = new ArrayList<>();
    if (TextUtils.isEmpty(this.token)) {
      return result;
    }
    Claims parsedClaims = ignoreSignatureAndParseClaims(this.token);
    Object value = parsedClaims == null ? null : parsedClaims.get(claimName);
    if (value instanceof Collection) {
      Collection<?> claimArray = (Collection) value;
      for (Object o : claimArray) {
        result.add(o.toString());
      }
    } else if (value != null) {
      result.add(value.toString());
    }
    return result;
  }

  @Override
  public String getClientId() {
    return firstClaimValue(clientIdClaim);
  }

  @Override
  public String getEmployeeId() {
    return firstClaimValue(employeeIdClaim);
  }

  @Override
  public String getFirstName() {
    return firstClaimValue(firstNameClaim);
  }

  @Override
  public String getLastName() {
    return firstClaimValue(lastNameClaim);
  }

  @Override
  public String[] getRoles() {
    List<String> roles = claimValues(rolesClaim);
    // No roles gives a zero-length array, the same as the empty token.
    return (roles == null || roles.isEmpty()) ? new String[0] : roles.toArray(new String[roles.size()]);
  }

  @Override
  public String getUserId() {
    return firstClaimValue(userIdClaim);
  }

  @Override
  public String getUserName() {
    return firstClaimValue(nameClaim);
  }

  @Override
  public boolean hasRole(String roleName) {
    List<String> rolesValues = claimValues(rolesClaim);
    if (rolesValues.isEmpty()) {
      return false;
    }
    for (String role : rolesValues) {
      // Comparison ignores case: a claim value of "sg_role_pomo_sjk_basicuser" still matches
      // sjkUserRole.
      if (role.equalsIgnoreCase(roleName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each listed exception is caught and logged, never rethrown. The result is whatever the
   * resolver captured before the failure, or null if parsing stopped before the resolver ran.
   */
  public Claims ignoreSignatureAndParseClaims(String token) {
    String errorMessage = "Illegal argument when parsing token: ";
    RuntimeException error = null;
    try {
      // The resolver captures the claims and returns no key, so the signature is not verified.
      Jwts.parser().setSigningKeyResolver(new SigningKeyResolverAdapter() {
        @Override
        public Key resolveSigningKey(JwsHeader jwsHeader, Claims claims) {
          OAuth2Token.this.claims = claims;
          return null;
        }
      }).parseClaimsJws(token);
    } catch (ExpiredJwtException e) {
      error = e;
      errorMessage = "Failed to parse token, expired.";
    } catch (UnsupportedJwtException e) {
      error = e;
      errorMessage = "Unsupported JWT format: ";
    } catch (MalformedJwtException e) {
      error = e;
      errorMessage = "Malformed token: ";
    } catch (SignatureException e) {
      error = e;
      errorMessage = "Invalid signature: ";
    } catch (IllegalArgumentException e) {
      error = e;
    }
    if (error != null) {
      Log.e("OAuth2Token", errorMessage, error);
    }
    Claims result = this.claims;
    // Clearing the slot stops a later parse that fails early from returning this parse's claims.
    this.claims = null;
    return result;
  }

  @Override
  public boolean isExpired() {
    // Reads the exp claim. Only a date strictly before now counts as expired, so an exp equal to
    // the current instant is still valid.
    Claims c = ignoreSignatureAndParseClaims(this.token);
    Date exp = c.getExpiration();
    Date now = Calendar.getInstance().getTime();
    if (exp.before(now)) {
      Log.d("OAuth2Token", "Token expired, exp date: " + exp.toString() + ", now: " + now.toString());
      return true;
    }
    Log.d("OAuth2Token", "Token valid, exp date: " + exp.toString() + ", now: " + now.toString());
    return false;
  }

  @Override
  public boolean isMobiiliKatiUser() {
    return hasRole(katiUserRole);
  }

  @Override
  public boolean isSjkUser() {
    return hasRole(sjkUserRole);
  }

  @Override
  public String toString() {
    return this.token;
  }
}
