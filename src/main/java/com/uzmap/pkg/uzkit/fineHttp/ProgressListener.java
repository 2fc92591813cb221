package com.uzmap.pkg.uzkit.fineHttp;

/** Upload progress of a MultipartBuilder body. */
interface ProgressListener {
	/** @param value percent of the body written so far, 0 to 100 */
	void onProgress(double value);
}
