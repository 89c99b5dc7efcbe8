/* Stand-in for the Dianle offer-wall SDK: the callback of a points query or spend. */
package com.dlnetwork;

public interface DianleListener {
	/** The points balance, after the spend when one was asked for. */
	void onSuccess(int totalMoney);

	void onFailure(String error);
}
