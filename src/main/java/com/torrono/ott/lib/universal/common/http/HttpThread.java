/*
 * Runs one HTTP request on whatever thread executes it and reports the outcome to an Android
 * Handler as HttpMessage objects. run() picks one of four paths by connection type: a JSON POST or
 * a GET through Apache DefaultHttpClient, or a multipart file upload through HttpURLConnection,
 * sent either whole or split into 300 KiB parts. Requests finish through processHttpResponse or
 * pushHttpErrorException, and both call stopConnection before posting, so the instance is stopped
 * once its final message goes out. stopConnection clears the shared mIsRunning flag, which every
 * transfer and read loop checks, so calling it during a transfer cancels the work.
 */
package com.torrono.ott.lib.universal.common.http;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class HttpThread implements Runnable {

	/**
	 * Values for mConnectionType that run() dispatches on; any other value makes run() do nothing
	 * and post no message.
	 */
	public static final int KEY_CONNECTION_TYPE_POST = 0;

	public static final int KEY_CONNECTION_TYPE_GET = 1;

	public static final int KEY_CONNECTION_TYPE_UPLOAD = 2;

	public static final int KEY_CONNECTION_TYPE_UPLOAD_POINT = 3;

	/**
	 * Part size for uploadPoint, 307200 bytes per multipart file part.
	 */
	private static final int UPLOAD_POINT_BLOCK = 300 * 1024;

	private String mURL;

	private String mFilePath;

	private int mConnectionType;

	/**
	 * Copied unchanged into every HttpMessage this instance posts, so the handler can tell
	 * requests apart.
	 */
	private int mCommand;

	/**
	 * Byte offset in the file where upload and uploadPoint start reading; the first constructor
	 * leaves it at 0, so the whole file is sent.
	 */
	private long mRangeFrom;

	/**
	 * Caller object passed back untouched in every message.
	 */
	private Object mTag;

	private String mRequestContent;

	private HttpPost mHttpPost;

	private HttpGet mHttpGet;

	/**
	 * Cleared by stopConnection and volatile, so the loops running on this Runnable's thread see a
	 * stop requested from another thread.
	 */
	private volatile boolean mIsRunning;

	/**
	 * Set only by the two upload paths, so that stopConnection can disconnect it.
	 */
	private HttpURLConnection mHttpConnection;

	private Handler mMessageHandler;

	/**
	 * 120000 ms, used as both the connect timeout and the read timeout on every path.
	 */
	private static final int CONNENTION_TIME_OUT = 1000 * 120;

	/**
	 * With a null url nothing is stored and mIsRunning stays false, so post and get return
	 * silently. This form never sets mFilePath, so the upload types always report a missing file
	 * path.
	 */
	public HttpThread(String url, int connectionType, int command, Object tag, String requestContent, Handler messageHandler) {
		if (null != url) {
			mIsRunning = true;

			mURL = url;
			mCommand = command;
			mTag = tag;
			mConnectionType = connectionType;
			mRequestContent = requestContent;
			mMessageHandler = messageHandler;
		}
	}

	/**
	 * Form needed for uploads, adding the start offset and the file path; a null url again leaves
	 * the instance unset.
	 */
	public HttpThread(String url, int connectionType, int command, long rangeFrom, Object tag, String requestContent, String filePath, Handler messageHandler) {
		if (null != url) {
			mIsRunning = true;

			mURL = url;
			mCommand = command;
			mRangeFrom = rangeFrom;
			mTag = tag;
			mConnectionType = connectionType;
			mRequestContent = requestContent;
			mFilePath = filePath;
			mMessageHandler = messageHandler;
		}
	}

	@Override
	public void run() {
		// Runs the request synchronously on the calling thread, including the wait for the
		// response.
		if (KEY_CONNECTION_TYPE_POST == mConnectionType) {
			post();
		} else if (KEY_CONNECTION_TYPE_GET == mConnectionType) {
			get();
		} else if (KEY_CONNECTION_TYPE_UPLOAD == mConnectionType) {
			upload();
		} else if (KEY_CONNECTION_TYPE_UPLOAD_POINT == mConnectionType) {
			uploadPoint();
		}
	}

	/**
	 * Sets the flag first so the loops stop at their next check, then aborts whichever Apache
	 * request or connection exists. Only mHttpPost is cleared afterwards.
	 */
	public void stopConnection() {
		mIsRunning = false;

		if (null != mHttpPost) {
			mHttpPost.abort();
		}

		if (null != mHttpGet) {
			mHttpGet.abort();
		}

		if (null != mHttpConnection) {
			mHttpConnection.disconnect();
		}

		mHttpPost = null;
	}

	private void post() {
		// Skipped after a stop or when the URL is empty, and no message is posted in that case.
		if (mIsRunning && mURL != null && !mURL.equals("")) {
			mHttpPost = new HttpPost(mURL);
			if (null != mHttpPost) {
				mHttpPost.setHeader("Content-Type", "application/json;charset=UTF-8");
			}

			if (null != mHttpPost) {
				mHttpPost.setHeader("Connection", "close");
			}

			HttpParams params = null;

			if (null != mHttpPost) {
				params = mHttpPost.getParams();
			}

			if (null != params) {
				// Turns off Expect: 100-continue, so the body goes out with the headers instead of
				// waiting for the server's interim reply.
				params.setBooleanParameter("http.protocol.expect-continue", false);
			}

			// A null or empty mRequestContent sends a POST with no body.
			if (null != mRequestContent && mRequestContent.length() > 0 && null != mHttpPost) {
				try {
					mHttpPost.setEntity(new StringEntity(mRequestContent, "UTF-8"));
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
					return;
				}
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();

			// Connect timeout and socket read timeout, both 120 s.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNENTION_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNENTION_TIME_OUT);

			// Local copy because stopConnection on another thread sets mHttpPost to null; execute
			// then still gets the request that passed the null check.
			HttpPost httpPost = mHttpPost;
			if (null != httpClient && null != httpPost) {
				try {
					HttpResponse httpResponse = httpClient.execute(httpPost);
					// Every status is passed on, and the processor chooses between reading the
					// body and taking the reason phrase.
					processHttpResponse(httpResponse);
				} catch (ClientProtocolException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				}
			}
		}
	}

	private void get() {
		if (mIsRunning && mURL != null && !mURL.equals("")) {
			// Kept in a field so stopConnection can abort it; unlike mHttpPost, it is not cleared
			// afterwards.
			mHttpGet = new HttpGet(mURL);
			if (null != mHttpGet) {
				mHttpGet.setHeader("Content-Type", "application/xml;charset=UTF-8");
			}

			if (null != mHttpGet) {
				mHttpGet.setHeader("Connection", "close");
			}

			DefaultHttpClient httpClient = new DefaultHttpClient();

			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNENTION_TIME_OUT);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNENTION_TIME_OUT);

			if (null != httpClient && null != mHttpGet) {
				try {
					HttpResponse httpResponse = httpClient.execute(mHttpGet);
					processHttpResponse(httpResponse);
				} catch (ClientProtocolException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				}
			}

		}
	}

	private void upload() {
		if (null == mFilePath) {
			pushHttpErrorException(new Exception("文件路径为空!"));
		} else {
			File file = new File(mFilePath);

			if (!file.exists()) {
				pushHttpErrorException(new Exception("上传的文件不存在!"));
			} else {
				// JVM-wide setting: it turns off connection reuse for every HttpURLConnection in
				// the process, not just this one.
				System.setProperty("http.keepAlive", "false");
				// A random UUID serves as the multipart boundary, so it is unlikely to occur
				// inside the content.
				String mBoundary = UUID.randomUUID().toString();

				try {
					URL url = new URL(mURL);
					mHttpConnection = (HttpURLConnection) url.openConnection();
					mHttpConnection.setReadTimeout(CONNENTION_TIME_OUT);
					mHttpConnection.setDoInput(true);
					mHttpConnection.setDoOutput(true);
					mHttpConnection.setRequestMethod("POST");
					mHttpConnection.setRequestProperty("Charsert", "UTF-8");
					mHttpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);

					// The first part, named data, carries mRequestContent as text; a null content
					// is appended as the four characters null.
					StringBuilder stringBuilder = new StringBuilder();

					stringBuilder.append("--");
					stringBuilder.append(mBoundary);
					stringBuilder.append("\r\n");
					stringBuilder.append("Content-Disposition: form-data; name=\"data\"").append("\r\n");
					stringBuilder.append("Content-Type: text/plain; charset=").append("UTF-8").append("\r\n");
					stringBuilder.append("Content-Transfer-Encoding: 8bit").append("\r\n");
					stringBuilder.append("\r\n");
					stringBuilder.append(mRequestContent);
					stringBuilder.append("\r\n");

					// getBytes() uses the platform default charset, and these byte lengths feed
					// the declared Content-Length.
					byte[] contentBytes = stringBuilder.toString().getBytes();

					byte[] endBoundaryBytes = ("--" + mBoundary + "--\r\n").getBytes();

					long dataLength = contentBytes.length + endBoundaryBytes.length;

					StringBuilder strb = new StringBuilder();
					strb.append("--");
					strb.append(mBoundary);
					strb.append("\r\n");
					strb.append("Content-Disposition: form-data; name=\"file0\"; filename=\"").append(new String(file.getName().getBytes(), "utf-8")).append("\"\r\n");
					strb.append("Content-Type: application/octet-stream; charset=").append("UTF-8").append("\r\n");
					strb.append("\r\n");

					byte[] fileDataHead = strb.toString().getBytes();

					int len = -1;

					// Bytes still to come besides the data part and the closing boundary: the
					// remaining file bytes, the file part header, and the CRLF after the data.
					// Example: a 10000-byte file sent from offset 4000 with a 150-byte header
					// gives 6000 + 150 + 2 = 6152.
					long needReadFile = file.length() - mRangeFrom + fileDataHead.length + "\r\n".getBytes().length;

					dataLength += needReadFile;
					// Content-Length is declared up front, so the bytes written below must add up
					// to dataLength exactly.
					mHttpConnection.setRequestProperty("Content-Length", dataLength + "");
					mHttpConnection.setRequestProperty("Connection", "keep-alive");
					mHttpConnection.setUseCaches(false);
					mHttpConnection.setAllowUserInteraction(false);
					mHttpConnection.setConnectTimeout(CONNENTION_TIME_OUT);

					// getOutputStream connects, so every request property has to be set before
					// this call.
					OutputStream outputStream = mHttpConnection.getOutputStream();

					DataOutputStream dos = new DataOutputStream(outputStream);

					dos.write(contentBytes);
					dos.write(fileDataHead);

					RandomAccessFile raf = new RandomAccessFile(file, "r");

					try {
					// Resumes at mRangeFrom. sendSize starts there too, so progress is measured
					// against the whole file, not the part being sent.
					raf.seek(mRangeFrom);
					byte[] buf = new byte[1024];
					long fileMax = file.length();
					long sendSize = mRangeFrom;
					int rate = -1;
					int bufferLenth = 1024;

					while (mIsRunning && sendSize < fileMax) {
						len = raf.read(buf);

						if (len == -1) {
							break;
						} else {
							// Trims the last read to the bytes left before fileMax. Example: with
							// fileMax 2500 and sendSize 2048, 2500 - 1024 = 1476 < 2048, so len
							// becomes 452.
							if ((fileMax - bufferLenth) < sendSize) {
								len = (int) (fileMax - sendSize);
							}

							dos.write(buf, 0, len);
							sendSize += len;

							int temp = rate;

							if (fileMax > 0) {
								// Whole percent of the file, e.g. 1024 of 2000 bytes gives 51.
								// Progress is posted only when this number changes, not on every
								// chunk.
								rate = (int) (sendSize * 100L / fileMax);
							}

							if (temp != rate) {
								pushOnUploadProgressChanged(fileMax, sendSize);
							}
							
							dos.flush();
						}
					}
					// The closing CRLF, the boundary and the response read happen only if the
					// upload was not stopped. A stopped upload disconnects and posts no message,
					// because stopConnection itself never posts.
					if (mIsRunning) {
						dos.write("\r\n".getBytes());
						dos.write(endBoundaryBytes);
						dos.flush();
						dos.close();
						outputStream.close();

						processHttpResponse(mHttpConnection);
					} else {
						mHttpConnection.disconnect();
					}

					} finally {
						// Closed on every exit, including when writing to the connection throws.
						raf.close();
					}
				} catch (MalformedURLException e) {
					// Each failure posts an error message; pushHttpErrorException also stops the
					// request and disconnects.
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (ProtocolException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Builds the same multipart request as upload, but splits the file bytes from mRangeFrom into
	 * consecutive parts named file0, file1 and so on. Each part holds at most UPLOAD_POINT_BLOCK
	 * bytes, all parts go in one POST, and no Content-Length is declared.
	 */
	private void uploadPoint() {
		if (null == mFilePath) {
			pushHttpErrorException(new Exception("文件路径为空!"));
		} else {
			File file = new File(mFilePath);

			if (!file.exists()) {
				pushHttpErrorException(new Exception("上传的文件不存在!"));
			} else {
				System.setProperty("http.keepAlive", "false");
				String mBoundary = UUID.randomUUID().toString();

				try {
					URL url = new URL(mURL);
					mHttpConnection = (HttpURLConnection) url.openConnection();
					mHttpConnection.setReadTimeout(CONNENTION_TIME_OUT);
					mHttpConnection.setDoInput(true);
					mHttpConnection.setDoOutput(true);
					mHttpConnection.setRequestMethod("POST");
					mHttpConnection.setRequestProperty("Charsert", "UTF-8");
					mHttpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + mBoundary);

					StringBuilder stringBuilder = new StringBuilder();

					stringBuilder.append("--");
					stringBuilder.append(mBoundary);
					stringBuilder.append("\r\n");
					stringBuilder.append("Content-Disposition: form-data; name=\"data\"").append("\r\n");
					stringBuilder.append("Content-Type: text/plain; charset=").append("UTF-8").append("\r\n");
					stringBuilder.append("Content-Transfer-Encoding: 8bit").append("\r\n");
					stringBuilder.append("\r\n");
					stringBuilder.append(mRequestContent);
					stringBuilder.append("\r\n");

					byte[] contentBytes = stringBuilder.toString().getBytes();

					byte[] endBoundaryBytes = ("--" + mBoundary + "--\r\n").getBytes();

					long needReadFile = file.length() - mRangeFrom;

					// number of parts, one per started block
					int reminer = (int) (needReadFile % UPLOAD_POINT_BLOCK);
					int totalPoint = (int) (needReadFile / UPLOAD_POINT_BLOCK);

					// Example: 716800 remaining bytes give 2 full blocks and a 102400-byte
					// remainder, so 3 parts. A zero remainder adds no part, and nothing left to
					// send gives 0 parts.
					if (0 != reminer) {
						totalPoint = totalPoint + 1;
					}

					// Shared header prefix; the loop appends the part index and the file name to
					// it.
					String fileDataHead = "Content-Disposition: form-data; name=\"file";

					StringBuilder strb = null;

					mHttpConnection.setRequestProperty("Connection", "keep-alive");
					mHttpConnection.setUseCaches(false);
					mHttpConnection.setAllowUserInteraction(false);
					mHttpConnection.setConnectTimeout(CONNENTION_TIME_OUT);

					OutputStream outputStream = mHttpConnection.getOutputStream();

					DataOutputStream dos = new DataOutputStream(outputStream);

					// Only the data part is written before the loop, because each file part writes
					// its own boundary header.
					dos.write(contentBytes);

					RandomAccessFile raf = new RandomAccessFile(file, "r");

					try {
					raf.seek(mRangeFrom);
					byte[] buf = new byte[4096];
					long fileMax = file.length();
					long sendSize = mRangeFrom;
					int len = -1;

					int rate = -1;
					int bufferLenth = 4096;

					// The stop flag is checked per part as well as per read, so a stop between
					// parts writes no further headers.
					for (int i = 0; i < totalPoint && mIsRunning; i++) {
						strb = new StringBuilder();
						strb.append("--");
						strb.append(mBoundary);
						strb.append("\r\n");

						strb.append(fileDataHead + i).append("\"; filename=\"").append(new String(file.getName().getBytes(), "utf-8")).append("\"").append("\r\n");
						strb.append("Content-Type: application/octet-stream; charset=").append("UTF-8").append("\r\n");
						strb.append("\r\n");

						dos.write(strb.toString().getBytes());

						// End offset of this part in the file, e.g. at sendSize 307200 with
						// fileMax 716800 the part ends at 614400.
						long blockEnd = Math.min(fileMax, sendSize + UPLOAD_POINT_BLOCK);
						while (mIsRunning && sendSize < blockEnd) {

							// Reads no more than is left in the current part, so a 4096-byte read
							// never spills into the next part.
							len = raf.read(buf, 0, (int) Math.min(bufferLenth, blockEnd - sendSize));

							if (len == -1) {
								break;
							} else {
								// Same end-of-file trim as in upload.
								if ((fileMax - bufferLenth) < sendSize) {
									len = (int) (fileMax - sendSize);
								}

								dos.write(buf, 0, len);
								sendSize += len;

								int temp = rate;

								if (fileMax > 0) {
									rate = (int) (sendSize * 100L / fileMax);
								}

								if (temp != rate) {
									pushOnUploadProgressChanged(fileMax, sendSize);
								}

								dos.flush();
							}
						}

						// This CRLF ends the part's data before the next boundary or the closing
						// one.
						if (mIsRunning) {
							dos.write("\r\n".getBytes());
						}
					}

					// As in upload, a stopped transfer disconnects without posting a message.
					if (mIsRunning) {
						dos.write(endBoundaryBytes);
						dos.flush();
						dos.close();
						outputStream.close();

						processHttpResponse(mHttpConnection);
					} else {
						mHttpConnection.disconnect();
					}

					} finally {
						raf.close();
					}
				} catch (MalformedURLException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (ProtocolException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				} catch (IOException e) {
					pushHttpErrorException(e);
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Turns an Apache response into one response message. Only status 200 reads a body: the entity
	 * is read fully into bytes, and the Content-Encoding header value is passed along with the
	 * body left undecoded. Any other status sends the reason phrase and no bytes, and a missing
	 * status line posts nothing.
	 */
	private void processHttpResponse(HttpResponse httpResponse) throws IllegalStateException, IOException {
		int command;
		String responseContent = null;
		byte[] responseResource = null;
		String encoding = null;

		StatusLine statusLine = httpResponse.getStatusLine();

		if (null != statusLine) {
			command = statusLine.getStatusCode();

			if (HttpStatus.SC_OK == command) {

				HttpEntity httpEntity = httpResponse.getEntity();

				// A 200 with no entity, or one received after a stop, still posts a response, with
				// null bytes.
				if (null != httpEntity && mIsRunning) {

					Header header = httpEntity.getContentEncoding();

					if (null != header) {
						encoding = httpEntity.getContentEncoding().getValue();
					}

					InputStream in = httpEntity.getContent();

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					byte[] temp = new byte[4096];

					int len = -1;
					// Stops early if the request is stopped, leaving a partial body, which is
					// still posted.
					while (mIsRunning && (len = in.read(temp, 0, temp.length)) > 0) {
						baos.write(temp, 0, len);

					}

					responseResource = baos.toByteArray();

					baos.close();
					in.close();
				}

			} else {
				responseContent = statusLine.getReasonPhrase();
			}

			pushHttpResponseContent(encoding, responseContent, responseResource, command);
		}

	}

	/**
	 * Same handling for the upload connection: 200 reads the input stream fully into bytes, and
	 * any other code sends the response message text. getResponseCode is the call that waits for
	 * the server after the request body is closed.
	 */
	private void processHttpResponse(HttpURLConnection httpConnection) throws IOException {
		String responseContent = null;
		byte[] responseResource = null;
		String encoding = null;
		int command = -1;

		if (null != httpConnection) {
			command = httpConnection.getResponseCode();

			if (HttpURLConnection.HTTP_OK == command) {

				if (null != httpConnection && null != httpConnection.getContentEncoding()) {
					encoding = new String(httpConnection.getContentEncoding().getBytes());
				}

				InputStream is = httpConnection.getInputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] temp = new byte[4096];

				int len = -1;
				while (mIsRunning && (len = is.read(temp, 0, temp.length)) > 0) {
					baos.write(temp, 0, len);
				}

				responseResource = baos.toByteArray();

				baos.close();
				is.close();
			} else {
				responseContent = httpConnection.getResponseMessage();
			}

			pushHttpResponseContent(encoding, responseContent, responseResource, command);
		}
	}

	/**
	 * Posted through the handler, so listeners run on the handler's Looper thread, not the upload
	 * thread. Both values are narrowed to int before they are stored.
	 */
	private void pushOnUploadProgressChanged(long total, long position) {
		if (null != mMessageHandler) {
			HttpMessage messasge = new HttpMessage();
			messasge.mCommand = mCommand;
			messasge.mTag = mTag;
			messasge.mThread = this;
			// upload progress
			messasge.mType = 3;
			messasge.mPosition = (int) position;
			messasge.mTotal = (int) total;

			android.os.Message msg = null;
			msg = Message.obtain();
			msg.obj = messasge;

			mMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the request first so the loops and connections end, then posts an error message with
	 * response code -1000 and no body. Without a handler, only the stop happens.
	 */
	private void pushHttpErrorException(Exception httpException) {
		stopConnection();

		if (null != mMessageHandler) {
			HttpMessage messasge = new HttpMessage();
			messasge.mCommand = mCommand;
			messasge.mTag = mTag;
			messasge.mThread = this;
			// error
			messasge.mType = 1;
			messasge.mHttpException = httpException;
			messasge.mEncoding = null;
			messasge.mPosition = 0;
			messasge.mTotal = 0;
			messasge.mResponseCode = -1000;
			messasge.mResponseContent = null;

			android.os.Message msg = null;
			msg = Message.obtain();
			msg.obj = messasge;

			mMessageHandler.sendMessage(msg);
		}
	}

	/**
	 * Also stops the request before posting. mPosition and mTotal are zeroed because only progress
	 * messages set them.
	 */
	private void pushHttpResponseContent(String encoding, String responseContent, byte[] responseResource, int command) {
		stopConnection();

		if (null != mMessageHandler) {
			HttpMessage messasge = new HttpMessage();
			// response
			messasge.mType = 2;
			messasge.mCommand = mCommand;
			messasge.mTag = mTag;
			messasge.mThread = this;
			messasge.mEncoding = encoding;
			messasge.mResponseCode = command;
			messasge.mResponseContent = responseContent;
			messasge.mResponseResouce = responseResource;

			messasge.mHttpException = null;
			messasge.mPosition = 0;
			messasge.mTotal = 0;

			android.os.Message msg = null;
			msg = Message.obtain();
			msg.obj = messasge;

			mMessageHandler.sendMessage(msg);
		}
	}

}
