package app.auth;

/**
 * Error codes a QR-login server answers with; each name ends with its code.
 */
public enum ResponseCode {
  ERROR_400,
  ERROR_401,
  ERROR_404,
  ERROR_500
}
