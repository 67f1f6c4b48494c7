/*
 * Sends form or multipart POSTs to a backend and returns the response text. Numbered request codes
 * are mapped to path segments by a table filled once at class load, and those segments are
 * appended to the base address. userRequest handles the numbered requests, while feedback and
 * article publishing use fixed paths whose parameters may carry image files. All routes go through
 * the static post, which picks multipart when any value looks like a list of name-to-path maps and
 * url-encoded form otherwise. The instance methods turn an IOException into an empty string, so
 * callers see "" on failure.
 */
package com.star.maimaijun.HttpTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's requests to its backend: each request code is one path, the parameters go as a form
 * (or multipart, with files) in a POST, and the answer is the body, "" when the request fails.
 */
public class HttpRequest {

	public static final String BASE_URL = "http://api.shop-app.example/app/manager/v1/";

	/**
	 * Keys are the leading numbers of the table rows; codes without a row, such as 4 or 7, have no
	 * entry. The map is filled only by the static block below.
	 */
	private static final Map<Integer, String> PATHS = new HashMap<Integer, String>();

	static {
		String[] table = { "1 queryHotArticle", "2 queryArticleList", "3 queryFollowArticle", "5 queryStarCategory",
				"6 queryUserInfo", "8 queryHotRanking", "10 queryStarArticle", "12 queryStarFollowArticle",
				"13 queryStarClass", "14 queryMedalRanking", "16 queryCategoryArticle", "17 queryNewComment",
				"18 queryNewNotice", "19 queryCommentList", "20 queryNoticeList", "21 replyComment",
				"22 queryGrowFolderPicker", "23 growGrass", "24 querySeedingFolder", "25 queryGrowFolder",
				"26 queryGrowCover", "27 querySeedingCover", "28 addSeedingFolder", "29 addGrowFolder",
				"33 thirdPartyLogin", "34 followUser", "35 queryHallActivity", "36 queryStarActivity",
				"39 deleteNotice", "40 deleteComment", "43 sendResetCode", "44 checkResetCode", "45 setNewPassword",
				"46 updateUserInfo", "48 checkNickname", "49 login", "50 updateRegistrationId", "51 checkPhone",
				"52 queryFolderArticle", "53 updatePassword" };
		for (String row : table) {
			// Each row is "code path" with a single space, e.g. "21 replyComment" gives key 21 and
			// path "replyComment"; Integer.valueOf would throw at class load if a row's first
			// token were not a number.
			String[] codeAndPath = row.split(" ");
			PATHS.put(Integer.valueOf(codeAndPath[0]), codeAndPath[1]);
		}
	}

	public String userRequest(int code, Map<String, String> params) {
		try {
			// The values here are all Strings, and isFileList is false for a String, so numbered
			// requests always go url-encoded; the caller's map is copied, not changed.
			return post(BASE_URL + PATHS.get(code), new HashMap<String, Object>(params));
		} catch (IOException e) {
			// Timeouts, unreachable hosts and error statuses all end here as "":
			// HttpURLConnection.getInputStream throws for 4xx and 5xx responses.
			return "";
		}
	}

	/** 意见反馈：file 为图片 (名称→路径) 列表 */
	public String commitFeedback(Map<String, Object> params) throws UnsupportedEncodingException {
		return multipart("commitFeedback", params);
	}

	/** 发表文章：uploadFile 为图片 (名称→路径) 列表，articleJson 为文章内容 */
	public String publishedArticle(Map<String, Object> params) throws UnsupportedEncodingException {
		return multipart("publishedArticle", params);
	}

	private String multipart(String path, Map<String, Object> params) {
		try {
			// These maps may hold file lists, so post switches to multipart for them; any
			// IOException, including an unreadable image path, becomes "".
			return post(BASE_URL + path, params);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * POSTs the parameters; a value that is a list of name→path maps goes as files (multipart), a
	 * map or list as JSON text, anything else as text.
	 */
	public static String post(String url, Map<String, ?> params) throws IOException {
		boolean hasFiles = false;
		for (Object value : params.values()) {
			// The result is an OR over all values, so one file list anywhere switches the whole
			// body to multipart.
			hasFiles |= isFileList(value);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds: 10 s to connect and 20 s for each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		byte[] body;
		if (hasFiles) {
			// The nanoTime suffix makes it unlikely that the boundary text occurs inside the field
			// text or the image bytes.
			String boundary = "----maimai" + System.nanoTime();
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			body = multipartBody(boundary, params);
		} else {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Example: {"userId":"7","type":"1"} encodes to userId=7&type=1, with pairs in the
				// map's iteration order; text() first turns map or collection values into JSON.
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(text(entry.getValue()), "UTF-8"));
			}
			body = form.toString().getBytes("UTF-8");
		}
		// Writing the body sends the request, so it has to happen before getInputStream.
		connection.getOutputStream().write(body);
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// The response is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Only the first element and that element's first value are inspected; multipartBody then
	 * casts every element to a Map and every value to a String.
	 */
	private static boolean isFileList(Object value) {
		return value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map
				&& ((Map<?, ?>) ((List<?>) value).get(0)).values().iterator().next() instanceof String;
	}

	private static byte[] multipartBody(String boundary, Map<String, ?> params) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			if (isFileList(entry.getValue())) {
				for (Object file : (List<?>) entry.getValue()) {
					for (Map.Entry<?, ?> named : ((Map<?, ?>) file).entrySet()) {
						// Each name-to-path entry becomes one part named after the parameter key,
						// with filename "<name>.jpg" and type image/jpeg. For example, key "file"
						// with [{"a":"/p/x.jpg"}] yields name="file"; filename="a.jpg".
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"; filename=\"" + named.getKey() + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
								.getBytes("UTF-8"));
						// The whole file is read into memory; a missing path throws IOException,
						// which the callers above turn into "".
						out.write(Files.readAllBytes(new File((String) named.getValue()).toPath()));
						out.write("\r\n".getBytes("UTF-8"));
					}
				}
			} else {
				// Non-file fields have their key trimmed and their value converted by text(), so a
				// map value is sent as a JSON object string.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey().trim()
						+ "\"\r\n\r\n" + text(entry.getValue()) + "\r\n").getBytes("UTF-8"));
			}
		}
		// The closing delimiter carries two trailing dashes and ends the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return bytes.toByteArray();
	}

	/**
	 * Maps become JSON objects, other collections JSON arrays, and anything else goes through
	 * String.valueOf, so a null value is sent as "null".
	 */
	private static String text(Object value) {
		if (value instanceof Map) {
			return new JSONObject((Map<?, ?>) value).toString();
		}
		if (value instanceof Collection) {
			return new JSONArray((Collection<?>) value).toString();
		}
		return String.valueOf(value);
	}
}
