/*
 * Checks that when the entry activity is started with WeChat's answer to a sign-in, it broadcasts
 * that answer inside the app and then finishes. The intent carries the extras that the WeChat
 * handleIntent reads, so the answer arrives as a sign-in response.
 */
package com.teltaria.zhanqiAndroidPad.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void aSignInResponseIsBroadcastInsideTheAppAndTheActivityFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		final List<Intent> received = new ArrayList<Intent>();
		// Because the receiver is not exported, broadcasts from other apps cannot reach it. The
		// list records each delivered intent in order.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("com.teltaria.zhanqiAndroidPad.weixinshare"), Context.RECEIVER_NOT_EXPORTED);

		// As the WeChat app starts the entry activity with its answer to a sign-in.
		Intent fromWeChat = new Intent(app, WXEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 1)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_ERR_STR, "ok")
				.putExtra(WXAPIFactory.EXTRA_AUTH_CODE, "auth-0815");
		// Only create() is run, so the broadcast and the finish have to come from onCreate or from
		// work it posts. Idling the main looper then delivers the queued broadcast.
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).create().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		Intent result = received.get(0);
		assertEquals("com.teltaria.zhanqiAndroidPad", result.getPackage());
		// The answer's fields map onto extras: errCode to "errCode", the command type to "type",
		// errStr to "msg" and the authorization code to "code". The -1 defaults make a missing
		// extra fail.
		assertEquals(0, result.getIntExtra("errCode", -1));
		assertEquals(1, result.getIntExtra("type", -1));
		assertEquals("ok", result.getStringExtra("msg"));
		assertEquals("auth-0815", result.getStringExtra("code"));
		assertTrue(activity.isFinishing());
	}
}
