// Stand-in for the ad and points SDK, which no registry serves: the callback that gets the points balance.
package com.HornGanmes.RET;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
