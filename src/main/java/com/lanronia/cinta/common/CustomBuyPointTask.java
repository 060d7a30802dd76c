/*
 * Completes a point purchase with the server, then consumes the purchased item through the in-app
 * billing library. In the background it fetches a payment id and, only if that succeeds, marks the
 * payment done. In onPostExecute, a result of 1 shows a toast, consumes the last purchased item
 * saved in UserPreferences and tells the ActivityCallback.
 */
package com.lanronia.cinta.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.cylerex.json.GetPaymentIdResponse;
import com.cylerex.json.SetPaymentDoneResponse;
import com.lanronia.cinta.environment.FcsEnvironment;
import com.lanronia.cinta.interfaces.ActivityCallback;
import com.lanronia.cinta.utils.ServerRequestHandler;
import com.lanronia.cinta.utils.UserPreferences;

public class CustomBuyPointTask extends CustomAsyncTask<String, Void, SetPaymentDoneResponse>{

	private Context mContext;
	private ActivityCallback mActivityCallback;
	public static String TAG="CustomBuyPointTask";
	private BillingProcessor mBillingProcessor;
	public CustomBuyPointTask(Context context, ActivityCallback callback,
			BillingProcessor billingProcessor) {
		super(context,"Updating points..");
		mContext = context;
		mActivityCallback = callback;
		mBillingProcessor = billingProcessor;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected SetPaymentDoneResponse doInBackground(String... params) {
		GetPaymentIdResponse paymentResponse = ServerRequestHandler.getPaymentId(
				UserPreferences.getToken(mContext), params[0]);
		if(paymentResponse.getResult() == 1){
			return ServerRequestHandler.setPaymentDone(
					UserPreferences.getToken(mContext),
					paymentResponse.getPaymentid(),
					params[1],params[2]);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(SetPaymentDoneResponse result) {
		super.onPostExecute(result);
		// A null result throws inside the try and is only printed, so no toast, consume or
		// callback happens.
		try{
			if(result.getResult() == 1){
				Toast.makeText(mContext,"Successfully purchased point.",Toast.LENGTH_LONG).show();
				consumePurchasedItem();
				mActivityCallback.onTaskDone();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void consumePurchasedItem() {
		String purchasedItem = UserPreferences.getLasPurchasedItem(mContext);
		Log.d("BuyPoint", "last purchased item: "+purchasedItem);
		Boolean isConsumed = mBillingProcessor.consumePurchase(purchasedItem);
		// The saved item id is cleared only after a successful consume and stays saved on failure;
		// the toasts show only when the environment type is 1.
		if(isConsumed){
			if(FcsEnvironment.getAppEnvironment().getType() == 1){
			Toast.makeText(mContext, "Successfully consumed : "+purchasedItem, Toast.LENGTH_SHORT).show();
			}
			UserPreferences.saveLasPurchasedItem(mContext, "");
			Log.d(TAG, "consumed item id: "+purchasedItem);
		} else{
			if(FcsEnvironment.getAppEnvironment().getType() == 1){
				Toast.makeText(mContext, "Failed to consume : "+purchasedItem, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	

}
