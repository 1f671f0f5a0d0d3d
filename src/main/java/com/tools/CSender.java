/*
 * Sends a status post, optionally with a picture, to the QQ or Sina microblog service over OAuth.
 * The network steps run on this worker thread, while the UI thread shows the dialogs. A caller
 * builds CSender on the UI thread, starts it and calls SendWeibo. SendWeiboInner asks which saved
 * or new account to use and sets m_iSendType and m_iCurrentState, which run polls. A new account
 * first gets a request token, the handler opens the authorize page through AskForVerify, and
 * GoBackFromAskActivity supplies the verifier and switches the state to sending. Each step calls
 * SetState, which posts to m_GUIHandle to drive the progress dialog and finally report the outcome
 * to the caller's handler.
 */
package com.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tencent.weibo.api.Friends_API;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.api.User_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import weibo4android.User;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Extends Thread so that run can poll for work. One object holds both the UI-side dialogs and the
 * worker-side OAuth state, so its fields are shared between the two threads.
 */
public class CSender extends Thread
{
	Activity m_Context;
	Handler m_CallBackHandle;
	/**
	 * Main state, one of the __kSendingState constants. It is written by the UI thread (dialog
	 * buttons, GoBackFromAskActivity) and by the worker. run acts only on RequestToken and Send,
	 * and every Inner method leaves it at Nothing, Done or Fail, so each request runs once.
	 */
	public volatile int m_iCurrentState = __kSendingStateNothing;
	
	// 发送工作的相关状态
	public int m_iLastCheck;
	/**
	 * Step currently reported, one of the __kSendingWorking constants; it is the progress value
	 * and the index into SenderMessages.
	 */
	protected int m_iCurrentWorking = __kSendingWorkingNone;
	protected int m_iSendType = __kSendTypeNone;
	/**
	 * True when a usable access token for that service is held, either loaded from saved settings
	 * or just obtained. SendMessageInner picks its branch on this flag, and RememberKeys writes
	 * only accounts whose flag is set.
	 */
	protected boolean m_bQQHasToken = false;
	protected boolean m_bSinaHasToken = false;		// 存在有效AccessToken
	/**
	 * run keeps looping until this becomes true.
	 */
	protected volatile boolean m_bEndMe = false;
	
	// 准备发送的消息
	protected String m_sVerify;
	/**
	 * When set, the send step saves m_bmpImage with SaveFileSD and posts the file found at
	 * m_sBmpURL.
	 */
	protected boolean m_bWithImage;
	protected Bitmap m_bmpImage;
	protected String m_sBmpURL;			// 图片保存后的文件路径
	protected String m_sSendMessage;
	/**
	 * Follower count from the account lookup; it is passed back as arg1 when a send succeeds.
	 */
	protected int m_iFanNum;
	
	// QQ微博账号
	protected String m_sQQAccount;
	/**
	 * Holds the request token pair after step 1, then the access token pair after the verifier
	 * exchange.
	 */
	protected String m_sQQOauthToken;
	protected String m_sQQOauthKey;
	
	// 新浪微博账号
	protected String m_sSinaAccount;
	protected String m_sSinaOauthToken;
	protected String m_sSinaOauthKey;
	
	// QQ微博
	protected OAuth m_pQQOAuth;
	protected OAuthClient m_pQQAuthClient = new OAuthClient();
	
	// 新浪微博
	protected Weibo m_pSinaWeibo;
	/**
	 * Kept from step 1 because GetAccessTokenSina exchanges the verifier on this same object.
	 */
	protected RequestToken m_pRequestToken;
	
	// 发布后需要关注的账号
	public ArrayList<String> m_sQQFollowList = new ArrayList<String>();
	/**
	 * Accounts to follow after a post made with a newly authorized account; the saved-account
	 * branches do not follow them.
	 */
	public ArrayList<String> m_sSinaFollowList = new ArrayList<String>();
	
	// 数据库（暂时没有）
	protected SQLiteDatabase m_db;
	
	// 界面系统
	protected Handler m_GUIHandle;
	/**
	 * Shown while steps run; its maximum is __kSendingWorkingMax and its progress is the current
	 * step number.
	 */
	protected ProgressDialog m_pProgress;
	
	// 屏幕大小
	protected int m_iScreenWidth;
	protected int m_iScreenHeight;
	
	// SDK参数
	public static final String BUNDER_NAME_VERIFYURL = "com.newperl.sendweibo.verifier_url";
	/**
	 * Intent extra keys; AskForVerify sets the URL and type keys on the authorize activity.
	 */
	public static final String BUNDER_NAME_VERIFYCODE = "com.newperl.sendweibo.verifier_code";
	public static final String BUNDER_NAME_VERIFYTYPE = "com.newperl.sendweibo.verifier_type";
	public static final String BUNDER_NAME_HASVERIFYCODE = "com.newperl.sendweibo.verifier_isthere";
	public static final String SINA_COMSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
	public static final String SINA_COMSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";
	public static final String QQ_COMSUMER_KEY = "YOUR_QQ_CONSUMER_KEY";
	public static final String QQ_COMSUMER_SECRET = "YOUR_QQ_CONSUMER_SECRET";
	
