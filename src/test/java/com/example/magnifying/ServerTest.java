/*
 * Robolectric tests for the app's network-facing screens: feedback sent from Inquiry, the version
 * check in Magnifying and Setting, the Update download, the Messagebox and Web screens, and the
 * httpjson multipart client. A test that needs a peer starts one on the port read from app_url.
 * serve starts an AppServer over a temporary folder holding server.properties and www/new.apk, and
 * answer starts a bare HttpServer that replies with fixed rows. Screens are chained by building
 * the next activity from the intent the previous one started, and results go back through
 * receiveResult. Timers and background replies are driven with the advance, waitFor and
 * waitForStart helpers inherited from AppTest.
 */
package com.example.magnifying;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import appserver.AppServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Set by serve or answer and stopped after each test. Both bind the same port, so a test calls
	 * at most one of them.
	 */
	private HttpServer server;

	int port() {
		// Binding the app's own app_url port lets the screens' real requests reach the test server
		// with no redirection.
		return Uri.parse(app.getString(R.string.app_url)).getPort();
	}

	/** Starts the server stand-in at app_url, whose latest version is the given one. */
	void serve(String version) throws Exception {
		// The version is the only key a test varies. adinittime 1800000 ms is 30 minutes, and
		// checkVersion waits for that value to appear in the setup slot as proof the reply was
		// stored.
		Files.writeString(folder.getRoot().toPath().resolve("server.properties"), "version=" + version
				+ "\nupdatetxt=新功能\nautoupdate=Y\nupdatefile=new.apk\nadname=2\nappid=11\npostid=22\nadinittime=1800000\n");
		// The three bytes "APK" are read back later from the file the installer intent points to.
		Files.writeString(folder.newFolder("www").toPath().resolve("new.apk"), "APK");
		server = AppServer.start(port(), folder.getRoot());
	}

	/** A server at app_url that answers every request with these rows. */
	void answer(String rows) throws Exception {
		// A backlog of 0 lets the system pick its default queue length.
		server = HttpServer.create(new InetSocketAddress("localhost", port()), 0);
		// The "/" context matches every path, so any request gets the same rows whatever its
		// method or body.
		server.createContext("/", exchange -> {
			byte[] body = rows.getBytes(UTF_8);
			// The length must be in bytes, not chars: "校验失败" is 4 chars but 12 UTF-8 bytes, and a
			// char count would cut the body short.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		if (server != null) {
			// A delay of 0 closes the socket at once, which frees the fixed port for the next
			// test.
			server.stop(0);
		}
	}

	/**
	 * Types the text, presses submit and returns the intent Inquiry starts next, which is the
	 * message box carrying the outcome in messagetxt.
	 */
	Intent submit(Inquiry inquiry, String text) throws Exception {
		((EditText) inquiry.findViewById(R.id.editTextTextMultiLine)).setText(text);
		inquiry.findViewById(R.id.submitbtn).performClick();
		return waitForStart(inquiry);
	}

	@Test
	public void feedbackIsKeptByTheServerAndItsSuccessBoxClosesTheScreen() throws Exception {
		// The same version on both sides keeps the version check out of this test.
		serve("2.4830");
		StaticValue.setupversion("2.4830");
		Inquiry inquiry = Robolectric.buildActivity(Inquiry.class).setup().get();
		Intent box = submit(inquiry, " 字太小\n请放大 ");
		assertEquals("感谢您的反馈", box.getStringExtra("messagetxt"));
		String kept = Files.readString(folder.getRoot().toPath().resolve("inquiries.txt"));
		// The stored line ends with tab-separated app name, version and content. The content is
		// trimmed of its outer spaces, and its newline is written as a backslash-n so each inquiry
		// stays on one line.
		assertTrue(kept, kept.endsWith("\t放大镜\t2.4830\t字太小\\n请放大\n"));
		// 200 is what a Messagebox OK returns when its resultCode is 0, and Inquiry finishes on
		// it.
		shadowOf(inquiry).receiveResult(box, 200, new Intent());
		assertTrue(inquiry.isFinishing());
	}

	@Test
	public void feedbackRefusedHereOrByTheServerOrUnansweredSaysWhy() throws Exception {
		Inquiry inquiry = Robolectric.buildActivity(Inquiry.class).setup().get();
		// Whitespace-only text is refused before any request is made, and the box repeats the
		// inquiry title.
		assertEquals(inquiry.getString(R.string.inquirytitle), submit(inquiry, " ").getStringExtra("messagetxt"));
		// Nothing listens on the port yet, so the request fails and submitfail is shown.
		assertEquals(inquiry.getString(R.string.submitfail), submit(inquiry, "字太小").getStringExtra("messagetxt"));
		// A first cell of "N" marks a refusal, and the second cell is shown verbatim. The submit
		// button is enabled again so the user can retry.
		answer("[[\"N\",\"校验失败\"]]");
		Intent box = submit(inquiry, "字太小");
		assertEquals("校验失败", box.getStringExtra("messagetxt"));
		assertTrue(inquiry.findViewById(R.id.submitbtn).isEnabled());
		// With no active network the connection check fails before any request is made.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(inquiry.getString(R.string.connectionErr), submit(inquiry, "字太小").getStringExtra("messagetxt"));
	}

	/**
	 * Starts the installed app, advances 5 s so the delayed check runs, then waits until the
	 * server's adinittime has been saved. That save shows the whole reply has been handled.
	 */
	Magnifying checkVersion() throws Exception {
		installed();
		Magnifying main = Robolectric.buildActivity(Magnifying.class).setup().get();
		advance(5000);
		waitFor(() -> setup.getsetupinfo(setup.adinittime).equals("1800000"));
		return main;
	}

	@Test
	public void newerVersionShowsTheRedPointAndTheUpdateMessageAndStoresTheSplashSettings() throws Exception {
		// 2.5000 is newer than the installed version, so the app asks to update.
		serve("2.5000");
		Magnifying main = checkVersion();
		Intent box = waitForStart(main);
		assertEquals(main.getString(R.string.upload_titletxt), box.getStringExtra("title"));
		assertEquals("新功能", box.getStringExtra("messagetxt"));
		// resultCode 7 is the code that Setting and Magnifying treat as "go to Update", as the
		// settings test below shows.
		assertEquals(7, box.getIntExtra("resultCode", 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.redpoin).getVisibility());
		assertEquals("2", setup.getsetupinfo(setup.adname));
		assertEquals("11", setup.getsetupinfo(setup.appid));
		assertEquals("22", setup.getsetupinfo(setup.postid));
	}

	@Test
	public void sameVersionDoesNothing() throws Exception {
		// Equal versions start no box and leave the red point hidden.
		serve("2.4830");
		Magnifying main = checkVersion();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.GONE, main.findViewById(R.id.redpoin).getVisibility());
	}

	@Test
	public void updateDownloadsWhileLoadingShowsThenHandsTheFileToTheInstaller() throws Exception {
		serve("2.5000");
		Magnifying main = checkVersion();
		Intent ask = waitForStart(main);
		// The box is built from a copy of the asking intent, so its extras match what the app
		// sent.
		Messagebox box = Robolectric.buildActivity(Messagebox.class, new Intent(ask)).setup().get();
		box.findViewById(R.id.okbtn).performClick();
		// The box's OK result is fed back to main, which then starts Update.
		shadowOf(main).receiveResult(ask, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
		Update update = Robolectric.buildActivity(Update.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Loading.isclose is a static flag raised when the download ends. Waiting on it avoids
		// racing the background transfer.
		waitFor(() -> Loading.isclose);
		// The newest start comes first.
		Intent install = shadowOf(update).getNextStartedActivity();
		Loading loading = Robolectric.buildActivity(Loading.class, shadowOf(update).getNextStartedActivity()).setup().get();
		assertEquals(update.getString(R.string.loading), ((TextView) loading.findViewById(R.id.title)).getText().toString());
		assertTrue(update.isFinishing());
		// The install intent is a plain VIEW with the APK MIME type. Its data path points at the
		// downloaded copy, whose content must equal the served file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK", Files.readString(new File(install.getData().getPath()).toPath()));
		// The updating flag is cleared once the file has been handed over.
		assertFalse(StaticValue.getupdating());
		waitFor(loading::isFinishing);
		assertTrue(loading.isFinishing());
	}

	@Test
	public void settingsVersionEntryOffersTheUpdateOrSaysTheVersionIsCurrent() throws Exception {
		serve("2.5000");
		DB.path = app.getFilesDir().getAbsolutePath();
		// The local 2.4830 is older than the served 2.5000, so the version entry asks to update.
		StaticValue.setupversion("2.4830");
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.button4).performClick();
		Intent ask = waitForStart(setting);
		assertEquals(7, ask.getIntExtra("resultCode", 0));
		// Sending back code 7 by hand is enough for Setting to start Update.
		shadowOf(setting).receiveResult(ask, 7, new Intent());
		assertEquals(Update.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		// Once the local version matches, the same entry only reports that the version is current.
		StaticValue.setupversion("2.5000");
		setting.findViewById(R.id.button4).performClick();
		assertEquals(setting.getString(R.string.version_current), waitForStart(setting).getStringExtra("messagetxt"));
	}

	@Test
	public void updateThatFailsSaysSo() throws Exception {
		// No server runs in this test and the first value is empty, so the download fails.
		StaticValue.setupdateinfo("", "Y", "new.apk");
		Update update = Robolectric.buildActivity(Update.class).setup().get();
		waitFor(() -> Loading.isclose);
		// The failure box was started after Loading, so it is popped first.
		assertEquals(update.getString(R.string.downloadfail), shadowOf(update).getNextStartedActivity().getStringExtra("messagetxt"));
		assertEquals(Loading.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
	}

	/** A message box opened as the app opens one, with a link in its text. */
	Messagebox box(String okbtntxt, int icontype, int resultCode) {
		// Menushow serves only as a host activity that can start the box.
		Activity host = Robolectric.buildActivity(Menushow.class).setup().get();
		// The arguments are title, HTML message, OK text, cancel text, icon type, the value
		// returned as resultvalue, and the result code.
		globalClass.Messagebox(host, "标题", "请看<a href=\"http://localhost/x\">说明</a>", okbtntxt, "取消", icontype, "v", resultCode);
		return Robolectric.buildActivity(Messagebox.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	@Test
	public void messageboxOkReturnsItsResultCodeOr200AndCancelNone() {
		// Icon type 1 selects the warning drawable. An OK with resultCode 62 returns 62 with "v"
		// as resultvalue.
		Messagebox box = box("好", 1, 62);
		assertEquals("标题", ((TextView) box.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.warning, shadowOf(((android.widget.ImageView) box.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		box.findViewById(R.id.okbtn).performClick();
		assertEquals(62, shadowOf(box).getResultCode());
		assertEquals("v", shadowOf(box).getResultIntent().getStringExtra("resultvalue"));
		// Icon type 0 selects the unknown drawable, and resultCode 0 makes OK fall back to 200.
		box = box("好", 0, 0);
		assertEquals(R.drawable.unknown, shadowOf(((android.widget.ImageView) box.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		box.findViewById(R.id.okbtn).performClick();
		assertEquals(200, shadowOf(box).getResultCode());
		box = box("好", 0, 62);
		// Cancel reacts to a touch-down rather than a click, and closes with RESULT_CANCELED.
		box.findViewById(R.id.cancelbtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(box.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(box).getResultCode());
	}

	@Test
	public void messageboxWithoutButtonsClosesOnTouchOrAfterTwentySecondsAndOpensItsLinks() {
		// Empty OK text hides the whole button row, and icon type 2 selects the ok drawable.
		Messagebox box = box("", 2, 0);
		assertEquals(View.GONE, box.findViewById(R.id.buttonlayout).getVisibility());
		assertEquals(R.drawable.ok, shadowOf(((android.widget.ImageView) box.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		TextView text = box.findViewById(R.id.messagetxt);
		// The message is rendered as HTML, so the anchor tags vanish and leave a clickable span.
		assertEquals("请看说明", text.getText().toString());
		ClickableSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0];
		// Nothing resolves the link yet, so the click starts no activity.
		link.onClick(text);
		assertNull(shadowOf(box).getNextStartedActivity());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/x"))
				.addCategory(Intent.CATEGORY_BROWSABLE).addCategory(Intent.CATEGORY_DEFAULT);
		// Registering a browsable VIEW handler lets the same click start the browser intent for
		// the link.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, new ResolveInfo());
		link.onClick(text);
		assertEquals(view.getData(), shadowOf(box).getNextStartedActivity().getData());
		// The box closes on its own at 20000 ms: 19900 ms is not enough, and the extra 100 ms
		// reaches the limit.
		advance(19900);
		assertFalse(box.isFinishing());
		advance(100);
		assertTrue(box.isFinishing());

		box = box("", 2, 0);
		// Without buttons, a touch-down anywhere on the layout closes the box.
		box.findViewById(R.id.mainLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(box.isFinishing());
	}

	@Test
	public void webShowsTheUrlWithItsTitle() {
		// The page title comes from headtitle and the address from url.
		Intent page = new Intent(app, Web.class).putExtra("url", "http://localhost/privacy.html").putExtra("headtitle", "隐私政策");
		Web web = Robolectric.buildActivity(Web.class, page).setup().get();
		assertEquals("隐私政策", ((TextView) web.findViewById(R.id.navigationTitle)).getText().toString());
		assertEquals("http://localhost/privacy.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.returnbtn).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void httpjsonPostsMultipartWithItsCheckValueAndFileKeepsTheSessionAndParsesTheRows() throws Exception {
		List<String> bodies = new ArrayList<>();
		List<String> cookies = new ArrayList<>();
		// Port 0 lets the system choose a free port, so this peer never clashes with app_url.
		HttpServer peer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		peer.createContext("/APP/x.php", exchange -> {
			bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			// A cookie is sent on every reply. The second request carries it back, which shows the
			// session is kept across separate httpjson instances.
			exchange.getResponseHeaders().add("Set-Cookie", "SESSID=abc; path=/");
			// An inner array becomes a row of two cells, and a bare string becomes a one-cell row.
			byte[] body = "[[\"a\",\"b\"],\"c\"]".getBytes(UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		peer.start();
		StaticValue.setupversion("2.4830");
		File photo = folder.newFile("p.jpg");
		Files.writeString(photo.toPath(), "PHOTO");
		List<ArrayList<String[]>> replies = new ArrayList<>();
		// Two rounds are needed: the first receives the cookie and the second shows it being sent.
		for (int i = 1; i <= 2; i++) {
			httpjson task = new httpjson("http://localhost:" + peer.getAddress().getPort() + "/");
			Map<String, String> param = new LinkedHashMap<>();
			// The numeric prefix before the dash is dropped from the field name, so "0-Content" is
			// sent as "Content".
			param.put("0-Content", "abc");
			// A path value is sent as a file part, not as text.
			param.put("1-photo", photo.getPath());
			task.setparam(param);
			task.setTaskHandler(new httpjson.HttpTaskHandler() {
				public void taskSuccessful(ArrayList<String[]> data, String type) {
					replies.add(data);
				}

				public void taskFailed(String type) {
				}
			});
			task.execute("x.php");
			// The loop counter is copied to a final local so the lambda can capture it.
			int expected = i;
			// Each reply must arrive before the next task starts, or the cookie would not be
			// stored yet.
			waitFor(() -> replies.size() == expected);
		}
		peer.stop(0);
		assertNull(cookies.get(0));
		assertEquals("SESSID=abc", cookies.get(1));
		String body = bodies.get(0);
		// Each text part carries its own type and length headers: "abc" gives a length of 3.
		assertTrue(body.contains("name=\"Content\"\r\nContent-Type: text/plain\r\nContent-Lenght: 3\r\n\r\nabc\r\n"));
		assertTrue(body.contains("name=\"V\""));
		// The added V field holds globalClass.stringtoMD5 of three fixed strings joined together.
		assertTrue(body.contains("\r\n\r\n" + globalClass.stringtoMD5("c3a*dd76a5s)fab" + "ab2." + "okd23^e#bld2ddef^") + "\r\n"));
		assertTrue(body.contains("filename=\"" + photo.getPath() + "\"\r\nContent-Type: file/*\r\n"));
		// The file bytes are followed directly by the next boundary.
		assertTrue(body.contains("\r\n\r\nPHOTO\r\n--"));
		assertArrayEquals(new String[] {"a", "b"}, replies.get(0).get(0));
		assertArrayEquals(new String[] {"c"}, replies.get(0).get(1));
	}
}
