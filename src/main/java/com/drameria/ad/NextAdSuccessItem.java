/*
 * Wraps a single request-time string, kept exactly as passed, with no parsing or checks.
 */
package com.drameria.ad;

/**
 * Names the banner that has shown, by the request time it carries as its tag.
 */
public class NextAdSuccessItem {
	public String requestTime;

	public NextAdSuccessItem(String requestTime) {
		this.requestTime = requestTime;
	}
}