	// 发送方式常量定义
	public static final int __kSendTypeNone = 0;
	/**
	 * None means both services are offered in the account dialog; SendWeibo maps any value outside
	 * 0..2 to None.
	 */
	public static final int __kSendTypeQQ = 1;
	public static final int __kSendTypeSina = 2;
	
	// 发送状态常量定义
	public static final int __kSendingStateNothing = 0;
	/**
	 * run reacts only to RequestToken and Send; Nothing, Done and Fail leave the worker idle.
	 */
	public static final int __kSendingStateRequestToken = 1;
	public static final int __kSendingStateSend = 2;
	public static final int __kSendingStateDone = 3;
	public static final int __kSendingStateFail = 4;
	
	// 发送工作常量定义
	public static final int __kSendingWorkingNone = 0;
	/**
	 * Steps 1 to 8 are progress steps shown in the dialog, and Done and Cancel end a run. The
	 * values also index SenderMessages.
	 */
	public static final int __kSendingWorkingRequestToken = 1;
	public static final int __kSendingWorkingAccess = 2;
	public static final int __kSendingWorkingRememberKey = 3;
	public static final int __kSendingWorkingSaveImage = 4;
	public static final int __kSendingWorkingSend = 5;
	public static final int __kSendingWorkingSendImage = 6;
	public static final int __kSendingWorkingFollow = 7;
	public static final int __kSendingWorkingGetInfomatrion = 8;
	public static final int __kSendingWorkingDone = 9;
	public static final int __kSendingWorkingCancel = 10;
	public static final int __kSendingWorkingMax = 11;
	
	// 发送消息常量定义
	public static final String[] SenderMessages = 
	{
		"",
		"获取Request Token",
		"获取Access Token",
		"记录Access Token",
		"保存图片",
		"发布",
		"发布带图微博",
		"关注官方微博",
		"获取信息",
		"搞定！",
		"用户取消",
		""
	};
	
	/**
	 * Must run on a thread with a Looper, normally the UI thread, because CreateGUIHandle builds a
	 * Handler and a ProgressDialog here. Saved accounts come from the SNSConfig setting as four
	 * parallel tag lists. They are paired by index only when all four lists have the same length,
	 * and a later entry of the same type overwrites an earlier one.
	 */
	public CSender(Activity context, Handler callBack)
	{
		m_Context = context;
		m_CallBackHandle = callBack;
		
		// 获取屏幕大小
		Display current_display = m_Context.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMatrix = new DisplayMetrics();  
		current_display.getMetrics(outMatrix);
		m_iScreenWidth = current_display.getWidth();
		m_iScreenHeight = current_display.getHeight();
		
		// 载入已保存的账号
		String sCatchedXML = Util.getSettingsparamsByString(m_Context, "SNSConfig");
		ArrayList<String> sType = XmlReader(sCatchedXML, "Type");
		ArrayList<String> sToken = XmlReader(sCatchedXML, "Token");
		ArrayList<String> sKey = XmlReader(sCatchedXML, "Key");
		ArrayList<String> sName = XmlReader(sCatchedXML, "Name");
		
		// For a config holding one Sina and one QQ Account block, each list has two entries, and
		// entry i of every list belongs to the same block.
		if (sType.size() == sToken.size() && sType.size() == sKey.size() && sType.size() == sName.size())
		{
			for (int i = 0; i < sType.size(); i++)
			{
				if (sType.get(i).equals(String.valueOf(__kSendTypeSina)))
				{
					m_sSinaAccount = sName.get(i);
					m_sSinaOauthToken = sToken.get(i);
					m_sSinaOauthKey = sKey.get(i);
					m_bSinaHasToken = true;
				}
				else if (sType.get(i).equals(String.valueOf(__kSendTypeQQ)))
				{
					m_sQQAccount = sName.get(i);
					m_sQQOauthToken = sToken.get(i);
					m_sQQOauthKey = sKey.get(i);
					m_bQQHasToken = true;
				}
			}
		}
		
		// 初始化UI与发送系统
		CreateGUIHandle();
	}
	
