/*
 * Static HTTP helpers for an Android app: network checks through ConnectivityManager, form POST
 * and GET with the Apache DefaultHttpClient, and image uploads over HttpURLConnection. httpPost
 * and httpGet record in Constants.ISNETOK whether the status was 200, and each builds and shuts
 * down its own client per call. Response bodies are read line by line and joined without line
 * breaks; a failed read is logged and gives null.
 */
package com.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tools.Constants;
import com.tools.Util;
import com.tools.Utils;
import com.garnevex.yitu;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class LocalHttpClient {

	/**
	 * Socket read timeout in milliseconds, applied by httpPost and httpGet.
	 */
	static final int TIME_OUT = 20000;

	public static boolean isNetworkAvailable() {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) yitu.getApp()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conManager == null) {
			Util.logd("getSystemService rend null");
		} else {
			NetworkInfo[] networkInfo = conManager.getAllNetworkInfo();
			if (networkInfo != null) {
				// Takes the first network in CONNECTED state: its type name goes into
				// Constants.netState and the scan stops. With none connected, netState keeps its
				// previous value and false is returned.
				for (int i = 0; i < networkInfo.length; i++) {
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						Util.logd("active network status state:"
								+ networkInfo[i].getState());
						Util.logd("active network status subTypeName:"
								+ networkInfo[i].getSubtypeName());
						Util.logd("active network status typeName:"
								+ networkInfo[i].getTypeName());
						bisConnFlag = true;
						Constants.netState = networkInfo[i].getTypeName();
						break;
					}
				}
			}
		}
		return bisConnFlag;
	}
	
	public static String GetCurrentNetWorkName()
    {
		String netName = null;   
        ConnectivityManager cwjManager = (ConnectivityManager)yitu.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        info = cwjManager.getActiveNetworkInfo();
        // Null when no network is active; otherwise the active network's type name, such as the
        // one reported for Wi-Fi or mobile.
        if (info != null)   
        	netName = cwjManager.getActiveNetworkInfo().getTypeName();     
        return netName;
    }

	/**
	 * Sends the form field postKey, then each key, value pair of more, URL-encoded as UTF-8, and
	 * only when both postKey and postValue are non-null. Constants.ISNETOK follows whether the
	 * status was 200.
	 */
	public static String httpPost(String urlHead, String postKey,
			String postValue, String... more) {

		StringBuffer url = new StringBuffer();
		HttpResponse response = null;
		StringBuilder resultFromServer = new StringBuilder();

		url.append(urlHead);

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url.toString());
		Util.logd("httpPost:" + url.toString());
		httppost.addHeader(new BasicHeader("Content-Type",
				"application/x-www-form-urlencoded"));
		httppost.getParams().setIntParameter("http.socket.timeout", TIME_OUT);

		BasicNameValuePair nameValuePair = null;
		List<NameValuePair> params = null;
		if (postKey != null && postValue != null) {
			nameValuePair = new BasicNameValuePair(postKey, postValue);
			params = new ArrayList<NameValuePair>();
			params.add(nameValuePair);
			// more is read in pairs and an odd trailing element is dropped, so more = {"a", "1",
			// "b"} adds only a=1 after the postKey pair.
			for (int i = 0; i + 1 < more.length; i += 2) {
				params.add(new BasicNameValuePair(more[i], more[i + 1]));
			}
		}

		try {

			if (params != null && !params.isEmpty()) {
				httppost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// If execute throws, the exception is swallowed and response stays null, so the read below
		// fails and the method returns null. On a non-200 status the request is aborted and the
		// body read is still attempted.
		try {
			response = httpclient.execute(httppost);
	
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)

			{
				httppost.abort();
				Constants.ISNETOK = false;
			} else {
				Constants.ISNETOK = true;
				
			}

		} catch (Exception e) {
			

		}
		try {

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));

			String sResponse;
			while ((sResponse = bufferedReader.readLine()) != null) {
				resultFromServer.append(sResponse);
				
			}
	
		} catch (Exception e) {
			Util.logd("httpPost response error!");
			return null;
		} finally {
			
			// The client is created per call and shut down here on both the success and the
			// failure path.
			httpclient.getConnectionManager().shutdown();
		}

		return resultFromServer.toString();

	}

	

	public static String httpGet(String urlHeader, String content) {

		StringBuffer url = new StringBuffer();
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = null;
		StringBuilder resultFromServer = new StringBuilder();

		
		url.append(urlHeader);
		// content is appended as is, with no encoding, so it must already be URL-safe; a header
		// ending in "?id=" plus content "5" requests id=5.
		if (content != null) {
			url.append(content);
		}
		Util.logd("httpGet:" + url.toString());
		HttpGet httpget = new HttpGet(url.toString());
		httpget.getParams().setIntParameter("http.socket.timeout", TIME_OUT);

		try {
			response = httpclient.execute(httpget);

			// Unlike httpPost, a non-200 status returns null at once after setting ISNETOK false
			// and shutting the client down.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				httpget.abort();
				Constants.ISNETOK = false;
				httpclient.getConnectionManager().shutdown();
				return null;
			} else
				Constants.ISNETOK = true;
		} catch (IOException e) {
			
		}

		// An IOException from execute leaves response null, which makes this read fail and return
		// null.
		try {

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent()));

			String sResponse;
			while ((sResponse = bufferedReader.readLine()) != null) {
				resultFromServer.append(sResponse);
			}
		} catch (Exception e) {
			Util.logd("httpGet response error!");
			return null;
		} finally {
			
			httpclient.getConnectionManager().shutdown();
		}
		Util.logd(resultFromServer.toString());
		return resultFromServer.toString();

	}


	public static String httpPostFile(String path, Bitmap bp) throws Exception {  
		
	    StringBuilder resultFromServer = new StringBuilder();
	    ByteArrayOutputStream stream = new ByteArrayOutputStream(); 

		// JPEG at quality 100; the whole encoded image is held in memory before sending.
		bp.compress(Bitmap.CompressFormat.JPEG, 100, stream);  

		byte[] data = stream.toByteArray();  
		// Errors building the URL, connecting or writing the body propagate to the caller; only a
		// failure reading the response gives null.
		URL url = new URL(path);  
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 

		conn.setRequestMethod("POST");  
		conn.setConnectTimeout(5000);  
		conn.setDoOutput(true);  
		conn.setRequestProperty("Content-Type", "multipart/form-data");  
		conn.setRequestProperty("charset", "utf-8");  
		// Content-Length is the decimal byte count of data; decoding a string of digits leaves it
		// unchanged.
		conn.setRequestProperty("Content-Length",   URLDecoder.decode(String.valueOf(data.length),"UTF-8"));  
		OutputStream outStream = conn.getOutputStream();  
		outStream.write(data);  
		outStream.flush();  
		outStream.close(); 
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(conn.getInputStream()));
			String sLine;
			while ((sLine = bufferedReader.readLine()) != null) {
				resultFromServer.append(sLine);
			}
		}catch(Exception e){
			Util.logd("httpPostFile response error!");
			return null;
		}finally{
			conn.disconnect();
		}
		return resultFromServer.toString();
	}

	public static String httpPostMultiMedia(String urlHead) {

		FileUpload fileUpload = new FileUpload();
		MutilPartEntity mutilpartentity = new MutilPartEntity();

		StringBuffer url = new StringBuffer();
		// Starts as an empty string, so a failed upload returns "" rather than null.
		String rtl = new String();

		url.append(urlHead);
		Util.logd("httpPostFiles:" + url.toString());
		BytesBody img = null;
		// The only part is one BytesBody made from "image" and the bytes of the bitmap in
		// Constants.upphotoinfo.bp.
		img = new BytesBody("image",
				Utils.Bitmap2Bytes(Constants.upphotoinfo.bp));
		mutilpartentity.addBody(img);

		try {
			rtl = fileUpload.doUpload(url.toString(), mutilpartentity);
			Util.logd("rlt:" + rtl);
		} catch (FileUploadException e) {
			Util.logd("FileUploadException error!");
			e.printStackTrace();
		}

		catch (Exception e) {
			Util.logd("Exception error!");
			e.printStackTrace();
		}

		return rtl;
	}

}
