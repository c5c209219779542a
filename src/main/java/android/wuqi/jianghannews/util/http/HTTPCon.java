/*
 * Every public request builds a path on the server address and goes through get or post. get
 * expects an HTTP 200 reply holding a JSON array of objects and turns each object into a map whose
 * values are all strings; first reduces such a list to its first map for single-item calls. A
 * non-200 status or any exception gives null, so callers can tell a failed request from an empty
 * list. Query values are URL-encoded in UTF-8 by encode.
 */
package android.wuqi.jianghannews.util.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络连接类：向报社服务器发 HTTP 请求，应答为 JSON 数组。任何失败都返回 null。
 */
public class HTTPCon {
	// 服务器地址，可由系统属性 jianghannews.server 指定
	private String server = System.getProperty("jianghannews.server", "http://localhost:8080");

	public HashMap<String, Object> get_Weather() {
		return first(get("/weather"));
	}

	public HashMap<String, Object> get_Version() {
		return first(get("/version"));
	}

	public HashMap<String, Object> get_Tuisong() {
		return first(get("/news?tuisong=1"));
	}

	public ArrayList<HashMap<String, Object>> getNewsImportantTopMessage() {
		return get("/news?top=1");
	}

	public ArrayList<HashMap<String, Object>> getNewsMessage(String typeid, int p) {
		// p is sent as the page number as is; for example typeid 1 and p 2 give
		// /news?typeid=1&p=2.
		return get("/news?typeid=" + encode(typeid) + "&p=" + p);
	}

	public ArrayList<HashMap<String, Object>> getNewsMessage_FangchanOrQiche(String what, int p) {
		// Delegates unchanged, so the section name is sent as typeid.
		return getNewsMessage(what, p);
	}

	public HashMap<String, Object> get_NewsDetail(String id) {
		return first(get("/news?id=" + encode(id)));
	}

	public HashMap<String, Object> get_NewsDetail_FcOrQc(String what, String id) {
		return first(get("/news?typeid=" + encode(what) + "&id=" + encode(id)));
	}

	public ArrayList<HashMap<String, Object>> get_sx_tg(int p) {
		return get("/tuangou?p=" + p);
	}

	public HashMap<String, Object> get_sx_tg_Detail(String id) {
		return first(get("/tuangou?id=" + encode(id)));
	}

	public ArrayList<HashMap<String, Object>> get_sx_yingyuan(int p) {
		return get("/yingyuan?p=" + p);
	}

	public HashMap<String, Object> get_sx_yingyuan_Detail(String id) {
		return first(get("/yingyuan?id=" + encode(id)));
	}

	public ArrayList<HashMap<String, Object>> get_sx_xfq(int p) {
		return get("/youhuijuan?p=" + p);
	}

	public ArrayList<HashMap<String, Object>> get_fl_2sf(int p) {
		return get("/ershoufang?p=" + p);
	}

	public HashMap<String, Object> get_fl_2sf_Detail(String id) {
		return first(get("/ershoufang?id=" + encode(id)));
	}

	public ArrayList<HashMap<String, Object>> get_fl_job(int p) {
		return get("/zhaopin?p=" + p);
	}

	public ArrayList<HashMap<String, Object>> get_fl_huoche(String chufa, String daoda) {
		return get("/huoche?chufa=" + encode(chufa) + "&daoda=" + encode(daoda));
	}

	public ArrayList<HashMap<String, Object>> get_fl_keyun(String chufa, String daoda) {
		return get("/keyun?chufa=" + encode(chufa) + "&daoda=" + encode(daoda));
	}

	/**
	 * 提交爆料，image 为 null 时不带图片；返回服务器的应答文本
	 */
	public String set_BaoLiao(String name, String tel, String title, String content, String image) {
		// Every field is URL-encoded in UTF-8 to match the form content type that post sets.
		String form = "name=" + encode(name) + "&tel=" + encode(tel) + "&title=" + encode(title)
				+ "&content=" + encode(content);
		if (image != null) {
			form += "&image=" + encode(image);
		}
		return post("/baoliao", form);
	}

	private String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			// If encoding throws, the raw value is used instead.
			return value;
		}
	}

	private HashMap<String, Object> first(ArrayList<HashMap<String, Object>> list) {
		if (list == null) {
			return null;
		}
		// An empty reply becomes an empty map rather than null, so null still means only failure;
		// any elements after the first are ignored.
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	private ArrayList<HashMap<String, Object>> get(String path) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
			// Any status other than 200 counts as failure, and the body is not read.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONArray array = new JSONArray(read(con.getInputStream()));
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getString turns numbers and booleans into text, so callers can cast every
					// value to String.
					hashMap.put(key, object.getString(key));
				}
				list.add(hashMap);
			}
			return list;
		} catch (Exception e) {
			// Network, parse and type errors all end here: the trace is printed and null is
			// returned.
			e.printStackTrace();
			return null;
		}
	}

	private String post(String path, String form) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(server + path).openConnection();
			con.setRequestMethod("POST");
			// setDoOutput makes the connection send the form as the request body.
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return read(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String read(InputStream in) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int size;
		// read returns -1 at the end of the stream.
		while ((size = in.read(buffer)) >= 0) {
			baos.write(buffer, 0, size);
		}
		in.close();
		// The whole body is buffered and decoded as UTF-8 only at the end, so multi-byte
		// characters split across 4096-byte reads stay intact.
		return baos.toString("UTF-8");
	}
}
