/*
 * Fetches a remote file over HTTP, either probing it as a whole or buffering one byte range at a
 * time in memory for later reads, and hands all of this to a ByteServingProcessor instead when a
 * factory was set before construction. Each public open, read and close passes its private
 * counterpart to ThreadUtil, collects the answer through an EventHolder, and updates the static
 * working and lastWorked fields, which every instance shares. The expected order is open(url,
 * start, end) to fill the buffer, then repeated reads that consume it from dataOffset, then close
 * to drop it. Ranges flagged by a response header arrive encrypted and are decrypted with AES
 * before buffering.
 */
package udk.android.util.http;

import common.CloseablesKt;

import android.webkit.CookieManager;

import androidx.core.view.m0;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import byteserving.ByteServingProcessor;
import byteserving.StorageUtil;

import udk.android.code.KeepName;
import app.android.util.IOUtil;
import app.android.util.ThreadUtil;
import app.android.util.EventHolder;

@KeepName
public class HttpConnection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked only by the range open; the value "1" means the body is AES-encrypted and padded to
	 * whole 16-byte blocks.
	 */
	private static final String HEADERNAME_WEBVIEW_ENCRYPTED_STREAM = "X-WV-ES";

	private static Map<String, Map<String, String>> reqHeaderMap = new HashMap<String, Map<String, String>>();
	private static Map<String, Long> reqTimeMap = new HashMap<String, Long>();

	/** The timeout in milliseconds */	
	public static int TIMEOUT = 180000; //1000*60*3 => 3min; 

	/**	 Field for HttpsURLConnection.setHostnameVerifier(hostnameVerifier) */
	public static HostnameVerifier hostnameVerifier;
	/** Field for HttpsURLConnection.setSSLSocketFactory(factory) */
	public static SSLSocketFactory sslSocketFactory;
	/** Whether to use cookie during http request */
	public static boolean USE_COOKIE = true;	

	/** data of the last opened range */
	private byte[] data;
	/** read offset into data */
	private int dataOffset;
	/** object used as lock for data access */
	private Object dataBufferLock = new Object();

	/** whether a remote operation is in progress */
	private static boolean working;
	/** time the last remote operation finished */
	private static long lastWorked;

	/** used instead of direct HTTP access when a factory is set */
	private ByteServingProcessor byteServingProcessor;
	/** creates a ByteServingProcessor per connection */
	private static StorageUtil byteServingProcessorFactory;

	/**
	 * The processor is chosen once here, so setting or changing the factory later affects only
	 * connections created afterwards.
	 */
	public HttpConnection() {
		// one processor per connection when a factory is set
		if(byteServingProcessorFactory != null){
			byteServingProcessor = byteServingProcessorFactory.create();
		}
	}

	@KeepName
	public long open(final String url) {
		// Because working is static, it reflects calls on any instance; the finally block clears
		// it and stamps lastWorked even when the work throws.
		working = true;
		try{
			// The holder starts at 0L, so a runnable that never stores a value reports a failed
			// open.
			final EventHolder<Long> result = new EventHolder<Long>(0L);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				
				@Override
				public void run() {
					result.value = _open(url);
				}
			});
			
			//0 means the open failed
			return result.value;
			
		}finally{
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	/**
	 * Returns the Content-Length, negated when the server does not answer Accept-Ranges "bytes",
	 * -1 for a recognised error document and 0 on any exception; for example 5000 with range
	 * support gives 5000, without it gives -5000.
	 */
	private long _open(String url){
		HttpURLConnection conn = null;
		try{
			if(this.byteServingProcessor != null){
				return byteServingProcessor.open(url);
			}

			conn = HttpConnection.getConnectionForUrl(url, false);
			conn.connect();


			String drmCode = conn.getHeaderField("Content-Disposition");

			// A missing Content-Length header makes Long.parseLong throw, which the catch turns
			// into a 0 result.
			long contentLength = Long.parseLong(conn.getHeaderField("Content-Length"));

			boolean rangeAccessable = "bytes".equals(conn.getHeaderField("Accept-Ranges"));



			if(rangeAccessable == false){

				contentLength = -1 * contentLength;

			}

			conn.disconnect();

			//errorCode를 찾지 못했다면,
			//정상 처리 처리한다.
			if(contentLength < 0 || !CloseablesKt.hasText(drmCode) || drmCode.indexOf("_err.pdf")<0 || url.indexOf("drmPdfDownload.ez")<0){
				// The -1 result needs all four conditions at once: a non-negative length, a
				// Content-Disposition containing "_err.pdf" and a URL containing
				// "drmPdfDownload.ez"; any other combination returns the length as computed above.
				return contentLength;
			}

			// the server answered with an error document
			return -1;

		}catch(Throwable e){
			m0.o(e.getMessage(), e);
			if(conn != null){
				conn.disconnect();
			}
		}
		return 0;
	}
	
	@KeepName
	public long open(final String url, final int rangeStart, final int rangeEnd) {
		working = true;
		try{
			final EventHolder<Long> result = new EventHolder<Long>(0L);
			
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				
				@Override
				public void run() {
					result.value = _open(url,rangeStart,rangeEnd);
				}
			});
			return result.value;
			
		}finally{
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	/**
	 * Requests the inclusive range, reads the whole body into memory, swaps it in as the read
	 * buffer with the offset at 0 and returns its length, or 0 on any exception.
	 */
	private long _open(String url, int rangeStart, int rangeEnd){
		HttpURLConnection conn = null;
		try{
			if(this.byteServingProcessor != null){
				
				return byteServingProcessor.open(url, rangeStart, rangeEnd);
			}
			
			conn = HttpConnection.getConnectionForUrl(url, false);
			// HTTP ranges include both ends, so rangeStart 0 and rangeEnd 99 asks for 100 bytes.
			conn.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
			conn.connect();
			byte[] data;
			if ("1".equals(conn.getHeaderField(HEADERNAME_WEBVIEW_ENCRYPTED_STREAM))) {
				// The encrypted body is rounded up to whole 16-byte blocks: 100 requested bytes
				// leave 100 % 16 = 4, so numReturned = 6 * 16 + 16 = 112.
				int numRequested = rangeEnd - rangeStart + 1;
				int numReturned = numRequested;
				if (numRequested % 16 != 0) {
					numReturned = (numRequested / 16) * 16 + 16;
				}
				String close = conn.getHeaderField("Content-Range");
				// total is the text after the slash in Content-Range, for example "5000" in "bytes
				// 0-111/5000", so the derived key depends on the size of the whole resource.
				String total = close.substring(close.indexOf("/") + 1);
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				// The 32-byte SHA-256 digest is used directly as the key, which makes the cipher
				// AES-256.
				byte[] baseKey = digest.digest(("KEY_PREFIX_PLACEHOLDER" + total).getBytes());
				byte[] rawData = IOUtil.readBytesFromInputStream(conn.getInputStream());

                byte[] decrypted = decryptRange(rawData, baseKey);
                data = decrypted;
				// Only the first numRequested decrypted bytes are kept, for example 112 trimmed to
				// 100, so reads never see the block padding.
				if (numRequested != numReturned) {
					byte[] newData = new byte[numRequested];
					System.arraycopy(decrypted, 0, newData, 0, numRequested);
					data = newData;
				}
			} else {
				data = IOUtil.readBytesFromInputStream(conn.getInputStream());
			}
			// Buffer and offset are replaced together under the lock so a concurrent read cannot
			// pair the new data with the old offset.
			synchronized(dataBufferLock){
				HttpConnection.this.data = data;
				dataOffset = 0;//reset to 0
			}
			conn.disconnect();
			return data.length;

		}catch(Throwable e){
			m0.o(e.getMessage(),e);
			if(conn != null){
				conn.disconnect();
			}
		}

		return 0;
	}



	

	@KeepName
	public int read(final byte[] buf){
		working = true;
		try{
			final EventHolder<Integer> result = new EventHolder<Integer>(0);
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				
				@Override
				public void run() {
					result.value = _read(buf);
				}
			});
			return result.value;
			
			
		}finally{
			working = false;
			lastWorked = System.currentTimeMillis();
		}
		
	}

	/**
	 * Copies up to buf.length bytes from the current offset and advances it, returning 0 once the
	 * buffer is used up; a 100-byte range read with a 64-byte buf gives 64, then 36, then 0. Any
	 * exception, including a read when no buffer is held, yields 0.
	 */
	private int _read(byte[] buf){
		int readCount = 0;
		try{
			if(this.byteServingProcessor != null){
				return byteServingProcessor.readFromOpened(buf);
			}else{
				synchronized(dataBufferLock){
					int dataOffset = HttpConnection.this.dataOffset;
					readCount = Math.min(buf.length, data.length - dataOffset);
					System.arraycopy(data, dataOffset, buf, 0, readCount);
					HttpConnection.this.dataOffset += readCount;
				}
			}
		}catch(Throwable e){
			m0.o(e.getMessage(),e);
			readCount = 0;
		}

		return readCount;
	}

	@KeepName
	public void close() {
		working = true;
		try{
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				
				@Override
				public void run() {
					_close();
					
				}
			});
		}finally{
			working = false;
			lastWorked = System.currentTimeMillis();
		}	
		
	}

	/**
	 * Only the buffer is dropped; dataOffset is left as is because the next range open resets it.
	 */
	private void _close(){
		try{
			if(this.byteServingProcessor != null){
				byteServingProcessor.close();
			}else{
				synchronized(dataBufferLock){
					data = null;
				}
			}
		}catch(Throwable e){
			m0.o(e.getMessage(),e);
		}



	}

	@KeepName
	public int read(final ByteBuffer dst, final int len) {
		working = true;
		try{
			final EventHolder<Integer> result = new EventHolder<Integer>(0);
			
			ThreadUtil.checkAndRunOnBackgroundThreadWithJoin(new Runnable() {
				
				@Override
				public void run() {
					result.value = _read(dst, len);
					
				}
			});
			
			return result.value;
			
		}finally{
			working = false;
			lastWorked = System.currentTimeMillis();
		}
	}

	/**
	 * Same as the byte-array read but limited by len; if dst has fewer than readCount bytes
	 * remaining, put throws BufferOverflowException before copying, the offset stays unchanged and
	 * 0 is returned.
	 */
	private int _read(ByteBuffer dst, int len){
		int readCount = 0;
		try{
			if(this.byteServingProcessor != null){
				readCount = byteServingProcessor.readFromOpened(dst, len);
			}else{
				synchronized(dataBufferLock){
					// get the current read offset
					int dataOffset = HttpConnection.this.dataOffset;
					// recalculate length and read-count to protect buffer-overrun
					readCount = Math.min(len, data.length - dataOffset);
					dst.put(data, dataOffset, readCount);
					// move the read offset forward
					HttpConnection.this.dataOffset += readCount;
				}
			}
		}catch(Throwable e){
			m0.o(e.getMessage(),e);
			readCount = 0;
		}
		
		return readCount;
		
	}




	//static methods 

	private static byte[] decryptRange(byte[] rawData, byte[] baseKey) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// With no padding the input length must be a multiple of 16 or doFinal throws, which the
		// range open turns into 0; each 16-byte block is decrypted on its own with the same key.
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(baseKey, "AES"));
		return cipher.doFinal(rawData);
	}

	/**
	 * Builds and configures a connection without connecting, so callers can still add headers such
	 * as Range; a non-HTTP URL fails at the cast with ClassCastException.
	 */
	public static HttpURLConnection getConnectionForUrl(String url, boolean isPost) throws IOException {
		URL m = new URL(url);
		URLConnection rawConn = m.openConnection();
		HttpURLConnection conn = (HttpURLConnection) rawConn;
		if (rawConn instanceof HttpsURLConnection) {
			HttpsURLConnection sconn = (HttpsURLConnection) conn;
			// The static TLS overrides are applied only when set; otherwise the platform defaults
			// stay in place.
			if (HttpConnection.hostnameVerifier != null) {
				sconn.setHostnameVerifier(HttpConnection.hostnameVerifier);
			}
			if (HttpConnection.sslSocketFactory != null) {
				sconn.setSSLSocketFactory(HttpConnection.sslSocketFactory);
			}
		}

		if (HttpConnection.USE_COOKIE) {
			try {
				// Sends the WebView's cookies for this URL so requests carry the same session as
				// pages in the WebView; a failure here is logged and the request goes ahead
				// without cookies.
				String cookie = CookieManager.getInstance().getCookie(url);
				conn.setRequestProperty("Cookie", cookie);
			} catch (Throwable ex) {
				m0.o(ex.getMessage(), ex);
			}
		}

		conn.setInstanceFollowRedirects(true);
		conn.setUseCaches(false);
		conn.setDefaultUseCaches(false);
		// TIMEOUT is read on every call, so changing it affects only connections built afterwards.
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);

		// POST requests are set up for a form-encoded UTF-8 body and output is enabled so the
		// caller can write it.
		if (isPost) {
			conn.setRequestMethod("POST");			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setDoOutput(true);
		}

		return conn;
	}

	/**
	 * Time in milliseconds when the last open, read or close on any instance finished; 0 until one
	 * completes.
	 */
	public static long getLastWorked(){
		return lastWorked;
	}

	public static boolean isWorking(){
		return working;
	}

	/**
	 * Affects only instances constructed after this call, since the constructor is the only place
	 * the factory is used.
	 */
	public static void setByteServingProcessorFactory(StorageUtil byteServingProcessorFactory) {
		HttpConnection.byteServingProcessorFactory = byteServingProcessorFactory;
	}

	/**
	 * Copies each Set-Cookie header of a response into the WebView CookieManager for the response
	 * URL, keeping only name=value, so attributes such as Path or Expires are dropped and only the
	 * first cookie HttpCookie.parse returns from each header is used.
	 */
	public void syncResponseCookie(URLConnection ucon) {
		List<String> cookies = ucon.getHeaderFields().get("Set-Cookie");
		if(CloseablesKt.hasItems(cookies)){
			for(String cookie : cookies){					
				//rebuild name=value from the parsed cookie
				HttpCookie parsed = HttpCookie.parse(cookie).get(0);
				String name = parsed.getName();
				String value = parsed.getValue();					
				cookie = CloseablesKt.concat(name, "=", value);
				CookieManager.getInstance().setCookie(ucon.getURL().toString(), cookie);
			}
		}
	}
}
