package com.calbevex.assistivetouch.logic.ad;

import android.content.Context;
import android.os.Handler;

/**
 * The offer wall the old theme shop paid themes with. An implementation reports its results to the
 * caller's Handler (TapJoyOfferLogic tells which messages).
 */
public class OfferLogic {

	public interface IOfferLogic {
		void init(Context context, Handler handler);

		void getPoints(Context context, Handler handler);

		void spendPoints(int pointsAmount, Context context, Handler handler);

		void awardPoints(int pointsAmount, Context context, Handler handler);

		void showOffer(Context context, Handler handler);
	}
}
