/*
 * Drives MainActivity under Robolectric against HTTP servers on this machine. Each test saves a
 * translation count under INT_KEY in the SP preferences and starts the activity. It then types
 * text, presses translate and reads the status line, the result box, the toasts and the dialogs.
 * Requests reach the local server because useServer sets the proxy properties that
 * AsyncHttpService.Post reads before each request. tearDown stops the last server given to
 * useServer and drops the AppConnect singleton, so each test begins with a points balance of 0.
 */
package com.example.com.yueyufanyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.HornGanmes.RET.AppConnect;
import com.actionbarsherlock.app.ActionBar;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import transapi.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The test expects this text both as the status line and as a toast once translation is held
	 * back.
	 */
	private static final String LIMIT = "翻译次数已经达到10次以上，继续翻译需要解锁，继续点击翻译解锁。";

	/**
	 * Only the server most recently passed to useServer is kept here, so tearDown stops just that
	 * one.
	 */
	private HttpServer server;
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop(0);
		}
		// close() nulls the singleton, so a points value set by reflection does not carry over
		// into the next test.
		AppConnect.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SP", 0);
	}

	/** Starts MainActivity with this many translations saved. */
	private MainActivity start(int saved) {
		// commit() writes synchronously, so the count is stored before setup() builds the
		// activity.
		prefs().edit().putInt("INT_KEY", saved).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private String text(int id) {
		return ((TextView) controller.get().findViewById(id)).getText().toString();
	}

	/** Points the app's proxy setting at a server on this machine. */
	private void useServer(HttpServer server) {
		this.server = server;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	/** A server that gives every request the same answer, and counts them. */
	private AtomicInteger answering(String body) throws Exception {
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port; useServer reads the real one back from
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// length() counts chars, which equals the byte count only because every body passed
			// here is ASCII.
			exchange.sendResponseHeaders(200, body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		useServer(server);
		return requests;
	}

	/** Types the text, presses translate and waits until the status line leaves 翻译中.... */
	private String translate(String text) throws Exception {
		((TextView) controller.get().findViewById(R.id.fromeditid)).setText(text);
		controller.get().findViewById(R.id.btntran).performClick();
		// Polls at most 1000 times with 20 ms sleeps, about 20 s, then returns whatever the status
		// reads, even if it is still 翻译中....
		for (int i = 0; i < 1000 && text(R.id.msg).equals("翻译中..."); i++) {
			Thread.sleep(20);
			// Tasks posted to the main looper, such as the reply callback, run only when the
			// looper is idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(R.id.msg);
	}

	@Test
	public void startsWithLanguagePairsAndSwitches() {
		ActionBar bar = start(0).getSupportActionBar();
		assertEquals("普通话", text(R.id.fromtxtid));
		assertEquals("粤语", text(R.id.totxtid));
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, bar.getNavigationMode());
		assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.locations).length,
				bar.getNavigationItemCount());
		((TextView) controller.get().findViewById(R.id.toeditid)).setText("結果");
		bar.setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("粤语", text(R.id.fromtxtid));
		assertEquals("普通话", text(R.id.totxtid));
		assertEquals("", text(R.id.toeditid));
		// A pause and resume cycle only has to complete without throwing.
		controller.pause().resume();
		assertFalse(Robolectric.buildActivity(LoadingActivity.class).setup().get().isFinishing());
	}

	@Test
	public void translatesBothWaysAndCounts() throws Exception {
		useServer(TranslateServer.start(0));
		start(0);
		// The server swaps words from its table one by one: 他→佢, 不→唔, 是→係, 在→喺, 看→睇, which gives
		// 佢唔係喺睇.
		assertEquals("翻译完成", translate("他不是在看"));
		assertEquals("佢唔係喺睇", text(R.id.toeditid));
		assertEquals(1, prefs().getInt("INT_KEY", 0));
		// Item 1 is the 粤语 to 普通话 pair, as the first test shows.
		controller.get().getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Going backwards, 佢→他, 冇→没有 and 乜嘢→什么, while 講 is not in the table and stays, which gives
		// 他没有講什么.
		assertEquals("翻译完成", translate("佢冇講乜嘢"));
		assertEquals("他没有講什么", text(R.id.toeditid));
		assertEquals(2, prefs().getInt("INT_KEY", 0));
	}

	@Test
	public void emptyTextSendsNothing() {
		start(0).findViewById(R.id.btntran).performClick();
		assertEquals("清输入翻译文字", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.msg));
	}

	@Test
	public void badRepliesAreRetriedTenTimes() throws Exception {
		// Each case pairs a reply body with the status line expected after all attempts fail: an
		// empty data list, or no data at all.
		String[][] cases = { { "{\"data\":[]}", "翻译失败请重试..." }, { "{}", "翻译失败请重试...需要联网..." } };
		for (String[] c : cases) {
			AtomicInteger requests = answering(c[0]);
			start(0);
			assertEquals(c[1], translate("是"));
			// One press is expected to cause exactly ten requests before the failure is reported.
			assertEquals(10, requests.get());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// Each pass stops its own server here, since the next answering call replaces the
			// field that tearDown stops.
			server.stop(0);
		}
	}

	@Test
	public void unreachableServiceShowsNetworkError() throws Exception {
		// Starting and then stopping a server gives a known port that refuses connections.
		answering("");
		server.stop(0);
		start(0);
		assertEquals("翻译失败请重试...网络出错...", translate("是"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void startsWithAdsOn() {
		start(0);
		// "1" matches the AdFlag value that AppConnect.getConfig returns.
		assertEquals("1", Setting.isShowAdString);
		// The AppConnect.showPopAd toast shows that the pop-up ad was requested at start.
		assertTrue(ShadowToast.showedToast("插屏广告"));
	}

	/** The balance of 0 that getPoints answers holds translation back once more than 10 are saved. */
	@Test
	public void limitStartsAfterTenTranslations() throws Exception {
		useServer(TranslateServer.start(0));
		start(10);
		// With 10 saved, the first translation still passes and raises the count to 11; the second
		// then meets the limit.
		assertEquals("翻译完成", translate("是"));
		assertEquals(LIMIT, translate("是"));
		assertTrue(ShadowToast.showedToast(LIMIT));
		// The offer-wall toast comes after the limit toast.
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pointsLiftTheLimit() throws Exception {
		useServer(TranslateServer.start(0));
		// The failure callback is called directly; with 11 saved, translation is still expected to
		// complete afterwards.
		start(11).getUpdatePointsFailed("offline");
		assertEquals("翻译完成", translate("是"));
		// AppConnect has no setter, so the balance is written through reflection on the shared
		// instance.
		Field points = AppConnect.class.getDeclaredField("points");
		points.setAccessible(true);
		points.setInt(AppConnect.getInstance(RuntimeEnvironment.getApplication()), 1);
		// A new activity, started after the balance became 1, is expected to translate even with
		// 11 saved.
		start(11);
		assertEquals("翻译完成", translate("是"));
	}

	@Test
	public void backOpensOneExitDialog() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		start(0).dispatchKeyEvent(back);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定退出吗？", shadowOf(dialog).getMessage().toString());
		assertNotNull(shadowOf(dialog).getView());
		// While the dialog is showing, a second back press must not build another one.
		controller.get().dispatchKeyEvent(back);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal posted by the button click take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		controller.get().dispatchKeyEvent(back);
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
