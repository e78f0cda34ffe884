package com.lidroid.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alsatra.util.KeyUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.zalvovel.offlinemap.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the HTTP replacement that the app's requests and map downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	private static final String CITIES = "http://map.offlinemap.example/mapiface/ListCityToJSON.aspx";
	private static final String MAP = "http://map.offlinemap.example/download/map/hangzhou.mbtiles";

	@Before
	public void setUp() throws Exception {
		Device.setUp();
	}

	@Test
	public void failedRequestEndsInOnFailureOnTheMainThread() throws Exception {
		// the city list request as MapDownActivity signs it, but with a wrong key: the server refuses
		Events<String> refused = await(new HttpUtils().send(HttpMethod.POST, CITIES, signed("wrong"), new Events<String>())
				.getRequestCallBack());
		// A refused request gives onStart and then onFailure, with the status code and reason as
		// msg, and never onSuccess.
		assertEquals(Arrays.asList("start", "failure 403 Forbidden"), refused.seen);
		// Each callback event is checked against the main looper.
		assertFalse(refused.offMain);

		// nothing listens: the retries fail too, and the failure still comes on the main thread
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		HttpUtils http = new HttpUtils();
		// With one retry, the callback still sees only one start and one failure. Retries repeat
		// neither onStart nor onFailure.
		http.configRequestRetryCount(1);
		Events<String> dead = await(http.send(HttpMethod.POST, "http://127.0.0.1:" + socket.getLocalPort() + "/x", null,
				new Events<String>()).getRequestCallBack());
		assertEquals(2, dead.seen.size());
		assertTrue(dead.seen.get(1), dead.seen.get(1).startsWith("failure"));
		assertFalse(dead.offMain);

		// the right key (KeyUtils.getSignKey of the sendDate) is answered
		String sendDate = KeyUtils.getSendDate(System.currentTimeMillis());
		Events<String> ok = await(new HttpUtils().send(HttpMethod.POST, CITIES, signed(KeyUtils.getSignKey(sendDate)),
				new Events<String>()).getRequestCallBack());
		// Only the last event is checked, since onStart comes first.
		assertEquals("success", ok.seen.get(ok.seen.size() - 1));
		assertTrue(ok.result, ok.result.contains("hangzhou.mbtiles"));
	}

	@Test
	public void downloadResumesAPartialFile() throws Exception {
		// This path is relative to the working directory the tests run in.
		byte[] whole = Files.readAllBytes(new File("stubs/standin-data/files/download/map/hangzhou.mbtiles").toPath());
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "zalvovel/hangzhou.mbtiles");
		target.getParentFile().mkdirs();
		// a partial file whose bytes differ from the server's: only a Range request keeps them
		byte[] part = new byte[10000];
		Arrays.fill(part, (byte) 'X');
		Files.write(target.toPath(), part);
		// The expected bytes are the server's file with its first 10000 bytes replaced by the
		// local 'X's. The download continues from offset 10000.
		byte[] expected = whole.clone();
		System.arraycopy(part, 0, expected, 0, part.length);

		Events<File> resumed = await(new HttpUtils().download(MAP, target.getPath(), true, new Events<File>())
				.getRequestCallBack());
		assertEquals("success", resumed.seen.get(resumed.seen.size() - 1));
		assertEquals(target, resumed.result);
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
		// total and current report the whole file length, not just the appended part.
		assertEquals(whole.length, resumed.total);
		assertEquals(whole.length, resumed.current);

		// a complete file is left as it is
		Events<File> again = await(new HttpUtils().download(MAP, target.getPath(), true, new Events<File>())
				.getRequestCallBack());
		// The file is already full length, so a second resumed download changes no byte.
		assertEquals("success", again.seen.get(again.seen.size() - 1));
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));

		// without autoResume the file is fetched whole
		await(new HttpUtils().download(MAP, target.getPath(), new Events<File>()).getRequestCallBack());
		// Without autoResume the 'X' prefix is overwritten by the server's bytes.
		assertArrayEquals(whole, Files.readAllBytes(target.toPath()));
	}

	private static RequestParams signed(String key) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("sendDate", KeyUtils.getSendDate(System.currentTimeMillis()));
		params.addQueryStringParameter("key", key);
		return params;
	}

	/** Runs the main looper until the request has ended (at most 20 s). */
	@SuppressWarnings("unchecked")
	private static <T> Events<T> await(RequestCallBack<T> callBack) throws InterruptedException {
		// This cast holds because every callback passed in is an Events.
		Events<T> events = (Events<T>) callBack;
		// Idling the main looper delivers the posted callbacks. The 10 ms sleep lets the request
		// thread move on. The loop gives up after 20000 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!events.ended() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// On timeout the message lists the events seen so far.
		assertTrue("request ended: " + events.seen, events.ended());
		return events;
	}

	/** Records the events of a request and whether any came off the main thread. */
	static class Events<T> extends RequestCallBack<T> {
		final List<String> seen = new ArrayList<String>();
		boolean offMain;
		T result;
		/**
		 * A value of -2 means onLoading was never called.
		 */
		long total = -2;
		long current;

		private void see(String event) {
			seen.add(event);
			// offMain stays true once any event has come off the main thread.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		boolean ended() {
			// A request has ended once an event after "start" arrives. onStart alone does not end
			// it.
			return !seen.isEmpty() && !seen.get(seen.size() - 1).equals("start");
		}

		@Override
		public void onStart() {
			see("start");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			this.total = total;
			this.current = current;
			// Progress is not added to seen, so seen holds only start and end events.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		@Override
		public void onSuccess(ResponseInfo<T> info) {
			result = info.result;
			see("success");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			see("failure " + msg);
		}
	}
}
