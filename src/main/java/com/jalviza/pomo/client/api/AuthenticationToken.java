/*
 * Read-only view of an authentication token: the user's identity fields and roles, role checks,
 * expiry, and the token's text form.
 */
package com.jalviza.pomo.client.api;

public interface AuthenticationToken {
  String getClientId();

  String getEmployeeId();

  String getFirstName();

  String getLastName();

  String[] getRoles();

  String getUserId();

  String getUserName();

  boolean hasRole(String roleName);

  boolean isExpired();

  boolean isMobiiliKatiUser();

  boolean isSjkUser();

  @Override
  String toString();
}
