/*
 * Checks the two error results HttpProcess builds itself when a call gets no usable reply: a
 * connection that can't be made, and an HTTP 200 whose body is not JSON. Each test points DefList
 * at a local port and sends GetHotWords through send().
 */
package com.sybelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenbedor.logic.params.GetHotWordsParam;
import com.zenbedor.logic.results.GetHotWordsResult;

/** The error replies HttpProcess makes itself, when no server or no JSON answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpProcessTest {

	private GetHotWordsResult send() {
		// Cleared so the request carries no login.
		UserConfig.xztoken = "";
		return new HttpProcess<GetHotWordsResult>().sendHttp("SuperAPI", "GetHotWords", new GetHotWordsParam(),
				GetHotWordsResult.class);
	}

	@Test
	public void noAnswerIsANetworkError() throws Exception {
		// A free port is taken and closed at once, so nothing listens there and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		DefList.SetUrl("http://127.0.0.1:" + port + "/?action=");
		GetHotWordsResult r = send();
		assertFalse(r.isOk);
		assertEquals(1, r.rcode);
		assertEquals("网络错误", r.error);
	}

	@Test
	public void unparsableAnswerIsAFormatError() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = socket.accept()) {
					// The request is read before the reply is written; Content-Length 9 matches
					// the nine bytes of not json!.
					s.getInputStream().read(new byte[8192]);
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\nContent-Length: 9\r\n\r\nnot json!".getBytes());
					out.flush();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			DefList.SetUrl("http://127.0.0.1:" + socket.getLocalPort() + "/?action=");
			GetHotWordsResult r = send();
			// Joined before the assertions, so the serving thread has finished with the socket
			// first.
			t.join();
			assertFalse(r.isOk);
			assertEquals("数据格式错误", r.error);
		}
	}
}
