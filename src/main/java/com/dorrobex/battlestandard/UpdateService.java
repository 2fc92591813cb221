/*
 * Downloads an update APK in the background and hands it to the system installer. onStartCommand
 * takes the cache directory, URL and version from the intent, creates the target file, posts a
 * progress notification and starts a worker thread. That thread streams the file through
 * downloadFile, which advances the notification's progress bar, and then checks that the APK has
 * this app's package name and signature set. The result goes back as one message to a Handler,
 * which either opens the installer or reports the failure, and then stops the service.
 */
package com.dorrobex.battlestandard;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

@SuppressWarnings("deprecation")
public class UpdateService extends Service {
	/**
	 * Every notify call reuses this one id, so each update replaces the notification already
	 * shown.
	 */
	private int notification_id = 0;
	private NotificationManager notificationManager;
	private Notification notification;
	private Intent updateIntent;
	private PendingIntent pendingIntent;
	RemoteViews contentView;		
	/**
	 * These are static: the worker thread reads them after onStartCommand sets them, and a later
	 * start overwrites them.
	 */
	private static String down_url = "";
	private static String version = "";
	private String cachedir;
	private String app_name;
	
	public static File updateDir = null;
	public static File updateFile = null;
		
	//在缓存目录中创建下载文件
	public void createFile(String fname)
	{
		updateDir = new File(cachedir);
		// The path is cachedir plus app_name, e.g. cachedir/BattleStandard.x.apk for version x.
		updateFile = new File(updateDir + "/" + app_name);

		if(!updateDir.exists()){
			updateDir.mkdirs();
		}
		if(!updateFile.exists()){
			try {
				updateFile.createNewFile();
				// Readable by all users, writable only by the owner.
				updateFile.setReadable(true, false);
				updateFile.setWritable(true, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no download details, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		cachedir = intent.getStringExtra("cachedir");
		down_url = intent.getStringExtra("url");
		version = intent.getStringExtra("version");
		app_name =  "BattleStandard." + version +".apk";
		createFile(app_name);

		// The notification must exist before the thread starts, because downloadFile updates its
		// contentView.
		createNotification();	
		createThread();
		return super.onStartCommand(intent, flags, startId);
	}

	public void createThread(){
		// The Handler is created on the thread running onStartCommand, which is the main thread,
		// so handleMessage runs there and can update the notification and start activities.
		final Handler handler = new Handler()
		{
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					// 下载完成
					case DOWN_OK:
						// 点击安装PendingIntent
						Uri uri = Uri.fromFile(updateFile);
						Intent installIntent = new Intent(Intent.ACTION_VIEW);
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
						// NEW_TASK is needed to start an activity from a service context.
						installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// From here on, tapping the notification opens the installer instead of
						// returning to the app.
						pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent, 0);
						notification.setLatestEventInfo(UpdateService.this, "战旗TV " + version, "下载成功，点击安装", pendingIntent);
						
						notificationManager.notify(notification_id, notification);
						
						startActivity(installIntent);
						
						stopSelf();
						break;
					case DOWN_ERROR:
						// On failure, the earlier pendingIntent, which returns to
						// EntranceActivity, stays attached.
						notification.setLatestEventInfo(UpdateService.this, "战旗TV " + version, "下载失败", pendingIntent);
						notificationManager.notify(notification_id, notification);
						stopSelf();
						break;
					default:
						stopSelf();
						break;
				}
			}
		};
		// A single message object: each run sends it once, for either success or failure.
		final Message message = new Message();
		
		//启动线程开始执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 下载文件
				try {
					long downloadSize = downloadFile(down_url, updateFile.toString());
					// A zero-byte download, or a package whose name or signatures differ from this
					// app's, is handled the same way as a network error.
					if(downloadSize>0){
						if (!hasOwnSignature(updateFile)) {
							throw new Exception("fail!");
						}
						// down success
	                    message.what = DOWN_OK;
	                    handler.sendMessage(message);
					} else {
						throw new Exception("fail!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// down fail
	                message.what = DOWN_ERROR;
	                handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	//下载的安装包须与本应用包名及签名一致
	private boolean hasOwnSignature(File apk) {
		PackageManager pm = getPackageManager();
		// Reads the package name and signatures directly from the APK file; null means the file
		// could not be parsed.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Compares the signatures as sets, so their order does not matter, but the APK must
			// carry exactly this app's signers.
			return new HashSet<Signature>(Arrays.asList(ownInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The same by-name lookup, with a fallback to the compiled id when the result is 0.
	 */
	private int resID(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResIdID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
	
	private int layoutID(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResLayoutID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}

	private int drawableID(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResDrawableID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
	
	private final static int DOWN_ERROR = 0;

	private final static int DOWN_OK = 1;

	// 通知栏消息//
	@SuppressWarnings("deprecation")
	public void createNotification(){
		
		notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = drawableID("zqm_update", R.drawable.zq_thum_bg_hover);
		contentView = new RemoteViews(getPackageName(), layoutID("notification_item", R.layout.mo_alipay));
		contentView.setTextColor(resID("notificationTitle", R.id.mo_alipay_webView), Color.WHITE);
		contentView.setTextViewText(resID("notificationTitle", R.id.mo_alipay_webView),"战旗直播更新正在下载");
		// The progress bar starts at 0 out of 100, matching the percent values that downloadFile
		// sets.
		contentView.setProgressBar(resID("notificationProgress", R.id.mo_alipay_dialog_divider), 100, 0, false);
		notification.contentView = contentView;
		
		
		// 下载过程中点击通知返回应用
		updateIntent = new Intent(this, EntranceActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		notification.contentIntent = pendingIntent;

		notificationManager.notify(notification_id, notification);
	}
	
	/**
	 * In milliseconds, used for both the connect and read timeouts.
	 */
	private final static int TIMEOUT = 10000;
	
	public long downloadFile(String down_url,String file) throws Exception{   
        int down_step = 5;          //提示step
        int totalSize;                //文件总大小
        int downloadCount = 0;        //已经下载好的大小
        int updateCount = 0;          //已经通知的进度百分比
        int readsize = 0;            //每次读取到的数据大小

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        //获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // Only 404 is checked here. Other error statuses make getInputStream throw an IOException,
        // which also propagates to the caller.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new Exception("fail!");
        }
        InputStream is = httpURLConnection.getInputStream();
        // Passing false truncates any earlier partial file.
        OutputStream os = new FileOutputStream(file,false);
        byte buffer[]  = new byte[1024];

        while((readsize = is.read(buffer)) != -1){
                os.write(buffer, 0, readsize);
                downloadCount+=readsize;// 时时获取下载到的大小
                /**每当增加%5时执行一次**/
                if(updateCount == 0 || ((long) downloadCount*100/totalSize - down_step) >= updateCount ){
                        updateCount += down_step;
                  
                        // 改变通知栏
                        contentView.setTextViewText(resID("notificationTitle", R.id.mo_alipay_webView),"战旗直播更新正在下载:" + updateCount + "%");
                        contentView.setProgressBar(resID("notificationProgress", R.id.mo_alipay_dialog_divider), 100, updateCount, false);
                        notificationManager.notify(notification_id, notification);
                }
        }
        if(httpURLConnection!=null){
        	httpURLConnection.disconnect();
        }
        is.close();
        os.close();
        // The number of bytes read, which the caller requires to be above zero.
        return downloadCount;
	}
}
