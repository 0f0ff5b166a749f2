/*
 * Shared names for the broadcast protocol: the request and response actions, the extra keys, the
 * message names that tie a reply to its request, and the status values.
 */
package com.jalviza.pomo.client.api;

public class Constants {
  public static final String MESSAGE_GET_REFRESH_TOKEN = "get_refresh_token";
  public static final String MESSAGE_GET_SESSION = "get_session";
  public static final String MESSAGE_GET_STATUS = "get_status";
  public static final String MESSAGE_GET_TOKEN = "get_token";
  public static final String MESSAGE_LOGIN = "login";
  public static final String MESSAGE_LOGOUT = "logout";
  public static final String PARAMETER_IN = "param_in";
  public static final String PARAMETER_OUT = "param_out";
  /**
   * Int extra. ResponseReceiver reads it with a default of 0, so a reply without it counts as
   * STATUS_ERROR.
   */
  public static final String PARAMETER_STATUS = "param_status";
  public static final String POMO_REQUEST = "com.jalviza.intent.action.POMO_REQUEST";
  public static final String POMO_RESPONSE = "com.jalviza.intent.action.POMO_RESPONSE";
  public static final String STATUS_LOGGED_IN = "LOGGED_IN";
  public static final String STATUS_LOGGED_OUT = "LOGGED_OUT";
  public static final int STATUS_OK = 1;
  public static final int STATUS_ERROR = 0;

  public enum LoginStatus {
    LOGGED_IN,
    LOGGED_OUT
  }
}
