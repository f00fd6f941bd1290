package com.cysarix.www;

/**
 * The sign-in server's answer as a code, with a message that says it in words.
 */
public class WTAuthenticationResponseResult {

	public enum WTAuthenticationResponseCode {
		CODE_AUTH_OK,
		CODE_AUTH_FAILED,
		CODE_AUTH_EXPIRED,
		CODE_AUTH_SERVER_NOT_RESPONDING,
		CODE_AUTH_NO_CONNECTION
	}

	private final WTAuthenticationResponseCode responseCode;
	private final String message;

	public WTAuthenticationResponseResult(WTAuthenticationResponseCode responseCode, String message) {
		this.responseCode = responseCode;
		this.message = message;
	}

	public WTAuthenticationResponseCode getResponseCode() {
		return responseCode;
	}

	public String getMessage() {
		return message;
	}
}
