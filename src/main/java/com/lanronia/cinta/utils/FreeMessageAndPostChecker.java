/*
 * Limits free messages and comments per period according to the subscription plan, using counters
 * kept in UserPreferences. updateTimeFromNet runs on its own thread and compares a stored period
 * boundary with network time. Once the boundary has passed, it resets all three counters and moves
 * the boundary forward. The canSend methods read the plan from TaskUtils and check and bump the
 * counters.
 */
package com.lanronia.cinta.utils;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.apache.commons.net.time.TimeTCPClient;

public class FreeMessageAndPostChecker {

	/**
	 * Pool of public time hosts. One is picked at random on each attempt, so a failing host is
	 * likely to be skipped on a retry.
	 */
	private final static String[] hostnames = {
		"time-a-g.nist.gov",
		"time-b-g.nist.gov",
		"time-c-g.nist.gov",
		"time-d-g.nist.gov",
		"time-a-wwv.nist.gov",
		"time-b-wwv.nist.gov",
		"time-c-wwv.nist.gov",
		"time-d-wwv.nist.gov",
		"time-a-b.nist.gov",
		"time-b-b.nist.gov",
		"time-c-b.nist.gov",
		"time-d-b.nist.gov",
		"time.nist.gov",
		"utcnist.colorado.edu",
		"utcnist2.colorado.edu",
	};

	/**
	 * Exits without doing anything when there is no connection or when no boundary has been stored
	 * yet (stored value 0). Any exception, including an interrupted sleep, is printed and ends the
	 * thread.
	 */
	public static void updateTimeFromNet(final Context context) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if(TaskUtils.isInternetAvailable(context)) {
						long currenDateOfServer = UserPreferences.getCurrentDateFromServer(context);
						if(currenDateOfServer == 0) {
							return; // no date stored yet
						}
						Date dateFromUserDevice = new Date();
						dateFromUserDevice.setTime(currenDateOfServer);
						
						Date dateFromSystem = getCurrentDateFromServer(context);
						
						// Retries every 4 seconds until a time server answers. The thread
						// therefore keeps running for as long as every attempt fails.
						while(dateFromSystem == null) {
							// Sleep for 4 seconds before trying one more time
							Thread.sleep(4000);
							dateFromSystem = getCurrentDateFromServer(context);
						}
						
						
						// The counters reset only when network time is past the stored boundary,
						// so changing the device clock has no effect on this check.
						if(dateFromSystem.after(dateFromUserDevice)) {
							// reset the free counters and schedule the next check
							UserPreferences.setFreeMsgNo(context, 0);
							UserPreferences.setFreeShoutNo(context, 0);
							UserPreferences.setFreeShoutCommentNo(context, 0);
							
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(dateFromUserDevice);
							// The next boundary is 30 days after the old boundary, not after the
							// fetched time. If stored time T is far in the past, the new boundary
							// is T plus 30 days, and a later run can reset the counters again.
							calendar.add(Calendar.DATE, 30);
							
							UserPreferences.setCurrentDateFromServer(context, calendar.getTime().getTime());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private static Date getCurrentDateFromServer(Context context) {
		try {
			// The seed is the current time cast to int, and nextInt gives an index from 0 to
			// hostnames.length minus 1.
			Random random = new Random((int)TaskUtils.getCurrentSystemTime());
			int serverIndex = random.nextInt((hostnames.length));
			
			TimeTCPClient client = new TimeTCPClient();
			try {
				// A 60000 ms timeout is set before connecting, so an unresponsive host blocks a
				// single attempt for at most about a minute.
				client.setDefaultTimeout(60000);
				// get the date from a randomly chosen time server
				client.connect(hostnames[serverIndex]);

				return client.getDate();
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				// Disconnects in every case, even after a failed connect. Any failure makes the
				// method fall through to return null.
				client.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null; // failed, the caller may try again
	}
	
	/**
	 * The stored value counts messages already used. Plan 2 is always allowed without counting.
	 * Plan 1 allows 30: for example, a stored 29 becomes 30 and returns true, while a stored 30
	 * returns false. Any other plan has a limit of 0, so a send is allowed only while the stored
	 * count is negative.
	 */
	public static boolean canSendFreeMessage(Activity activity) {
		int freeMsgLeft = UserPreferences.getFreeMsgNo(activity);
		
		int planNo = TaskUtils.subscribedItemPlan(activity);
		int totalQty = 0;
		if(planNo == 1) {
			totalQty = 30;
		} else if(planNo == 2) {
			return true;
		}
		
		if(freeMsgLeft < totalQty) {
			UserPreferences.setFreeMsgNo(activity, ++freeMsgLeft);
			return true;
		}
		return false;
	}
	
	/**
	 * Plan 2 always returns true. For every other plan this returns true only while the stored
	 * count is negative, and it never changes the counter.
	 */
	public static boolean canSendFreeShout(Activity activity) {
		int freeMsgLeft = UserPreferences.getFreeShoutNo(activity);
		int planNo = TaskUtils.subscribedItemPlan(activity);
		if(planNo == 1) {
			return freeMsgLeft < 0;
		} else if(planNo == 2) {
			return true;
		}
		return freeMsgLeft < 0;
	}
	
	/**
	 * Outside plan 2 this allows a comment only while the stored count is negative, adding one to
	 * it each time it allows one.
	 */
	public static boolean canSendFreeShoutComment(Activity activity) {
		int freeMsgLeft = UserPreferences.getFreeShoutCommentNo(activity);
		int planNo = TaskUtils.subscribedItemPlan(activity);
		if(planNo != 2) {
			if(freeMsgLeft < 0) {
				UserPreferences.setFreeShoutCommentNo(activity, ++freeMsgLeft);
				return true;
			}
			return false;
		}
		return true;
	} 
}
