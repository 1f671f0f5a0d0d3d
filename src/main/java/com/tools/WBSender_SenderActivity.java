/*
 * Shows an authorization page in a WebView, pulls a six-character verify code out of it and
 * returns that code to the starting activity. The code may come from a page or download URL (after
 * oauth_verifier= or &v=) via CheckURL, or from the page HTML, which onPageFinished sends back
 * through the local_obj JavaScript bridge into CheckHTML. A match stores the code in
 * m_sVerifyCode, sets m_bVerifyCodeGot and calls finish, which writes both into the result Intent.
 * The back key also finishes, returning an empty code and false.
 */
package com.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class WBSender_SenderActivity extends Activity {
	/*=================================处理UI*/
	public static int m_iTop;
	static int m_iScreenWidth;  	//屏幕宽度
	static int m_iScreenHeight; 	//屏幕高度
	

	public RelativeLayout m_MainLayout;
	WebView m_pWebView;
	String m_sVerifyCode;
	boolean m_bVerifyCodeGot;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or the platform throws;
        // FEATURE_PROGRESS enables setProgress and FEATURE_LEFT_ICON the favicon shown in
        // onPageStarted.
        requestWindowFeature(Window.FEATURE_PROGRESS); 
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        
    	/**=====================================================动态生成GUI，从这里开始**/
        m_MainLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams MainLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        this.setContentView(m_MainLayout, MainLayout);
        
    	/**弄清楚实际大小是多少，用于创建GUI所用,不同的设备就得调整**/
        Display pDisplay = this.getWindowManager().getDefaultDisplay();             //取出当前屏幕的宽高
    	DisplayMetrics pMetrics = new DisplayMetrics();
        pDisplay.getMetrics(pMetrics);
        m_iScreenWidth  = pDisplay.getWidth();
        m_iScreenHeight = pDisplay.getHeight();  
        
        Rect frame = new Rect(); 
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        m_iTop = frame.top;  
        
        /**得到参数用的，得到网址**/
        Intent getIntent = this.getIntent();
        Bundle MyBundle = getIntent.getExtras();  //获取Bundle
        // The caller must put the URL under BUNDER_NAME_VERIFYURL; its host later limits in-page
        // navigation.
        String sVerifyURL = MyBundle.getString(CSender.BUNDER_NAME_VERIFYURL);
        
        /**显示到WEBVIEW～～～～～～～～～**/
        m_bVerifyCodeGot = false;
    	m_sVerifyCode = "";
        m_pWebView = new WebView(this);
		m_pWebView.loadUrl(sVerifyURL);
		m_pWebView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小 controler 
		m_pWebView.getSettings().setSupportZoom(true); // 可以缩放 
		m_pWebView.getSettings().setJavaScriptEnabled(true);
        // The name local_obj must match the window.local_obj call in the javascript: URL injected
        // by onPageFinished.
        m_pWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		/** 
         * 设置一个WebViewClient的实例,用于事件的捕获； 
         * shouldOverrideUrlLoading(),Web视图处理跳转 
         * onPageStarted(),有页面载入触发 
         * onPageFinished(),页面载入完成触发； 
         */  
        m_pWebView.setWebViewClient(new WebViewClient(){  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // 只在授权网站内跳转，别的网站拿不到local_obj
                if (!CheckURL(url) && Uri.parse(sVerifyURL).getHost().equals(Uri.parse(url).getHost())) {   
                    view.loadUrl(url);  
                } 
                return true;  
            }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setTitle(url);
				Drawable d = new BitmapDrawable(favicon);  
				getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON,d); 
				// Checking at page start catches a redirect URL carrying the code before its page
				// content loads.
				CheckURL(url);
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
            public void onPageFinished(WebView view, String url) {
            	// The page runs this script and passes the html element's innerHTML to showSource;
            	// bridge calls arrive on a WebView background thread, not the main thread.
            	view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");  
            	CheckURL(url);
            	super.onPageFinished(view, url);
            	
            } 
        });
        
        m_pWebView.setWebChromeClient(new WebChromeClient(){
            @Override  
            public void onProgressChanged(WebView view, int newProgress) {  
            	Log.i("__ShowMe__", "what happen1");
            	Log.i("__ShowMe__", "what happen1");
            	// Window progress runs from 0 to 10000, so a WebView progress of 57 becomes 5700.
            	setProgress(newProgress*100);
            }
        });
  
        m_pWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, 
            		String userAgent, 
            		String contentDisposition, 
            		String mimetype,
            		long contentLength) {  

            	// Download URLs are only checked for a code; nothing is downloaded.
            	CheckURL(url);
            	return;
            }  
        });
        
        
        m_MainLayout.addView(m_pWebView, MainLayout); 
    }
    
    /**============内部类：用来检测页面内容==================**/
    /*** 新建一个类，该类用于获得页面的内容  */
    public final class InJavaScriptLocalObj  { 
       /**
        * On API 17 and later only methods with this annotation are callable from page JavaScript.
        */
       @JavascriptInterface
       public void showSource(String html) { 
    	   CheckHTML(html);
       } 
    }
    
    /**检查运作当中的返回内容，并且设置，是否设置结束运作**/
    public void CheckHTML(String sInnerHTML){
    	String sURLVerifier;
    	int iURLVerifier;	
    	
    	// Both full-width and ASCII colon forms of the label are tried; the six characters right
    	// after the label become the code, e.g. label followed by 123456</b> gives 123456.
    	sURLVerifier = "授权码：";
    	iURLVerifier = sInnerHTML.indexOf(sURLVerifier);
    	if(iURLVerifier >= 0){
    		m_sVerifyCode = sInnerHTML.substring(iURLVerifier+sURLVerifier.length(), iURLVerifier+sURLVerifier.length()+6);
    		m_bVerifyCodeGot = true;
    		finish();
    	}
    	sURLVerifier = "授权码:";
    	iURLVerifier = sInnerHTML.indexOf(sURLVerifier);
    	if(iURLVerifier >= 0){
    		m_sVerifyCode = sInnerHTML.substring(iURLVerifier+sURLVerifier.length(), iURLVerifier+sURLVerifier.length()+6);
    		m_bVerifyCodeGot = true;
    		finish();
    	}
    }
    
    /**向上级窗口返回，捎带参数**/
	@Override
	public void finish() {
		// Reuses the launching Intent's extras, which onCreate already read the URL from, so the
		// result bundle still carries BUNDER_NAME_VERIFYURL alongside the code and flag.
		Intent thisIntent = this.getIntent();
		Bundle thisBundle = thisIntent.getExtras(); //获取Bundle
		thisBundle.putString(CSender.BUNDER_NAME_VERIFYCODE, m_sVerifyCode);
		thisBundle.putBoolean(CSender.BUNDER_NAME_HASVERIFYCODE, m_bVerifyCodeGot);
		thisIntent.putExtras(thisBundle);
		// RESULT_OK is set on every exit, even without a code, so the caller must read
		// BUNDER_NAME_HASVERIFYCODE to learn whether a code was found.
		this.setResult(Activity.RESULT_OK, thisIntent);
		super.finish();
	}
    
    //检测当前的URL是否符合特征，符合了就退回，提取 Verifier  Code
    public boolean CheckURL(String sURL){
    	boolean bIsCatchCode = false;
    	String sURLVerifier = "oauth_verifier=";
		// oauth_verifier= is tried first and &v= only when it is absent; e.g.
		// ...&oauth_verifier=654321&x=1 gives 654321, always the six characters after the marker.
		int iURLVerifier = sURL.indexOf(sURLVerifier);
		String sURLVerifier2 = "&v=";
		int iURLVerifier2 = sURL.indexOf(sURLVerifier2);
	    if( iURLVerifier >= 0){
	    	m_sVerifyCode = sURL.substring(iURLVerifier+sURLVerifier.length(), iURLVerifier+sURLVerifier.length()+6);
	    	m_bVerifyCodeGot = true;
	    	finish();
	    	bIsCatchCode = true;
	    }
	    else if(iURLVerifier2 >= 0){
	    	m_sVerifyCode = sURL.substring(iURLVerifier2+sURLVerifier2.length(), iURLVerifier2+sURLVerifier2.length()+6);
	    	m_bVerifyCodeGot = true;
	    	finish();
	    	bIsCatchCode = true;
	    }
		return bIsCatchCode;
    }
    
   
	/**返回键抬起时结束页面并回传结果
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back event whose action is ACTION_UP finishes the activity and consumes the key;
		// every other event goes to super.
		if (event.getAction() == KeyEvent.ACTION_UP)
        {
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
            	finish();
                return true;
            }
        }

		return super.onKeyDown(keyCode, event);
	}
}
