/*
 * Helpers for local files, JSON text, input streams, shell commands and downloading images over
 * HTTP. savePicFile writes a Bitmap as JPEG to any path, while readPicFile and saveMultiMediaFile
 * work under the yitu folder on external storage. The JSON converters parse with org.json and
 * return null instead of throwing. InputStreamToString reads a stream to its end and is reused by
 * execCommand to capture a process's standard output. The methods share no state.
 */
package com.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalMethod{
	
	
	
	/**
	 * 保存图片等文件
	 * @throws IOException 
	 */
	public void savePicFile(Bitmap bm,String fullPathName) throws IOException{
		// fullPathName must contain a directory part, since getParentFile returns null without
		// one; mkdir creates only the last level, so the grandparent folder must already exist.
		File dirFile = new File(fullPathName).getParentFile();   // 判断文件夹是否存在,如果不存在则创建文件夹   
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }	
        
        File myCaptureFile = new File(fullPathName);   
        BufferedOutputStream bos = new BufferedOutputStream(   
                new FileOutputStream(myCaptureFile));   
        // Quality 80 of 100 sets the JPEG compression level; close in finally releases the file
        // even when compress or flush throws, and that IOException still reaches the caller.
        try {
        bm.compress(Bitmap.CompressFormat.JPEG,80,bos);
        bos.flush();   
        } finally {
        bos.close();   
        }
    } 
	
	/**
	 * 读取图片
	 */
	public Bitmap readPicFile(String fileName){
	
        // Returns null when the file is absent or cannot be decoded; e.g. "a.jpg" resolves to
        // <external storage>/yitu/a.jpg.
        Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/yitu/" + fileName);
        

        return bm;
    }
	
	/**
	 * 存储多媒体文件
	 * @param fileName
	 * @throws IOException
	 */
	public void saveMultiMediaFile(String fileName) throws IOException{
		String path = Environment.getExternalStorageDirectory() + "/yitu/";   // 本应用的文件夹sdcard/yitu/
		File dirFile = new File(path);   // 判断文件夹是否存在,如果不存在则创建文件夹   
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }	
        
        // Opening a FileOutputStream creates the file or truncates an existing one, and nothing is
        // written before close, so the file ends up empty.
        File myCaptureFile = new File(path+fileName);   
        BufferedOutputStream bos = new BufferedOutputStream(   
                new FileOutputStream(myCaptureFile));   
        bos.flush();   
        bos.close();   
	}
	
	/**
	 * 将JSON字符串转换为JSONobject列表
	 * 
	 * @param contents
	 * @return 列表结果
	 */
	public static ArrayList<JSONObject> StringtoJSONList(String contents,String[] keys) {
		ArrayList<JSONObject> result = null;
		// Null contents, null keys or an empty keys array all give null, the same result as a
		// parse failure, so callers can't tell these cases apart.
		if (contents == null||keys==null||keys.length<=0) {
			return null;
		} else {
			result = new ArrayList<JSONObject>();
			try {  
				JSONArray jsonArray = new JSONArray(contents); 
				// Every element must be an object: for [{"a":1},2] getJSONObject(1) throws, and
				// the whole call returns null rather than a partial list.
				for (int i = 0; i < jsonArray.length(); i++) {
				    JSONObject jsonObject = jsonArray.getJSONObject(i);
				    result.add(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			
		}
		return result;
	}
	

	
	/**
	 * 将JSON字符串转换为JSONobject
	 * 
	 * @param contents
	 * @return 转换结果
	 */
	public static JSONObject StringtoJSONObject(String contents) {
		JSONObject result = null;
		// A parse error is printed and the initial null is returned; "[1]", an array rather than
		// an object, gives null this way.
		if (contents == null) {
			return null;
		} else {
			try {
				result = new JSONObject(contents);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//将InputStream 转换转化为String
	public static String InputStreamToString(InputStream is){
		
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i;
		try {
			// Reads one byte per call until -1; toString then decodes all bytes at once with the
			// platform default charset, so multi-byte characters are not split.
			while((i = is.read()) != -1){
				bo.write(i);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		String str = bo.toString();
		return str;
	}
	
	/*
	 * 执行shell命令
	 * Shell
	 */
    public static String execCommand(String cmd) {
    	String retValue = null;
        StringBuffer output = new StringBuffer();
        boolean readStdError = false;
        BufferedReader reader = null;
        Log.d("url", "exeCommand1:");
        try {

            Process pid = Runtime.getRuntime().exec(cmd);
            if(pid!=null){
            	// Standard output is read to its end before waitFor, so the child process cannot
            	// stall on a full output pipe while this thread waits.
            	retValue = InputStreamToString(pid.getInputStream());
            	pid.waitFor();
            	pid.destroy();
            }else{
            	output.append("execute command fail.").append("\r\n");
            }
            
          
            for (String line = null; readStdError && ((line = reader.readLine()) != null); ) {
                output.append(line).append("\r\n");
            }
            
        }
        catch (Exception ioe) {
            output.append("execute command exception.").append("\r\n")
                  .append(ioe.getMessage()).append("\r\n");
        }
        finally {
        	try { if (readStdError) reader.close(); } catch (Exception ioe) {}
        }
        
        // Returns the captured standard output, or null when exec, reading or waiting threw.
        return retValue;
    }
	
	/**
     * 访问URL,获取Bitmap
     * @param fileUrl
     * @return 
     */
    public static Bitmap getPhoto(String fileUrl)
    {
    	Bitmap bitmap = null;
    	// Null, empty and malformed URLs all return null without opening a connection.
    	if(fileUrl==null||fileUrl.equals("")) return bitmap;
        URL myFileUrl = null;
        try {
             myFileUrl = new URL(fileUrl);
        } catch (MalformedURLException e) {
             e.printStackTrace();
             return bitmap;
        }

        HttpURLConnection conn = null;
        try {
             conn = (HttpURLConnection) myFileUrl.openConnection();
             conn.setDoInput(true);
             conn.connect();
             InputStream is = conn.getInputStream();
             // decodeStream gives null for data it cannot decode; on an IOException bitmap also
             // stays null.
             bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
             e.printStackTrace();
        }finally{
        	// The connection is disconnected whether or not decoding succeeded.
        	if(conn!=null){
        		conn.disconnect();
        	}
        	System.gc();
        }
        return bitmap;
    }
    
    
}
