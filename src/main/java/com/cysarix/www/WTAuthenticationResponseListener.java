package com.cysarix.www;

/**
 * Told, on the UI thread, how the sign-in server answered.
 */
public interface WTAuthenticationResponseListener {

	public void receivedResponse(WTAuthenticationResponseResult result);
}
