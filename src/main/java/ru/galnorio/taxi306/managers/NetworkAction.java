/*
 * Describes one HTTP request and, after act() runs, holds its outcome. A NetworkActionBuilder
 * fills the final request fields, and build() copies them into the action. act() opens the
 * connection, sends any body, and stores the status, the body and two response headers in the
 * mutable rs* fields. Failures are not thrown: act() records them as Fault entries in faults, so
 * callers check haveFault() or getFirstFault() afterwards. toString() renders the request and the
 * response together as a readable log dump.
 */
package ru.galnorio.taxi306.managers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.galnorio.taxi306.utils.fault.Fault;

public final class NetworkAction {
	private static final String TAG = NetworkAction.class.getSimpleName();
	
	public final String method;
	public final String url;
	public final int timeout;
	
	/**
	 * Value for the Connection header; like every rq* field here, null means act() sends no such
	 * header.
	 */
	public final String gnConnection;

	public final String rqAccept;
	public final String rqCookie;
	public final String rqUserAgent;
	public final String rqeContentType;
	public final String rqeContentLength;
	public final String rqBody;
	
	/**
	 * Only the first Set-Cookie value is kept; it stays "" when act() fails or the server sends
	 * none.
	 */
	public String rsSetCookie = ""; // [HERE NOT Null Response Header]
	public String rseContentType = ""; // [HERE NOT Null Response Header] 
	
	public String rsBody = ""; // [HERE NOT Null Response Body]

	/**
	 * Stays 0 if act() fails before a status is read, so 0 means no status arrived.
	 */
	public int rsCode = 0;

	/**
	 * act() adds at most one Fault per call, since only one of its catch blocks runs; calling
	 * act() again on the same object appends to the same list.
	 */
	public final List<Fault> faults = new ArrayList<>();

	public boolean haveFault() {
		return faults.size() > 0;
	}

	public Fault getFirstFault() {
		// Null when the list is empty, so callers should test haveFault() first or check for null.
		return faults.size() > 0 ? faults.get(0) : null;
	}

	private NetworkAction(final NetworkActionBuilder builder) {
		this.method = builder.method;
		this.url = builder.url;
		this.timeout = builder.timeout;
		this.gnConnection = builder.gnConnection;
		this.rqAccept = builder.rqAccept;
		this.rqCookie = builder.rqCookie;
		this.rqUserAgent = builder.rqUserAgent;
		this.rqeContentType = builder.rqeContentType;
		this.rqeContentLength = builder.rqeContentLength;
		this.rqBody = builder.rqBody;
	}
		
	public static class NetworkActionBuilder {
		/**
		 * Defaults are GET, an empty URL and a 60000 ms (60 s) timeout used for both connecting
		 * and reading; an empty URL makes act() end with a MalformedURLException fault.
		 */
		private String method = "GET";
		private String url = "";
		private int timeout = 60000;
		private String gnConnection = null;
		private String rqAccept = null;
		private String rqCookie = null;
		private String rqUserAgent = null;
		private String rqeContentType = null;
		private String rqeContentLength = null;
		private String rqBody = null;

		public static NetworkActionBuilder newInstance() {
			return new NetworkActionBuilder();
		}

		private NetworkActionBuilder() {

		}

		public NetworkActionBuilder method(final String method) {
			this.method = method;
			return this;
		}

		public NetworkActionBuilder url(final String url) {
			this.url = url;
			return this;
		}

		public NetworkActionBuilder timeout(final int timeout) {
			this.timeout = timeout;
			return this;
		}

		public NetworkActionBuilder gnConnection(final String gnConnection) {
			this.gnConnection = gnConnection;
			return this;
		}

		public NetworkActionBuilder rqAccept(final String rqAccept) {
			this.rqAccept = rqAccept;
			return this;
		}

		public NetworkAction build() {
			return new NetworkAction(this);
		}
	}

	@Override
	public String toString() {
		String body;
		try{
        // Parsing and re-serialising compacts JSON bodies; an empty or non-JSON body makes
        // JSONObject throw, and the raw text is used instead.
        JSONObject json = new JSONObject(rsBody);
        body = json.toString();
        }
        catch(Exception e){
            e.printStackTrace();
            body = rsBody;
            }
		return "**********RESPONSE_CODE**********" + "\n"
				+ rsCode + "\n"
				+ "**********URL**********" + "\n"
				+ "[" + method + "] " + url + " \n"
				+ "**********REQUEST_HEADERS**********" + "\n"
				+ "Accept: " + rqAccept + " \n"
				+ "Cookie: " + rqCookie + " \n"
				+ "Content-Type: " + rqeContentType + " \n"
				+ "**********REQUEST_BODY**********" + "\n"
				+ rqBody + " \n"
				+ "**********RESPONSE_HEADERS**********" + "\n"
				+ "Set-Cookie: " + rsSetCookie + " \n"
				+ "Content-Type: " + rseContentType + " \n"
				+ "**********RESPONSE_BODY**********" + "\n"
				+ body;
	}

