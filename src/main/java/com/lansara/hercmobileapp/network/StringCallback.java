/*
 * Receives one string result: a response body or an error message.
 */
package com.lansara.hercmobileapp.network;

public interface StringCallback{
	void onResult(String result);
}
