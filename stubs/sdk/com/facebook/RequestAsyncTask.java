// Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs Graph requests off the main thread and
// calls each request's callback back on it.
package com.facebook;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
	private static final String TAG = "FacebookRequestTask";
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... unused) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			responses.add(request.run());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < requests.length; i++) {
			Log.d(TAG, "completed: " + responses.get(i));
			requests[i].complete(responses.get(i));
		}
	}
}
