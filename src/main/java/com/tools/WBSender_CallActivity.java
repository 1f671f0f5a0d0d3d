/*
 * Base activity that owns a CSender and forwards all sending and status queries to it. onCreate
 * builds a Handler, passes it with the activity to CSender, lets the subclass register follow
 * names through AddFollower, then starts the sender. Messages with what 1 come back as
 * OnSendCallBack(arg1). onActivityResult passes a verify code returned by a child activity to the
 * sender, and onDestroy sets the sender's m_bEndMe flag.
 */
package com.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garnevex.BaseActivity;

public abstract class WBSender_CallActivity extends BaseActivity{
	/**============================公用参数=============================**/
	public Handler m_CallBackHandle;							//回调句柄
	/**
	 * Null until onCreate; every SendWeibo overload and both Get...Message methods dereference it,
	 * so they must not run before onCreate.
	 */
	protected CSender m_pSender = null;							//发送器
	
	protected abstract void AddFollower();              //本类派生类专用，自动关注谁
	protected abstract void OnSendCallBack(int iValue);		//发送回调，等待用户实现
	
	/**内部运作，没别的可做，就是用来添加关注Follower的->请直接使用**/
	protected void AddFollowerQQ(String sName){ if(!m_pSender.m_sQQFollowList.contains(sName)) m_pSender.m_sQQFollowList.add(sName); }
	/**
	 * The contains check keeps each list free of duplicates; both helpers need m_pSender, so they
	 * belong in AddFollower, which runs after the sender is built and before start.
	 */
	protected void AddFollowerSina(String sName){ if(!m_pSender.m_sSinaFollowList.contains(sName)) m_pSender.m_sSinaFollowList.add(sName); }
	
	/** ============调用发送功能的View，提供获取消息、发送微博等功能=============**/
	/**获取发送器的状态消息**/
	public String GetWorkingMessage(){ return m_pSender.GetWorkingMessage();	}
	public String GetResultMessage(){	return m_pSender.GetResultMessage(); }
	
	/**纯文字的**/ 
	public void SendWeibo(String sStatus) { m_pSender.SendWeibo(sStatus); };
	/**带图片的**/ 
	public void SendWeibo(String sStatus, Bitmap bmp) { m_pSender.SendWeibo(sStatus, true, bmp); };	
	/**纯文字的，自己设置发到哪里**/
	public void SendWeibo(String sStatus, int iSendType) { m_pSender.SendWeibo(sStatus, iSendType); };
	/**带图片的，自己设置发到哪里**/
	public void SendWeibo(String sStatus, Bitmap bmp, int iSendType) { m_pSender.SendWeibo(sStatus, bmp, iSendType); };
	/**高级的，自己定义是纯文字还是非纯文字**/
	public void SendWeibo(String sStatus, boolean bHasImage, Bitmap bmp) { m_pSender.SendWeibo(sStatus, bHasImage, bmp);	}
	/**高级的，自己定义是纯文字还是非纯文字，定义发到哪里**/
	public void SendWeibo(String sStatus, boolean bHasImage, Bitmap bmp, int iSendType ) { m_pSender.SendWeibo(sStatus, bHasImage, bmp, iSendType);	}
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		/**构造回调句柄，用来接收反馈的**/
		m_CallBackHandle = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) 
			{
				switch(msg.what){
				case 1:
					OnSendCallBack(msg.arg1); //调用虚函数，用于回调
					break;
				}
			}
		};
		
		m_pSender = new CSender(this, m_CallBackHandle);
		// AddFollower runs between construction and start, so subclass names are in the follow
		// lists before start is called.
		AddFollower();
		m_pSender.start();
	}
	
	/**通知发送线程结束**/
	@Override
	protected void onDestroy() {
		if(m_pSender!=null) m_pSender.m_bEndMe = true;
	    super.onDestroy();
	}
	
	/**接受WebViewer传回的参数，如果用户失败了的话，GoBackFromAskActivity
	 * 里面的bHasVerifyCode就是false
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent ret_intent) 
	{
		// default falls through to RESULT_CANCELED, so any result other than RESULT_OK reports no
		// code with an empty string; RESULT_OK reads both extras the child put under CSender's key
		// names.
		switch(resultCode){
		default:
		case RESULT_CANCELED:	 //其它情况
			m_pSender.GoBackFromAskActivity(false, "");
			break;
		case RESULT_OK:  //正常获取了
			Bundle ret_bundle = ret_intent.getExtras();
            String sVerifyCode = ret_bundle.getString(CSender.BUNDER_NAME_VERIFYCODE);
            boolean bHasVerifyCode = ret_bundle.getBoolean(CSender.BUNDER_NAME_HASVERIFYCODE);
            m_pSender.GoBackFromAskActivity(bHasVerifyCode, sVerifyCode);
			break;
		} //end switch
		
	    super.onActivityResult(requestCode, resultCode, ret_intent);
	}
}