	/**
	 * Asks the QQ service for a request token using the consumer key. A status of 1 counts as
	 * failure; any other status stores the token pair for the authorize URL. Exceptions are
	 * printed and give false.
	 */
	protected boolean GetOAuthTokenStep1QQ()
	{
		boolean bResult = false;
		
		SetState(__kSendingWorkingRequestToken);
		
		try
		{
			m_pQQOAuth = new OAuth();
			m_pQQOAuth.setOauth_consumer_key(QQ_COMSUMER_KEY);
			m_pQQOAuth.setOauth_consumer_secret(QQ_COMSUMER_SECRET);
			m_pQQOAuth = m_pQQAuthClient.requestToken(m_pQQOAuth);
			if(1 != m_pQQOAuth.getStatus())
			{  
				m_sQQOauthToken = m_pQQOAuth.getOauth_token();  
				m_sQQOauthKey = m_pQQOAuth.getOauth_token_secret();  
				bResult = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * Needs m_pQQOAuth from step 1 and m_sVerify. A status of 2 counts as failure; otherwise the
	 * returned pair replaces the request pair as the access token.
	 */
	protected boolean GetAccessTokenQQ()
	{
		boolean bResult = false;
		
		SetState(__kSendingWorkingAccess);
		
		m_pQQOAuth.setOauth_verifier(m_sVerify);
		try
		{
			m_pQQOAuth = m_pQQAuthClient.accessToken(m_pQQOAuth);
			if(2 != m_pQQOAuth.getStatus())
			{  
				m_sQQOauthToken = m_pQQOAuth.getOauth_token();  
				m_sQQOauthKey = m_pQQOAuth.getOauth_token_secret();  
				bResult = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Builds a fresh Weibo client and fetches a request token with the app callback scheme; only a
	 * WeiboException makes it return false.
	 */
	protected boolean GetOAuthTokenStep1Sina()
	{
		boolean bResult = true;
		SetState(__kSendingWorkingRequestToken);
		try
		{
			m_pSinaWeibo = new Weibo();
			m_pSinaWeibo.setOAuthConsumer(SINA_COMSUMER_KEY, SINA_COMSUMER_SECRET);
			m_pRequestToken = m_pSinaWeibo.getOAuthRequestToken("weibo4android://OAuthActivity");
			// 1. 获取 Token
			m_sSinaOauthToken = m_pRequestToken.getToken();
			// 2. 获取 Token Secret
			m_sSinaOauthKey = m_pRequestToken.getTokenSecret();
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Exchanges m_sVerify on the request token kept from step 1, replacing the stored pair with
	 * the access token.
	 */
	protected boolean GetAccessTokenSina()
	{
		SetState(__kSendingWorkingAccess);
		
		boolean bResult = true;
		try
		{
			AccessToken accessToken = m_pRequestToken.getAccessToken(m_sVerify);
			// 换取有效的 Access Token
			m_sSinaOauthToken = accessToken.getToken();
			m_sSinaOauthKey = accessToken.getTokenSecret();
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Posts m_sSendMessage in XML format. Success means the response text contains "ok" anywhere,
	 * and a null response throws inside the try and gives false.
	 */
	protected boolean SendStatusQQ()
	{
		SetState(__kSendingWorkingSend);
		
		T_API tapi = new T_API();
		String s = null;
		boolean bResult = false;
		try
		{
			s = tapi.add(m_pQQOAuth, "xml", m_sSendMessage, "", "", "");
			bResult = (-1 < s.indexOf("ok"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Success is simply the absence of a WeiboException.
	 */
	protected boolean SendStatusSina()
	{
		SetState(__kSendingWorkingSend);
		boolean bResult = true;
		try
		{
			m_pSinaWeibo.updateStatus(m_sSendMessage);
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	
	/**
	 * Uploads the file at m_sBmpURL, so SaveFileSD must have run first; the same "ok" test as
	 * SendStatusQQ decides success.
	 */
	protected boolean SendStatusQQWithImage()
	{
		SetState(__kSendingWorkingSendImage);
		
		T_API tapi = new T_API();
		String s = null;
		boolean bResult = false;
		try
		{
			s = tapi.add_pic(m_pQQOAuth, "xml", m_sSendMessage, "", m_sBmpURL);
			bResult = (-1 < s.indexOf("ok"));
		}
		catch (Exception e)
		{
			e.printStackTrace(); 
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Reads the picture from the path SaveFileSD stored; only a WeiboException marks failure.
	 */
	protected boolean SendStatusSinaWithImage()
	{
		SetState(__kSendingWorkingSendImage);
		
		boolean bResult = true;
		File imageFile = new File(m_sBmpURL);  
		try
		{
			m_pSinaWeibo.uploadStatus(m_sSendMessage, imageFile);
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Errors are printed and swallowed, so the remaining follows and the final Done report still
	 * happen.
	 */
	protected void SinaFollow(String sUID)
	{
		SetState(__kSendingWorkingFollow);
		
		try
		{
			m_pSinaWeibo.createFriendship(sUID);
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like SinaFollow, but it does not call SetState, so the progress stays at the Follow
	 * step.
	 */
	protected void QQFollow(String sUID)
	{
		Friends_API fapi = new Friends_API();
		try
		{
			fapi.add(m_pQQOAuth, "xml", sUID, "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Also checks that the token works, because a failure here fails the whole send. Stores the
	 * screen name and the follower count.
	 */
	protected boolean GetInformationSina()
	{
		SetState(__kSendingWorkingGetInfomatrion);
		
		boolean bResult = true;
		try
		{
			User mySelf = m_pSinaWeibo.verifyCredentials();
			m_sSinaAccount = mySelf.getScreenName();
			m_iFanNum = mySelf.getFollowersCount();
		}
		catch (WeiboException e)
		{
			e.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Reads the XML profile with XmlReader and needs exactly one nick and one fansnum element. A
	 * non-numeric count throws NumberFormatException, which is caught as failure.
	 */
	protected boolean GetInformationQQ()
	{
		SetState(__kSendingWorkingGetInfomatrion);
		
		User_API uapi = new User_API();
		boolean bResult = false;
		try
		{
			String s = uapi.info(m_pQQOAuth, "xml");
			ArrayList<String> sName = CSender.XmlReader(s, "nick");
			ArrayList<String> sNum = CSender.XmlReader(s, "fansnum");
			if (1 != sName.size() || 1 != sNum.size())
			{
				bResult = false;
			}
			else
			{
				m_sQQAccount = sName.get(0);
				m_iFanNum = Integer.parseInt(sNum.get(0));
				bResult = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bResult = false;
		}
		
		return bResult;
	}
	
	/**
	 * Scans the text for <tag>...</tag> pairs in order and returns each inner text as is, with no
	 * handling of attributes, nesting or entities. Each match takes the first closing tag after
	 * its opening tag, and the search resumes past that closing tag. With tag a on
	 * "<a>x</a><a>y</a>": start 0, end 4 gives "x"; resume at 5, start 8, end 12 gives "y". A
	 * missing closing tag stops the scan.
	 */
	public static ArrayList<String> XmlReader(String inXmlContent, String inTag)
	{
		ArrayList<String> retVal = new ArrayList<String>();
		String sElementStart = new String("<" + inTag + ">");
		String sElementEnd = new String("</" + inTag + ">");
		
		int iLastStart = 0;
		boolean bStop = false;
		while (!bStop)
		{
			iLastStart = inXmlContent.indexOf(sElementStart, iLastStart);
			if (-1 == iLastStart)
			{
				bStop = true;
				continue;
			}
			int iLastEnd = inXmlContent.indexOf(sElementEnd, iLastStart + 1);
			if (-1 == iLastEnd)
			{
				bStop = true;
				continue;
			}
			String sMidString = inXmlContent.substring(iLastStart
					+ sElementStart.length(), iLastEnd);
			retVal.add(sMidString);
			iLastStart = iLastEnd + 1;
		}
		return retVal;
	}
	
	/**
	 * Polls every 200 ms while idle. By the time a step method returns, it has moved
	 * m_iCurrentState off RequestToken or Send, so the loop does not repeat that step.
	 */
	public void run()
	{
		while (!m_bEndMe)
		{
			if (__kSendingStateRequestToken == m_iCurrentState)
			{
				if (__kSendTypeQQ == m_iSendType)
				{
					RequestTokenInnerQQ();
				}
				else if (__kSendTypeSina == m_iSendType)
				{
					RequestTokenInnerSina();
				}
			}
			else if (__kSendingStateSend == m_iCurrentState)
			{
				if (__kSendTypeQQ == m_iSendType)
				{
					SendMessageInnerQQ();
				}
				else if (__kSendTypeSina == m_iSendType)
				{
					SendMessageInnerSina();
				}
			}
			else
			{
				try
				{
					sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * On success the state returns to Nothing, so the worker idles while the user authorizes, and
	 * message 1 makes the UI thread open the authorize page. On failure the run ends as Fail.
	 */
	protected void RequestTokenInnerQQ()
	{
		Message message;
		if (!GetOAuthTokenStep1QQ())
		{
			m_iCurrentState = __kSendingStateFail;
			SetState(__kSendingWorkingDone);
		}
		else
		{
			m_iCurrentState = __kSendingStateNothing;
			message = new Message();
			message.what = 1;
			m_GUIHandle.sendMessage(message);
		}
	}
	
	/**
	 * Same hand-off as RequestTokenInnerQQ, using the Sina request token.
	 */
	protected void RequestTokenInnerSina()
	{
		Message message;
		if (!GetOAuthTokenStep1Sina())
		{
			m_iCurrentState = __kSendingStateFail;
			SetState(__kSendingWorkingDone);
		}
		else
		{
			m_iCurrentState = __kSendingStateNothing;
			message = new Message();
			message.what = 1;
			m_GUIHandle.sendMessage(message);
		}
	}
	
	/**
	 * Without a held token, this exchanges the verifier, looks up the profile, saves the keys,
	 * posts and follows m_sQQFollowList. With a saved token, it rebuilds the OAuth from that
	 * token, looks up the profile and posts. Any failed step sets Fail and reports Done, and the
	 * pauses of about one second separate consecutive API calls.
	 */
	protected void SendMessageInnerQQ()
	{
		// 1. 获取信息
		if (!m_bQQHasToken)
		{
			if (!GetAccessTokenQQ())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			else
			{
				try
				{
					sleep(1100);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			
			// Reset so that the count reported comes only from this run's lookup.
			m_iFanNum = 0;
			if(!GetInformationQQ())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			else
			{
				try
				{
					sleep(1100);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
			}
			
			// Set before RememberKeys, which writes an account only when its flag is true and its
			// name is known.
			m_bQQHasToken = true;
			// Rebuilt to hold only the consumer and access token, dropping the verifier state left
			// from the exchange.
			m_pQQOAuth = new OAuth();
			m_pQQOAuth.setOauth_consumer_key(QQ_COMSUMER_KEY);
			m_pQQOAuth.setOauth_consumer_secret(QQ_COMSUMER_SECRET);
			m_pQQOAuth.setOauth_token(m_sQQOauthToken);
			m_pQQOAuth.setOauth_token_secret(m_sQQOauthKey);
			if(!RememberKeys(m_iSendType,m_sQQAccount,m_sQQOauthToken,m_sQQOauthKey))
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			
			// Send
			
			if (m_bWithImage)
			{
				if (!SaveFileSD(m_bmpImage))
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
				else
				{
					try
					{
						sleep(1100);
					}
					catch (InterruptedException e1)
					{
						e1.printStackTrace();
					}
				}
				if(!SendStatusQQWithImage())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
			else
			{
				if(!SendStatusQQ())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
			
			SetState(__kSendingWorkingFollow);
			
			try
			{
				sleep(1100);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
			
			for(int i=0; i<m_sQQFollowList.size();i++)
			{
				String sFollowName = m_sQQFollowList.get(i);
				QQFollow(sFollowName);
			}
			
			m_iCurrentState = __kSendingStateDone;
			SetState(__kSendingWorkingDone);
			return;
		}
		else
		{
			// Saved-token branch: the profile lookup below also proves the stored token still
			// works before anything is posted.
			m_pQQOAuth = new OAuth();
			m_pQQOAuth.setOauth_consumer_key(QQ_COMSUMER_KEY);
			m_pQQOAuth.setOauth_consumer_secret(QQ_COMSUMER_SECRET);
			m_pQQOAuth.setOauth_token(m_sQQOauthToken);
			m_pQQOAuth.setOauth_token_secret(m_sQQOauthKey);
			
			m_iFanNum = 0;
			if(!GetInformationQQ())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			else
			{
				try
				{
					sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				
				if (m_bWithImage)
				{
					if (!SaveFileSD(m_bmpImage))
					{
						m_iCurrentState = __kSendingStateFail;
						SetState(__kSendingWorkingDone);
						return;
					}
					else
					{
						try
						{
							sleep(1000);
						}
						catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
					}
					if(!SendStatusQQWithImage())
					{
						m_iCurrentState = __kSendingStateFail;
						SetState(__kSendingWorkingDone);
						return;
					}
				}
				else
				{
					if(!SendStatusQQ())
					{
						m_iCurrentState = __kSendingStateFail;
						SetState(__kSendingWorkingDone);
						return;
					}
				}
				
				m_iCurrentState = __kSendingStateDone;
				SetState(__kSendingWorkingDone);
				m_bQQHasToken = true;
			}
		}
	}
	
	/**
	 * Follows the same order as the QQ path, without the pauses. After the profile lookup, the
	 * client is rebuilt with the access pair through both setToken and setOAuthAccessToken.
	 */
	protected void SendMessageInnerSina()
	{
		// 1. 获取信息
		if (!m_bSinaHasToken)
		{
			if (!GetAccessTokenSina())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			
			m_iFanNum = 0;
			if(!GetInformationSina())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			
			// As in the QQ path, the flag is set before RememberKeys so that this account is
			// written.
			m_bSinaHasToken = true;
			m_pSinaWeibo = new Weibo();
			m_pSinaWeibo.setOAuthConsumer(SINA_COMSUMER_KEY, SINA_COMSUMER_SECRET);
			m_pSinaWeibo.setToken(m_sSinaOauthToken, m_sSinaOauthKey);
			m_pSinaWeibo.setOAuthAccessToken(m_sSinaOauthToken, m_sSinaOauthKey);
			if(!RememberKeys(m_iSendType,m_sSinaAccount,m_sSinaOauthToken, m_sSinaOauthKey))
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			
			// SaveFileSD sets m_sBmpURL, which SendStatusSinaWithImage reads.
			if (m_bWithImage)
			{
				if (!SaveFileSD(m_bmpImage))
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
				if(!SendStatusSinaWithImage())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
			else
			{
				if(!SendStatusSina())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
			
			SetState(__kSendingWorkingFollow);
			
			for(int i=0; i<m_sSinaFollowList.size();i++)
			{
				String sFollowName = m_sSinaFollowList.get(i);
				SinaFollow(sFollowName);
			}
			
			m_iCurrentState = __kSendingStateDone;
			SetState(__kSendingWorkingDone);
		}
		else
		{
			m_pSinaWeibo = new Weibo();
			m_pSinaWeibo.setOAuthConsumer(SINA_COMSUMER_KEY, SINA_COMSUMER_SECRET);
			m_pSinaWeibo.setToken(m_sSinaOauthToken, m_sSinaOauthKey);
			m_pSinaWeibo.setOAuthAccessToken(m_sSinaOauthToken, m_sSinaOauthKey);
			
			m_iFanNum = 0;
			if(!GetInformationSina())
			{
				m_iCurrentState = __kSendingStateFail;
				SetState(__kSendingWorkingDone);
				return;
			}
			
			if (m_bWithImage)
			{
				if (!SaveFileSD(m_bmpImage))
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
				if(!SendStatusSinaWithImage())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
			else
			{
				if(!SendStatusSina())
				{
					m_iCurrentState = __kSendingStateFail;
					SetState(__kSendingWorkingDone);
					return;
				}
			}
		
			m_iCurrentState = __kSendingStateDone;
			SetState(__kSendingWorkingDone);
		}
	}
	
	
	/**
	 * Rebuilds the whole SNSConfig text from the current Sina and QQ fields, so saving one account
	 * keeps the other. Values go into the tags unescaped, and the constructor reads them back with
	 * XmlReader.
	 */
	protected boolean RememberKeys(int iType, String sAccount,String sToken, String sKey)
	{
		SetState(__kSendingWorkingRememberKey);
		
		String sSaveString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
		if(m_bSinaHasToken && null != m_sSinaAccount)
		{
			sSaveString += 
			"<Account>\n" +
				"<Type>" + String.valueOf(__kSendTypeSina) + "</Type>\n" +
				"<Token>" + m_sSinaOauthToken + "</Token>\n" + 
				"<Key>" + m_sSinaOauthKey + "</Key>\n" + 
				"<Name>" + m_sSinaAccount + "</Name>" + 
			"</Account>\n";
		}
		
		if(m_bQQHasToken && null != m_sQQAccount)
		{
			sSaveString += 
			"<Account>\n" +
				"<Type>" + String.valueOf(__kSendTypeQQ) + "</Type>" +
				"<Token>" + m_sQQOauthToken + "</Token>\n" + 
				"<Key>" + m_sQQOauthKey + "</Key>\n" + 
				"<Name>" + m_sQQAccount + "</Name>" + 
			"</Account>";
		}
		
		return Util.setSettingsparamsByString(m_Context, "SNSConfig", sSaveString);
	}
	
    protected boolean SaveImage(Bitmap image)
    {
    	SetState(__kSendingWorkingSaveImage);
    	String sReturnPhotoURL = MediaStore.Images.Media.insertImage(m_Context.getContentResolver(), image, "Photos", "Hot Girl!");
        String[] proj = {MediaStore.Images.Media.DATA};   
        Cursor cursor = m_Context.managedQuery(Uri.parse(sReturnPhotoURL), proj, null, null, null);   
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
        cursor.moveToFirst(); 
        String sRetFileName = cursor.getString(column_index);
        cursor.close();
        m_sBmpURL = sRetFileName;
        return true;
    }
    
    /**
     * Writes the bitmap as a quality-100 JPEG into a folder on external storage, named by the
     * current time in milliseconds plus .jpg. mkdir creates only the last directory level. On
     * success, m_sBmpURL points at the file for the image senders.
     */
    public boolean SaveFileSD(Bitmap bm) 
    {
        boolean bResult = false;

        String sDir = "/sdcard/yitu";
        File myCaptureDir = new File(sDir);
        if (!myCaptureDir.exists()) {
            myCaptureDir.mkdir();
        }
        String sFileName = sDir + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File myCaptureFile = new File(sFileName);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return bResult;
        } catch (IOException e) {
            e.printStackTrace();
            try { bos.close(); } catch (IOException e1) { }
            return bResult;
        }        
        m_sBmpURL = sFileName;
        return true;
    }
    
	/**
	 * Maps a working step to a GUI message. Cancel marks the run Fail and posts 2; steps 1..8
	 * record the step and post 0; Done posts 3 without changing m_iCurrentWorking; other values
	 * are ignored. Posting through m_GUIHandle moves the dialog work onto the UI thread, since the
	 * worker calls this method.
	 */
	protected void SetState(int iState)
	{
		Message message;
		if(__kSendingWorkingCancel == iState)
		{
			m_iCurrentState = __kSendingStateFail;	
			m_iCurrentWorking = iState;
			message = new Message();
			message.what = 2;
			m_GUIHandle.sendMessage(message);
		}
		else if(iState >= 1 && iState < __kSendingWorkingDone)
		{
			m_iCurrentWorking = iState;
			message = new Message();
			message.what = 0;
			m_GUIHandle.sendMessage(message);
		}
		else if(iState == __kSendingWorkingDone)
		{
			message = new Message();
			message.what = 3;
			m_GUIHandle.sendMessage(message);
		}
	}
	
	/**
	 * Creates the progress dialog and the handler on the constructing thread. Handler code 0 shows
	 * or updates progress, and 1 opens the authorize page. Codes 2 and 3 close the dialog and send
	 * what=1 to the caller, with arg1 set to -2 on cancel, the follower count on a successful
	 * Done, and -1 otherwise.
	 */
	protected void CreateGUIHandle()
	{
		m_pProgress = new ProgressDialog(m_Context);
		m_pProgress.setMax(__kSendingWorkingMax);
		m_pProgress.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Consumes every key, so Back cannot close the progress dialog in the middle of a
				// run.
				return true;
			}
		});
		
		// Create Handler
		m_GUIHandle = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				Message message;
				switch (msg.what)
				{
					case 0:
					{
						if(!m_pProgress.isShowing())
						{
							m_pProgress.show();
						}
						m_pProgress.setProgress(m_iCurrentWorking);
						m_pProgress.setMessage(GetWorkingMessage());
						break;
					}
					case 1:
					{
						AskForVerify();
						break;
					}
					case 2:
					{
						if(m_pProgress.isShowing())
						{
							m_pProgress.cancel();
						}
						message = new Message();
						message.what = 1;
						message.arg1 = -2;
						m_CallBackHandle.sendMessage(message);
						break;
					}
					case 3:
					{
						if(m_pProgress.isShowing())
						{
							m_pProgress.cancel();
						}
						message = new Message();
						message.what = 1;
						if(__kSendingStateDone == m_iCurrentState)
						{
							message.arg1 = m_iFanNum;
						}
						else
						{
							message.arg1 = -1;
						}
						m_CallBackHandle.sendMessage(message);
						break;
					}
				}
			}
		};
	}
	
	/**
	 * Offers up to four choices, each setting m_iLastCheck: 1 saved Sina, 2 new Sina, 3 saved QQ,
	 * 4 new QQ. A saved choice appears only when that token flag is set and the name is known. OK
	 * turns the choice into m_iSendType and a state for the worker: saved accounts go straight to
	 * Send, new ones to RequestToken.
	 */
	protected void SendWeiboInner()
	{
		if(__kSendingStateSend != m_iCurrentState && __kSendingStateRequestToken != m_iCurrentState)
		{
			RadioGroup modeSelect = new RadioGroup(m_Context);
			RadioButton sinaRadio1, sinaRadio2;
			RadioButton qqRadio1, qqRadio2;
			modeSelect.removeAllViews();
			
			// 创建Builder并建立控件
			m_iLastCheck = 0;
			boolean bShowSina = false;
			boolean bShowQQ = false;
			if(__kSendTypeNone == m_iSendType)
			{
				bShowSina = true;
				bShowQQ = true;
			}
			else if(__kSendTypeQQ == m_iSendType)
			{
				bShowQQ = true;
			}
			else if(__kSendTypeSina == m_iSendType)
			{
				bShowSina = true;
			}
			
			//新浪
			if(bShowSina)
			{
				sinaRadio1 = new RadioButton(m_Context);
				sinaRadio1.setText("使用新浪账号:"+m_sSinaAccount);
				sinaRadio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked) m_iLastCheck = 1;
					}
				});
				
				sinaRadio2 = new RadioButton(m_Context);
				sinaRadio2.setText("使用新的新浪账号");
				sinaRadio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked) m_iLastCheck = 2;
					}
				});
				
				if(m_bSinaHasToken && null != m_sSinaAccount)
				{
					modeSelect.addView(sinaRadio1);
				}
				modeSelect.addView(sinaRadio2);
				
				if(m_bSinaHasToken && null != m_sSinaAccount)
				{
					// check fires the button's listener, so m_iLastCheck takes the preselected
					// value and OK works without a tap.
					modeSelect.check(sinaRadio1.getId());
				}
				else
				{
					modeSelect.check(sinaRadio2.getId());
				}
			}
			
			if(bShowQQ)
			{
				qqRadio1 = new RadioButton(m_Context);
				qqRadio1.setText("使用QQ账号:"+m_sQQAccount);
				qqRadio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked) m_iLastCheck = 3;
					}
				});
				
				qqRadio2 = new RadioButton(m_Context);
				qqRadio2.setText("使用新的QQ账号");
				qqRadio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						if (isChecked) m_iLastCheck = 4;
					}
				});
	
				if(m_bQQHasToken && null != m_sQQAccount)
				{
					modeSelect.addView(qqRadio1);
				}
				modeSelect.addView(qqRadio2);
				
				// The QQ preselection replaces the Sina one only when QQ was requested or no Sina
				// token exists, since the group keeps a single checked button.
				if(__kSendTypeQQ == m_iSendType || !m_bSinaHasToken)
				{
					if(m_bQQHasToken && null != m_sQQAccount)
					{
						modeSelect.check(qqRadio1.getId());
					}
					else
					{
						modeSelect.check(qqRadio2.getId());
					}
				}
			}
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder(m_Context);
			dialog_builder.setView(modeSelect);
			dialog_builder.setMessage("选择一个账号");
			dialog_builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					// With no choice the dialog just closes and the state stays as it was, so the
					// worker does nothing.
					if(0 == m_iLastCheck)
					{
						Toast.makeText(m_Context, "亲，选个账号！", Toast.LENGTH_SHORT).show();
					}
					else if(1 == m_iLastCheck)
					{
						m_iSendType = __kSendTypeSina;
						m_iCurrentState = __kSendingStateSend;
					}
					else if(2 == m_iLastCheck)
					{
						m_iSendType = __kSendTypeSina;
						m_iCurrentState = __kSendingStateRequestToken;
					}
					else if(3 == m_iLastCheck)
					{
						m_iSendType = __kSendTypeQQ;
						m_iCurrentState = __kSendingStateSend;
					}
					else if(4 == m_iLastCheck)
					{
						m_iSendType = __kSendTypeQQ;
						m_iCurrentState = __kSendingStateRequestToken;
					}
				}
			});
			dialog_builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					SetState(__kSendingWorkingCancel);
				}
			});
			dialog_builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Acts on key release; returning false lets the dialog still handle Back in
					// its usual way.
					if(KeyEvent.ACTION_DOWN != event.getAction())
					{
						switch(keyCode)
						{
							case KeyEvent.KEYCODE_BACK:
								SetState(__kSendingWorkingCancel);
								break;
						}
					}
					return false;
				}
			});
			Dialog sinaDialog = dialog_builder.create();
			sinaDialog.show();
		}
		else
		{
			Toast.makeText(m_Context, "亲，正在发布上一条哦！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Puts the request token from step 1 into the service's authorize URL and opens
	 * WBSender_SenderActivity with that URL and the send type. The flow continues when
	 * GoBackFromAskActivity is called with the verifier.
	 */
	protected void AskForVerify()
	{
		String sOpenURL = "";
		if(__kSendTypeQQ == m_iSendType)
		{
			sOpenURL = "https://open.t.qq.com/cgi-bin/authorize?oauth_token=" + m_sQQOauthToken;
		}
		else if(__kSendTypeSina == m_iSendType)
		{
			sOpenURL = "http://api.t.sina.com.cn/oauth/authenticate?oauth_token=" + m_sSinaOauthToken + "&display=mobile";
		}
		Intent ask_activity = new Intent();
		ask_activity.setClass(m_Context,WBSender_SenderActivity.class);
		ask_activity.putExtra(BUNDER_NAME_VERIFYURL, sOpenURL);
		ask_activity.putExtra(BUNDER_NAME_VERIFYTYPE, m_iSendType);
		m_Context.startActivityForResult(ask_activity, 0);
	}
	
	// 从ASK Activity返回
	void GoBackFromAskActivity(boolean bOK, String sVerify)
	{
		// Clearing the token flag sends the worker into the branch that exchanges m_sVerify for an
		// access token; a refusal ends the run as cancelled.
		if(bOK)
		{
			m_sVerify = String.valueOf(sVerify);
			if(__kSendTypeQQ == m_iSendType)
			{
				m_bQQHasToken = false;
			}
			else
			{
				m_bSinaHasToken = false;
			}
			m_iCurrentState = __kSendingStateSend;
		}
		else
		{
			SetState(__kSendingWorkingCancel);
		}
	}
	
	/********* 外部接口 *********/
	public String GetWorkingMessage()
	{
		// Only steps 1..8 have a progress text; for example, step 5 yields the text built around
		// SenderMessages[5].
		if(m_iCurrentWorking >= __kSendingWorkingRequestToken && m_iCurrentWorking < __kSendingWorkingDone)
			return "正在" + SenderMessages[m_iCurrentWorking] + "...";
		return "";
	}
	
	public String GetResultMessage()
	{
		// Steps 1..8 give the step name with a failure suffix, and Done gives its own entry; any
		// other value gives an empty string.
		if(m_iCurrentWorking >= __kSendingWorkingRequestToken && m_iCurrentWorking < __kSendingWorkingDone)
			return SenderMessages[m_iCurrentWorking] + "失败！";
		else if(m_iCurrentWorking == __kSendingWorkingDone)
		{
			return SenderMessages[m_iCurrentWorking];
		}
		return "";
	}
	
	/**
	 * Every overload reaches the four-argument form; those without a type pass None, which offers
	 * both services.
	 */
	public void SendWeibo(String sStatus)
	{
		SendWeibo(sStatus, false, null, __kSendTypeNone);
	}
	
	public void SendWeibo(String sStatus, Bitmap bmp)
	{
		SendWeibo(sStatus, true, bmp, __kSendTypeNone);
	}
	
	public void SendWeibo(String sStatus, int iSendType)
	{
		SendWeibo(sStatus, false, null, iSendType);
	}
	
	public void SendWeibo(String sStatus, Bitmap bmp, int iSendType)
	{
		SendWeibo(sStatus, true, bmp ,iSendType);
	}
	
	public void SendWeibo(String sStatus, boolean bHasImage, Bitmap bmp)
	{
		SendWeibo(sStatus, bHasImage, bmp, __kSendTypeNone);
	}
	
	public void SendWeibo(String sStatus, boolean bHasImage, Bitmap bmp, int iSendType)
	{
		// Refused with a toast while a token request or a send is in progress.
		if(__kSendingStateSend != m_iCurrentState && __kSendingStateRequestToken != m_iCurrentState)
		{
			int iNewType = __kSendTypeNone;
			// Out-of-range types fall back to None; for example, 5 or -1 both become 0.
			if(iSendType >= 0 && iSendType <= 2)
			{
				iNewType = iSendType;
			}
			m_bWithImage = bHasImage;
			m_bmpImage = bmp;
			m_sSendMessage = sStatus;
			m_iSendType = iNewType;
			SendWeiboInner();
		}
		else
		{
			Toast.makeText(m_Context, "亲，正在发布上一条哦！", Toast.LENGTH_SHORT).show();
		}
	}
}
