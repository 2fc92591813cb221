package com.uzmap.pkg.uzkit.fineHttp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Starts a request: FineHttp.request("post", param, listener, false). The listener is called on
 * the thread that runs the task.
 */
public final class FineHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public interface Listener {
		/** Called once per finished request, except a POST whose param.report is set. */
		void onResponse(Response response);

		/**
		 * Only with param.report set: state 0 with {progress, status 0} while a multipart body is
		 * sent (at most every 500 ms), then for a POST state 1 with {progress 100, status 1, or 2
		 * on failure, body, msg, statusCode}.
		 */
		void onReport(int state, JSONObject report);
	}

	/**
	 * Creates the task for the method, "get", "head", "post" or "put" (any other is a GET), and
	 * runs it on this thread when sync is set, else on a background thread.
	 * 
	 * @return the task, whose cancel() stops it
	 */
	public static BaseHttpTask request(String method, RequestParam param, Listener listener, boolean sync) {
		BaseHttpTask task;
		if ("head".equalsIgnoreCase(method)) {
			task = new ApacheHttpTask(param);
		} else if ("post".equalsIgnoreCase(method)) {
			task = new PostRequest(param);
		} else if ("put".equalsIgnoreCase(method)) {
			task = new PutRequest(param);
		} else {
			task = new UrlConnectionTask(param);
		}
		task.listener = listener;
		if (sync) {
			task.executeSync();
		} else {
			task.future = EXECUTOR.submit(task);
		}
		return task;
	}
}
