/*
 * Sends a multipart/form-data POST whose body is built by hand. Each text is written as a part,
 * then each file is streamed in 4 KB chunks, then the closing boundary follows. The reply's
 * responsecode is returned as a string. Nothing is caught: failures reach the caller, and the
 * finally block only disconnects.
 */
package com.NormeTor.Teleported.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * 以multipart/form-data方式上传文字和文件
 */
public class NetUtils {
	/**
	 * Computed once when the class loads, so every request in the process uses the same boundary;
	 * no part's content may contain it.
	 */
	private static final String BOUNDARY = "----teleported" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	/**
	 * Sends each text and each file under its key, and returns the server's responsecode; throws
	 * on any failure.
	 */
	public static String post(String actionUrl, Map<String, String> texts, Map<String, File> files) throws Exception {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 文字参数
			for (Map.Entry<String, String> entry : texts.entrySet()) {
				out.write(("--" + BOUNDARY + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ entry.getValue() + LINE_END).getBytes("UTF-8"));
			}
			// 文件参数
			for (Map.Entry<String, File> entry : files.entrySet()) {
				// The filename comes from File.getName, and every file is sent as octet-stream
				// whatever its type.
				out.write(("--" + BOUNDARY + LINE_END
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
						+ entry.getValue().getName() + "\"" + LINE_END
						+ "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
				InputStream is = new FileInputStream(entry.getValue());
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				is.close();
				// The CRLF ends the file bytes before the next boundary line.
				out.write(LINE_END.getBytes("UTF-8"));
			}
			// The trailing "--" marks the last boundary; without it the body is incomplete.
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			// getString throws when responsecode is absent; a success returns, for example, "1",
			// which Host.register expects.
			return new JSONObject(sb.toString()).getString("responsecode");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