	public void act() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(this.url);
			urlConnection = (HttpURLConnection) url.openConnection();
			// A null method leaves HttpURLConnection's own default, GET.
			if (this.method != null) {
				urlConnection.setRequestMethod(this.method);
			}
			urlConnection.setConnectTimeout(this.timeout);
			urlConnection.setReadTimeout(this.timeout);
			// Заголовок Content-Length установится автоматически при передаче данных
			// Добавим необходимые заголовки вручную
			if (this.gnConnection != null) {
				urlConnection.setRequestProperty("Connection", this.gnConnection);
			}
			if (this.rqAccept != null) {
				urlConnection.setRequestProperty("Accept", this.rqAccept);
			}
            if (this.rqCookie != null) {
                urlConnection.setRequestProperty("Cookie", this.rqCookie);
            }
            if (this.rqUserAgent != null) {
                urlConnection.setRequestProperty("User-Agent", this.rqUserAgent);
            }
			if (this.rqeContentLength != null) {
				urlConnection.setRequestProperty("Content-Length", this.rqeContentLength);
			}
			if (this.rqeContentType != null) {
				urlConnection.setRequestProperty("Content-Type", this.rqeContentType);
			}
			// Writing the body opens the connection itself, so connect() is called only on the
			// path without a body.
			if (this.rqBody != null) {
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				// Тело передаётся с заранее известной длиной
				urlConnection.setFixedLengthStreamingMode(this.rqBody.getBytes().length);
				// Добавляем данные для отправки в качестве тела запроса
				PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
				out.print(this.rqBody);
				// Closing flushes the PrintWriter, so every byte is sent before the response is
				// read.
				out.close();
			} else {
				urlConnection.setDoInput(true);
				urlConnection.connect();
			}

			this.rsCode = urlConnection.getResponseCode();
			BufferedReader in = new BufferedReader(
				new InputStreamReader(
					this.rsCode / 100 == 4 || this.rsCode / 100 == 5
						// an error answer without a body has no error stream
						? (urlConnection.getErrorStream() != null ? urlConnection.getErrorStream() : new ByteArrayInputStream(new byte[0]))
						: urlConnection.getInputStream()
				)
			);
			String line;
			StringBuilder strBufer = new StringBuilder();
			// readLine strips line endings and nothing adds them back, so a body "a\nb" is stored
			// as "ab".
			while ((line = in.readLine()) != null) {
				strBufer.append(line);
			}
			in.close();
			this.rsBody = strBufer.toString();
			/*Response Header*/
			final List<String> rsSetCookie = urlConnection.getHeaderFields().get("Set-Cookie");
			if (rsSetCookie != null && !rsSetCookie.isEmpty()) {
				this.rsSetCookie = rsSetCookie.get(0);
			}
			final List<String> rseContentType = urlConnection.getHeaderFields().get("Content-Type");
			if (rseContentType != null && !rseContentType.isEmpty()) {
				this.rseContentType = rseContentType.get(0);
			}
		}
		catch (MalformedURLException exception) {
			exception.printStackTrace();
			addFault("MALFORMED_URL_EXCEPTION", exception);
			Log.e(TAG, "{" + NetworkAction.class.getSimpleName() + "} MALFORMED_URL_EXCEPTION");
		}
		catch (UnsupportedEncodingException exception) {
			exception.printStackTrace();
			addFault("UNSUPPORTED_ENCODING_EXCEPTION", exception);
			Log.e(TAG, "{" + NetworkAction.class.getSimpleName() + "} UNSUPPORTED_ENCODING_EXCEPTION");
		}
		catch (IOException exception) {
			exception.printStackTrace();
			addFault("IO_EXCEPTION", exception);
			Log.e(TAG, "{" + NetworkAction.class.getSimpleName() + "} IO_EXCEPTION: " + exception.getMessage() + " \nCAUSE: " + exception.getCause());
		}
		catch (Exception exception) {
			exception.printStackTrace();
			addFault("EXCEPTION", exception);
			Log.e(TAG, "{" + NetworkAction.class.getSimpleName() + "} EXCEPTION");
		}
		finally {
			// Runs on success and on failure; urlConnection is null only when URL parsing or
			// openConnection failed.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	
	private void addFault(String code, Exception exception) {
		// The full stack trace is captured as text so it travels inside the Fault as the
		// "stack_trace" detail, next to exception.toString() as the message.
		StringWriter errors = new StringWriter();
		exception.printStackTrace(new PrintWriter(errors)); 
		Fault fault = Fault.FaultBuilder.newInstance("NetworkAction", code)
			.message(exception.toString())
			.detail("stack_trace", errors.toString())
			.build();
		faults.add(fault);
	}
}
