/*
 * Reads an HttpMessage's body as text, JSON, a stream, or a saved file. A null message, or one
 * carrying mHttpException, yields null or saves nothing. Otherwise the raw bytes in
 * mResponseResouce take precedence over the text in mResponseContent. The bytes are unzipped first
 * when mEncoding equals "GZIP", ignoring case.
 */
package com.torrono.ott.lib.universal.common.util;

import com.torrono.ott.lib.universal.common.http.HttpMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMessageUtil
{
    /**
     * DynamicClassLoader reads the update reply through this method.
     */
    public static String getString(HttpMessage message) throws IOException {
        if (message == null || message.mHttpException != null) {
            return null;
        }
        return message.mResponseResouce == null ? message.mResponseContent : getStringFromByte(message.mResponseResouce, message.mEncoding);
    }

    /**
     * Gives the same result as getString.
     */
    public static String getXml(HttpMessage message) throws IOException
    {
        if (message == null || message.mHttpException != null) {
            return null;
        }
        return message.mResponseResouce == null ? message.mResponseContent : getStringFromByte(message.mResponseResouce, message.mEncoding);
    }

    /**
     * A JSONException from malformed text propagates; null text gives null.
     */
    public static JSONObject getJson(HttpMessage message) throws IOException, JSONException {
        if (message == null || message.mHttpException != null) {
            return null;
        }
		JSONObject json;
        String str = message.mResponseResouce == null ? message.mResponseContent : getStringFromByte(message.mResponseResouce, message.mEncoding);
        if (str != null) {
            json = new JSONObject(str);
        }
        else {
            json = null;
        }
		return json;
    }

	/**
	 * Writes the raw bytes to path, unzipping them when needed. A message holding only
	 * mResponseContent writes nothing, and createNewFile does not create parent folders.
	 */
	public static void saveMulitpartFile(HttpMessage message, String path) throws IOException
	{
		if (message != null && message.mHttpException == null)
		{
			InputStream inputStream = null;

			if (message.mResponseResouce != null)
			{
				inputStream = new ByteArrayInputStream(message.mResponseResouce);

				if ("GZIP".equalsIgnoreCase(message.mEncoding))
				{
					inputStream = new GZIPInputStream(inputStream);
				}

				File file = new File(path);

				if (!file.exists())
				{
					file.createNewFile();
				}

				FileOutputStream fileOutputSteam = new FileOutputStream(file);
				try
				{
					byte[] buf = new byte[4096];
					int length;

					while ((length = inputStream.read(buf, 0, 4 * 1024)) > 0)
					{
						fileOutputSteam.write(buf, 0, length);
					}

					fileOutputSteam.flush();
				}
				finally
				{
					fileOutputSteam.close();
					inputStream.close();
				}
			}
		}
	}

	/**
	 * Returns null when the body is only text. The caller owns the returned stream and closes it.
	 */
	public static InputStream getInputStream(HttpMessage message) throws IOException
	{
		if (message == null || message.mHttpException != null)
		{
			return null;
		}

		InputStream inputStream = null;

		if (message.mResponseResouce != null)
		{
			inputStream = new ByteArrayInputStream(message.mResponseResouce);

			if ("GZIP".equalsIgnoreCase(message.mEncoding))
			{
				inputStream = new GZIPInputStream(inputStream);
			}
		}

		return inputStream;
	}

	private static String getStringFromByte(byte[] responseByte, String contentEncoding) throws IOException
	{
		String str = null;

		if (responseByte != null)
		{
			InputStream inputStream = new ByteArrayInputStream(responseByte);

			if ("GZIP".equalsIgnoreCase(contentEncoding))
			{
				inputStream = new GZIPInputStream(inputStream);
			}

            // No charset is given, so the bytes decode with the platform default charset.
            InputStreamReader inputReader = new InputStreamReader(inputStream);
			StringBuffer stringBuffer = new StringBuffer();
			char[] buf = new char[4096];
			int length;

            while ((length = inputReader.read(buf, 0, 4 * 1024)) > 0)
			{
				stringBuffer.append(buf, 0, length);
			}

			str = stringBuffer.toString();

            inputReader.close();
			inputStream.close();
		}

		return str;
	}

}
