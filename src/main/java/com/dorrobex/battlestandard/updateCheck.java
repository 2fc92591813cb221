/*
 * Asks a server whether a newer build exists and, if so, prompts the user to fetch it. The
 * constructor immediately posts this device's type code and installed version name. A JSON reply
 * with code 0 passes its data object to update, which ignores replies meant for the other device
 * type. It then shows either a forced dialog (update only) or an optional one (update or cancel).
 * Pressing update starts UpdateService with the reply's url, version, force flag and content, plus
 * the cache directory.
 */
package com.dorrobex.battlestandard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class updateCheck {
	
	/**
	 * Device type codes that are sent to the server and compared with its reply; zhanqiMD.isPad
	 * selects 4 instead of 3.
	 */
	private final int ANDROIDEVICE = 3;	
	private final int ANDROIDPAD = 4;	
	private String PACKAGENAME = "com.youname.theapp";	
	private final Context mContext;

	public updateCheck(Context context) {		
		mContext = context;
		// Must be set before checkVersion, because getVersionName uses it for the lookup.
		PACKAGENAME = mContext.getPackageName();
		// Simply constructing the object starts the asynchronous check; its callbacks fire later.
		checkVersion();		
	}

	private String getVersionName(Context context) {
	 // Returned when the package lookup throws.
	 String version = "0.0.0.0";
	 try {
		 version = context.getPackageManager().getPackageInfo(PACKAGENAME, 0).versionName;
	 } catch (Exception e) {
		 e.printStackTrace();
	 }
	 return version;
	}
		
	public void checkVersion() {
		String urlString = "https://updates.example/api/touch/apps.version";
		AsyncHttpClient client = new AsyncHttpClient();
		// A timeout of 1000 ms.
		client.setTimeout(1000);
		
		RequestParams params = new RequestParams();
		if(zhanqiMD.isPad){
			params.put("type", ANDROIDPAD);
		} else {
			params.put("type", ANDROIDEVICE);
		}
		params.put("version", getVersionName(mContext));
		
		// The failure, retry and start callbacks do nothing, so a failed check just shows no
		// dialog.
		client.post(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

			@Override
			public void onRetry(int retryNo) {
			}

			@Override
			public void onStart() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				Logger.v("Version Check OK");				
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody, "UTF-8"));
					int code = jsonObject.getInt("code");
					// Only code 0 with a data object leads to a prompt. Any other reply is dropped
					// silently, and a parse error is logged.
					if(code == 0 && jsonObject.has("data")){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						update(dataObject);					
					}
				} catch (Exception ex) {
					Logger.e("Version Check: "+ex.getMessage());
				}
			}
		});

	}

	public void update(final JSONObject jsonObject) throws JSONException {
		int isforce = 0;
		try {
			// A reply for the other device type returns without a dialog. If type or force is
			// missing, the exception is logged and isforce stays 0, so the optional dialog is
			// shown.
			int DeviceType = jsonObject.getInt("type");
			if(zhanqiMD.isPad){
				if (DeviceType != ANDROIDPAD){
					return;
				}
			} else {
				if (DeviceType != ANDROIDEVICE) {
					return;
				}
			}			
			isforce = jsonObject.getInt("force");
		} catch (Exception ex) {
			Logger.e("Version Check: "+ex.getMessage());
		}
		
		// The forced dialog cannot be dismissed by back or by touching outside, and it offers only
		// the update button. In both branches, a missing content throws JSONException to the
		// caller.
		if (isforce != 0) {
			new AlertDialog.Builder(mContext)
				.setTitle("战旗升级")
				.setMessage(jsonObject.getString("content"))
				.setCancelable(false)
				.setPositiveButton("去更新",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The values are read again on click; if url or version is
								// missing, the error is logged and the service is not started.
								int isforce = jsonObject.getInt("force");
								String version = jsonObject.getString("version");
								String content = jsonObject.getString("content");
								String url = jsonObject.getString("url");
								
								Intent updateIntent = new Intent(mContext, UpdateService.class);
								updateIntent.putExtra("url", url);
								updateIntent.putExtra("version", version);
								updateIntent.putExtra("force", isforce);
								updateIntent.putExtra("content", content);
								// cachedir becomes the download folder in UpdateService.
								updateIntent.putExtra("cachedir", mContext.getCacheDir().toString());
								mContext.startService(updateIntent);
								} catch (Exception ex) {
									Logger.e("Version Check: "+ex.getMessage());
								}
							}
						}).show()
						.setCanceledOnTouchOutside(false);
		} else {
			new AlertDialog.Builder(mContext)
				.setTitle("战旗升级")
				.setMessage(jsonObject.getString("content"))
				.setPositiveButton("去更新", 
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								int isforce = jsonObject.getInt("force");
								String version = jsonObject.getString("version");
								String content = jsonObject.getString("content");
								String url = jsonObject.getString("url");
								
								Intent updateIntent = new Intent(mContext, UpdateService.class);
								updateIntent.putExtra("url", url);
								updateIntent.putExtra("version", version);
								updateIntent.putExtra("force", isforce);
								updateIntent.putExtra("content", content);
								updateIntent.putExtra("cachedir", mContext.getCacheDir().toString());
								mContext.startService(updateIntent);
								} catch (Exception ex) {
									Logger.e("Version Check: "+ex.getMessage());
								}
						}
					})
				.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}	
	}
}
