/*
 * Sends form fields, and optionally one file, as a multipart POST on a background thread, then
 * hands the parsed JSON reply to a registered handler. Callers set the fields with setparam,
 * register a handler with setTaskHandler, and then execute with the endpoint path. doInBackground
 * builds the body and reads the reply, and onPostExecute turns it into rows of strings or reports
 * failure, passing OtherValue back either way. The session cookie is static, so every instance
 * shares it, and once a server sets it each later request sends it.
 */
package com.example.magnifying;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class httpjson extends AsyncTask<String, Integer, String> {

	HttpTaskHandler taskHandler ;
	/**
	 * Holds the Set-Cookie header of the last successful reply up to its first semicolon, and
	 * stays empty until a reply carries one.
	 */
	private static String sessionId = "" ;
	private String App_url ;
	private static final String ekey = "okd23^e#bld2ddef^";
	private static final String skey= "c3a*dd76a5s)fab";
	public  static String imei;
	public String OtherValue = "";
	/**
	 * Each key has a two-character prefix that is stripped to get the form field name. "1-" marks
	 * the file field, whose value is a path; any other prefix is sent as a text part. Iteration
	 * order sets both the order of the parts and the check value.
	 */
	Map<String, String> pairs      = new LinkedHashMap<String, String>();
	
	public interface HttpTaskHandler {
		//成功返回
		public void taskSuccessful(ArrayList<String[]> data,String IType);
		//失敗回應
		public void taskFailed(String IType);
	}
	public httpjson(String server_url){
		App_url = server_url + "APP/";
	}

	public void setparam(Map<String, String> stringMap) {
		pairs =stringMap ;
	}

	/**
	 * Turns one row into string cells: array text such as ["a",1] gives {"a","1"}, any other text
	 * becomes a one-cell row holding the text itself, and a malformed array gives a single empty
	 * cell.
	 */
	public String[] scanjsdata (String JSdata){
		if (JSdata.substring(0, 1).equals("[")) {
			try {
				JSONArray data = new JSONArray(JSdata);
				String row[] = new String[data.length()];
				for (int j=0; j<data.length();j++){
					row[j] = data.getString(j);
				}
				return row;
			} catch (JSONException e) {
				return new String[]{""};
			}			
		}else{
			return new String[]{JSdata};
		}
	}

	@Override
	protected String doInBackground(String... params) {
		// With no fields set, nothing is sent and the null result reaches onPostExecute as a
		// failure.
		if (pairs.size() == 0 ){
			return null;
		}
		
		String url = App_url +params[0];
		HttpURLConnection urlConn =null;
		DataOutputStream DOS=null;
		try {
			String BOUNDARY = UUID.randomUUID().toString();  //邊界標識
			urlConn = (HttpURLConnection) new URL(url).openConnection();
		
			//設置請求方式為POST
			urlConn.setRequestMethod("POST");
			urlConn.setDoOutput(true); //在Request Body中寫入資料
			urlConn.setDoInput(true); //能接收伺服器的response
			urlConn.setUseCaches(false); // Post 請求不能使用緩存

			//設置連接屬性
			urlConn.setRequestProperty("Connection", "Keep-Alive");  
			urlConn.setRequestProperty("Charset", "UTF-8");   
			urlConn.setRequestProperty("Content-Type", "multipart/form-data; BOUNDARY=" + BOUNDARY);

			//逾時設定
			urlConn.setConnectTimeout(5000);
			urlConn.setReadTimeout(15000);
			if (!TextUtils.isEmpty(sessionId)) {
				//有session，就夾帶 
				urlConn.setRequestProperty("Cookie", sessionId);
			}
			urlConn.connect();//開始連線

			DOS = new DataOutputStream(urlConn.getOutputStream());

			StringBuffer sb = new StringBuffer();
			String FildName=null, FildValue;
			String FileFild=null, FileName=null ;
			//各欄位值前兩個字元串接，用來產生驗證碼
			String chkval = "";
			// This field is put into the caller's map on every run, so its place in the body and
			// in the check value follows that map's order.
			pairs.put("0-V",StaticValue.getversion());
			Set<String> key =pairs.keySet();
			for ( Iterator<String> it=key.iterator(); it.hasNext();){
				String	s=it.next();
				FildName = s.substring(2); 
				FildValue = pairs.get(s);
				// Only the last "1-" key seen is kept, and its value serves both as the path to
				// read and as the filename sent.
				if (s.substring(0, 2).equals("1-") ) {
					FileFild = FildName;
					FileName = FildValue; 
				}else{
					sb.append("--");
					sb.append(BOUNDARY + "\r\n");
					sb.append("Content-Disposition: form-data; name=\"" + FildName+"\"\r\n");
					sb.append("Content-Type: text/plain" + "\r\n");
					sb.append("Content-Lenght: " + FildValue.length()  + "\r\n\r\n");
					sb.append( FildValue +"\r\n");
					// Example: the values "abc" and "7" add "ab" and then "7", giving the check
					// value "ab7".
					if (FildValue.length() > 2) {
						chkval = chkval + FildValue.substring(0, 2);
					} else {
						chkval = chkval + FildValue;
					}
				}
			}
			//附加驗證碼
			if(!chkval.equals("")){
				String eMD5 = globalClass.stringtoMD5(skey+chkval+ekey);

				sb.append("--");
				sb.append(BOUNDARY + "\r\n");
				sb.append("Content-Disposition: form-data; name=\"mekey" +"\""+"\r\n");
				sb.append("Content-Type: text/plain" + "\r\n");
				sb.append("Content-Lenght: " + eMD5.length()  + "\r\n\r\n");
				sb.append(eMD5);
			}
			DOS.write(sb.toString().getBytes());
			// 判斷是否有檔案上傳
			if (FileFild != null) {
				//檔案部分的header
				StringBuffer sb1 = new StringBuffer();
				sb1.append("\r\n").append("--").append( BOUNDARY + "\r\n");
				sb1.append("Content-Disposition: form-data; name=\""+ FileFild + "\"; filename=\"" + FileName + "\"\r\n");
				sb1.append("Content-Type: file/*"+ "\r\n");
				sb1.append( "Content-Lenght: "+FileName.length() + "\r\n\r\n");
				DOS.write(sb1.toString().getBytes());

				//使用FileInputStream來讀取將要上傳的檔案
				InputStream is = new FileInputStream(FileName);
				try {
					byte[] b = new byte[2048];
					int size ;
					// Copies the file in 2048-byte chunks. A path that cannot be opened throws,
					// and the outer catch turns that into a null result.
					while ((size = is.read(b)) != -1) {
						DOS.write(b, 0, size);
					}
					DOS.flush();
				} finally {
					is.close();
				}
			}

			//結尾分隔符
			DOS.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes());
			DOS.flush();
			DOS.close();

			//讀取伺服器回應
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is1 = urlConn.getInputStream();
				StringBuilder sb_1 = new StringBuilder();
				String dataLine = null;
				BufferedReader br = new BufferedReader(new InputStreamReader(is1));
				// readLine drops line breaks, so a multi-line reply is joined into one line before
				// it is parsed as JSON.
				while ((dataLine = br.readLine()) != null) {
					sb_1.append(dataLine);
				}
				//獲取session
				String cookieval = urlConn.getHeaderField("Set-Cookie");
				if(cookieval!=null) { 
					int end = cookieval.indexOf(";");
					sessionId = end >= 0 ? cookieval.substring(0, end) : cookieval; //"jsessionid=abcdig"
				}
				br.close();
				is1.close();
				return sb_1.toString();
			}
		} catch (Exception e) {
			//連線失敗時回傳null
		} finally{
			if (urlConn != null){
				urlConn.disconnect();
			}
		}
		return null;		
	}


	@Override
	protected void onPostExecute(String result) {
		// OtherValue is passed back unchanged on both paths, which lets one handler tell its
		// requests apart.
		if (result == null || result.isEmpty() ){
			taskHandler.taskFailed(OtherValue);
		}else{
			//成功返回
			ArrayList<String[]> rows = new ArrayList<String[]>();
			try {
				JSONArray jsonrows = new JSONArray(result);
				for ( int i =0;i<jsonrows.length();i++){
					// Each element is read with getString, so a nested array arrives as its JSON
					// text and scanjsdata splits it into cells.
					rows.add(scanjsdata(jsonrows.getString(i)));
				}
			} catch (Exception e) {
				// A reply that isn't a JSON array of rows, or holds an empty row, is a failure.
				taskHandler.taskFailed(OtherValue);
				return;
			}
			taskHandler.taskSuccessful(rows, OtherValue);
		}
	}

	/**
	 * Must be called before execute, because onPostExecute calls the handler without checking it
	 * for null.
	 */
	public void setTaskHandler(HttpTaskHandler taskHandler){
		this.taskHandler = taskHandler ;
	}
}
