/*
 * Connects a cocos2d-x native game to its Android host activity. It loads the native library and
 * reports Java-side events to native code through the static native done* callbacks. Native
 * requests come back as Handler messages keyed by MSG_* codes and are handled on the main thread
 * by MyHandler. Arrays sent to native carry a J_* code in byte 0, while packets for the other
 * player start with a P_* code and go through broadcastMessage. A match is driven by gameStart,
 * which starts a workThread that polls every 100 ms through the mThreadType phases; the worker
 * shares the static mbThreadEnd and mCurrentWorker fields, and leaveRoom, onStop and onDestroy set
 * mbThreadEnd to stop it. Requests that need sign-in park their message code in
 * mSigninNextAction[0], and onSignInSucceeded replays it.
 */
package com.evvolia.MultiplyWar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.gamecontrol.GameManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvolia.moregames.callShop;
import com.evvolia.payment.PaymentManager;
import com.evvolia.util.GdprManager;
import com.evvolia.util.MoreManager;
import com.sdk.GameMainActivity;
import com.sdk.utils.MainUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {


//-----------------------------------------------------------call Cocos2d --------------------------------
	public static native void		doneAppName(String text);
	public static native void		doneAppVersion(String text);
	/**
	 * Called from the MSG_MAPINDEX case with "myNation|myName|enemyNation|enemyName", the map
	 * index from arg1 as the seed, and 0 as the start index.
	 */
	public static native void       doneGooPlayGameStart(String pName,int seedRand, int nStartIDX);
	public static native void       doneGooPlayGameReady(String pName);
	public static native void       doneGooPlaySavedgameLoad(String data); //saveGame 로드 값 전송
	/**
	 * Receives a byte array whose byte 0 is a J_* code and whose later bytes are parameters. Most
	 * callers pass MESSAGE_LEN arrays; callers that reuse mJniMsg leave older values in any byte
	 * they do not set.
	 */
	public static native void       doneGooPlayMessage(byte[] goo);
    public static native void       doneGooPlayNation(String strPlayer);
    /**
     * Receives one of the NATIONKIND_* values; onCreate passes NATIONKIND_ZH_CN.
     */
    public static native void       doneLangageCode(int Code);
    public static native void       doneFirebaseCustomEvent(int evt, int param,String strParam);
    public static native void       doneFirebaseCustomEvent2(String evtName, String strParam1,String strParam2,String strParam3,String strParam4);
    public static native void       doneCountryCode(int Code);
    public static native void       doneInappList(String list);
//-----------------------------------------------------------call Cocos2d --------------------------------
    public static final int MSG_YOUTUBE_LINK = 91;
    /**
     * These MSG_* values are Message.what codes for MyHandler.handleMessage, and codes with no
     * case there fall to default and do nothing. Codes that get parked in mSigninNextAction are
     * stored as a byte, so they must stay within 0..127.
     */
    public static final int MSG_FACEBOOK_LINK = 90;
    public static final int MSG_SHARELINK = 92;
    public static final int MSG_MULTIGAME = 20;
    public static final int MSG_MAPINDEX = 21;
    public static final int MSG_UUID = 35;
    public static final int MSG_APPNAME = 36;
    public static final int MSG_APPVERSION = 37;
	public static final int MSG_GAME_STANDBY = 22;
	public static final int MSG_GAME_REMAINBLOCK = 23;
	public static final int MSG_GAME_EXIT = 28;
	public static final int MSG_MOREGAMES = 103;
	public static final int MSG_RECOMMAND = 101;
	public static final int MSG_REVIEW = 102;
    public static final int MSG_GMOBIRIXLINK = 104;


	public static final int MSG_GAME_REMATCH = 27;

    public static final int MSG_SAVEDGAME_LOAD = 43;
    public static final int MSG_SAVEDGAME_SAVE = 42;
    public static final int MSG_FIREBASE_EVENT = 44;
    public static final int MSG_FIREBASE_EVENT_PROJECTGOOSE = 46;
    public static final int MSG_ADJUST_EVENT = 45	;
    public static final int MSG_TOAST = 93;
    public static final int MSG_QUICKTOAST = 94;

    public static final int MSG_ACHIEVEMENTS_RECODE		= 78	;
    public static final int MSG_ACHIEVEMENTS_VIEW = 71;
    public static final int MSG_LEADERBOARD_RECODE = 77;
    public static final int MSG_LEADERBOARD_VIEW	=70;
    public static final int MSG_GOOLOGIN = 40;
    public static final int MSG_GOOLOGOUT = 41	;
    public static final int MSG_INVITEFRIEND_VIEW 	= 60	;
    public static final int MSG_INVITATION_VIEW		= 61	;
    public static final int MSG_ACCEPT_INVITE		= 64;
    public static final int MSG_CHECKAGREED			= 50;
    public static final int MSG_CHARGE				= 51;
    public static final int MSG_GAME_STARTREMATCH	=	29;
    public static final int MSG_REWARD = 53;
    public static final int MSG_SHOWMIDAD = 80;
    public static final int MSG_HIDEMIDAD = 81;
    public static final int MSG_SHOWAD = 82;
    public static final int MSG_HIDEAD = 83;
    public static final int MSG_FULLAD = 84;
    public static final int MSG_REWARDAD = 85;
    public static final int MSG_HELP = 118;
    /**
     * Posted by workThread once every MAX_PING ticks during a game; the handler answers it with
     * boardcastPing.
     */
    public static final int MSG_PING = 120;
    public static final int MSG_VER = 122;
    public static final int MSG_INSTALLPROMPT = 123;

    private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String MY_INTERAD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String MY_MIDAD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String MY_REWARDAD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Shared by every instance and created and cleared only inside runOnUiThread runnables. A null
     * value means no dialog is recorded.
     */
    static ProgressDialog waitDialog;
    /**
     * Static, so it survives activity re-creation within the process. The first onResume only sets
     * it, and every later resume sends the ad-sound-on message.
     */
    static boolean isSecondResume = false;

    /**
     * Set in onCreate. The static helpers, MyHandler and workThread all reach the activity through
     * it, so they must not run before onCreate.
     */
    public static AppActivity mAct = null;

//-----------------------------------------------------------google API  --------------------------------
	public static final byte J_GAME_MATCHREADY	= 97;
	/**
	 * J_* codes go in byte 0 of arrays passed to doneGooPlayMessage, and P_* codes in byte 0 of
	 * packets passed to broadcastMessage. The two sets reuse values (69 is both
	 * J_FIREBASE_AUTHLOGIN and P_GAME_START), so a code only has meaning together with its
	 * channel.
	 */
	public static final byte J_GAME_MAPINDEX	= 98;
	public static final byte J_GAME_STANDBY		= 99;
	public static final byte J_GAME_REMATCH	= 105;
    public static final byte J_GAME_EXIT	= 106;
    public static final byte J_GAME_DISCONNECT = 108;
    public static final byte J_GAME_REMAINBLOCK = 101;

    public static final byte J_INVITE	= 110	;
    public static final byte J_APPNAME = 111;
	public static final byte J_GOO = 112;
    public static final byte J_BACK = 113;
    public static final byte J_SAVEDGAME_RELOAD = 114;
    public static final byte J_SAVEDGAME_SAVE = 115;

    public static final byte J_SELFDISCONNECT = 116;
    public static final byte J_ENEMYDISCONNECT = 117;
    public static final byte J_ERROR = 118;
    public static final byte J_REWARD = 119 ;

    public static final byte J_ADS_READY = 120 ;	//비디오 광고 로드 성공
    public static final byte J_ADS_REWARD = 121 ;	//광고보기 성공
    public static final byte J_PURCHASE = 122 ;

    public static final byte J_ADS_SOUND = 65;	//동영상 전반 소리
    public static final byte J_FIREBASE_BANNER = 66;	//fire base 배너
    public static final byte J_FIREBASE_INTERSTITIAL= 67	;//fire base 전면
    public static final byte J_FIREBASE_MIDDLEBANNER= 68;
    public static final byte J_FIREBASE_AUTHLOGIN= 69;	//fire base 로그인
    public static final byte J_FIREBASE_READCHECK= 70;	//fire base 서버 데이터 복귀

	public static final byte P_GAME_START = 69;
	public static final byte P_GAME_MAPINDEX = 68;
	/**
	 * gameStart and workThread send the nation packet as ("B" + mMyNation).getBytes(). ASCII 'B'
	 * is 66, which equals this code, so that packet starts with P_GAME_ACCNATION even though the
	 * constant is not used there.
	 */
	public static final byte P_GAME_ACCNATION = 66;
	public static final byte P_GAME_EXIT = 75	;
	public static final byte P_GAME_REMATCH = 74;
    public static final byte P_GAME_REMAINBLOCK = 70;
    public static final byte P_PING = 76;


//-----------------------------------------------------------google API  --------------------------------


    // Debug tag, for logging
    static private String TAG = "AppActivity";
    public static final boolean DEBUG_ON = false;
    // Response codes for debug & leader board
    final static int RE_LEADERBOARD = 2000;
    final static int RE_ACHIEVEMENTS = 2001;

    //-----------Requested code--------------
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_WAITING_ROOM = 10002;
    static final int RC_REQUEST = 10003;

    // Bucket name for storing game state.
    private String mCurrentSaveName = "snapshotTemp";
    // Request code for saving the game to a snapshot.
    private static final int RC_SAVE_SNAPSHOT = 9004;
    // Request code for listing saved games.
    private static final int RC_LOAD_SNAPSHOT = 9005;

    private static final int  TEST_MODE = 0;
    private static final int  T_STORE	= 1;
    private static final int  OLLEH_MARKET	= 2;
    private static final int  OZ_STORE	= 3;
    private static final int  GOOGLE_MARKET	= 4;
    private static final int  NAVER_STORE	= 5;
    private static final int  SAMSUNG_STORE	= 6;
    
    public  static  int m_nMarketKind =  GOOGLE_MARKET;
    
    /**
     * purchaseSuccess sends the array index of the matching code to native, so reordering these
     * entries changes which reward native grants for a purchase.
     */
    public static  String[] ITEM_CODE = {"multiplywar_gold_3000","multiplywar_gold_5000","multiplywar_gold_10000","multiplywar_gold_30000","multiplywar_gold_50000","multiplywar_gold_100000"};
    public static  ArrayList<String> jsonSkuDetailInfoList  = new ArrayList<String>();
    public static int counter = 0;
	
	/**
	 * Static flag shared by every workThread. True means no worker should run; gameStart only
	 * starts a new worker while it is true. A worker also stops once it is no longer
	 * mCurrentWorker, so one still sleeping when a rematch starts does not run beside the new one.
	 */
	public static volatile boolean mbThreadEnd = true;
	/**
	 * Only the thread stored here keeps looping. It is volatile so that a worker still sleeping
	 * sees the replacement assigned by gameStart and exits.
	 */
	private static volatile Thread mCurrentWorker = null;

	private String		GAMEID = "1344";
    public String m_strLanguage = null;
	private final String[] sAdJustMsg_token =
	{
			"token0","token1","token2","token3","token4","token5","token6","token7","token8","token9","token10","token11","token12","token13",
	};

	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    public String 		mstrPid = null;
	String		mMyPlayerId = null;
	/**
	 * Counts ping periods of MAX_PING ticks while the worker is in THREAD_GAME_START. Once it
	 * exceeds 5, the worker reports J_ENEMYDISCONNECT and resets it to 0.
	 */
	public int      mPingTimer=0;
	/**
	 * Phase read by workThread on every tick. gameStart sets it to THREAD_USERDATA_EXCHANGE, the
	 * worker advances it to THREAD_GAME_READY, and the MSG_MAPINDEX case sets THREAD_GAME_START.
	 */
	public int		mThreadType = 0;
	public final int THREAD_NONE			= 0;
	public final int THREAD_USERDATA_EXCHANGE= 1;
	public final int THREAD_GAME_READY       = 2;
	public final int THREAD_GAME_START       = 3;
	public final int THREAD_GAME_ING      	= 4;

    public Toast m_ToastMsg = null;
    /**
     * Created by the field initializer on the thread that constructs the activity, so messages
     * posted from the worker or from native threads run on that thread's Looper.
     */
    public MyHandler mHandler = new MyHandler(this);
    // Action to run once sign-in has succeeded
    public byte[] mSigninNextAction = new byte[4];
    //-----------------google GDPR------------------------
    public GdprManager gdprManager;
    //-----------------google GDPR------------------------

    // Should we start game when we're connected?
    boolean m_bQuickStartGame = true;   
    
    /**
     * SeedIntMessage uses INTMESSAGE_LEN: 1 kind byte plus 3 ints of 4 bytes fill 13 bytes, and
     * the 14th stays 0. mJniMsg is shared by the lifecycle and sign-in callbacks, so a byte set by
     * one send remains for the next.
     */
    static final int INTMESSAGE_LEN =14;
    static final int MESSAGE_LEN =13;
    public byte[]           mJniMsg = new byte[MESSAGE_LEN];
    
    public String m_saveString = null;

    public MoreManager moreManager;

    /**
     * Read and then cleared by the MSG_ACCEPT_INVITE case, so each stored invitation is accepted
     * at most once.
     */
    public String 		mIncomingInvitationId  	= null;

    /**
     * Set true only by onSignInSucceeded and set false on sign-out, sign-in failure or the logout
     * result. Every gated handler case also requires isSignedIn().
     */
    public boolean			m_bConnected 		= false;
    public boolean			m_bFBStorageUse 	= false;

	/**
	 * Language codes passed to doneLangageCode.
	 */
	public final int NATIONKIND_KR		=	0;
	public final int NATIONKIND_ENG		=	1;
	public final int NATIONKIND_JP		=	2;
	public final int NATIONKIND_ZH_CN	=	3;
	public final int NATIONKIND_ZH_TW	=	4;
	public final int NATIONKIND_DE		=	5;
	public final int NATIONKIND_IT		=	6;
	public final int NATIONKIND_ES		=	7;
	public final int NATIONKIND_FR		= 	8;
	public final int NATIONKIND_IN		= 	9;
	public final int NATIONKIND_PT		=	10;
	public final int NATIONKIND_VI		= 	11;
	public final int NATIONKIND_TR		= 	12;
	public final int NATIONKIND_TH		= 	13;
	public final int NATIONKIND_RU		=	14;
	public final int NATIONKIND_HI		=	15;
    
    // Local ID for each player
    String 				mMyNation		=	null;
    String 				mMyId			= 	null;
    String 				mMyDisplayName	=	null;
    
    // Enemy ID for each player
    String 				mEnemyNation	= 	null;
    String 				mEnemyDisplayName= 	null;
    String 				mRoomId         = null;

    public boolean mbUpdateWin = false;
    boolean mbSendConfirm = false, mbRecvConfirm = false;
    
    static {
    	// Loads the native library when the class is first initialised, so the native methods
    	// above can resolve before onCreate calls them.
    	try{
    		System.loadLibrary("MyGame");
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public String strContry = null;

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {


        // Any request whose response code equals 10001, the value of RC_INVITATION_INBOX, is first
        // treated as a sign-out before the per-request handling below runs.
        if(responseCode ==RC_INVITATION_INBOX ){
            onSignOutSucceeded();
        }

        // For RC_UNUSED, the same response also posts MSG_GOOLOGOUT. Its case calls signOut and
        // then onSignOutSucceeded again, so native receives J_GOO with 0 twice.
        if (requestCode == RC_UNUSED) {
            dismissWaitDialog();
            if (responseCode == RC_INVITATION_INBOX) {			//-----접속 해제
                try {
                    mHandler.sendMessage(Message.obtain(mHandler, MSG_GOOLOGOUT));
                } catch (Exception e) {
                }

                m_bConnected = false;
            }

        }


        // Handle the results of the multiplayer UIs.
        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI
                if (responseCode == RESULT_CANCELED) {
                    dismissWaitDialog();
                    leaveRoom();
                    // Reuses the shared mJniMsg, so only byte 0 is set to J_BACK and the other
                    // bytes keep whatever the previous sender wrote.
                    mJniMsg[0] = J_BACK;
                    doneGooPlayMessage(mJniMsg);
                    finishActivity(RC_INVITATION_INBOX);
                }
                else if (responseCode == RESULT_OK)
                {
                    showWaitDialog();
                    handleSelectPlayersResult(responseCode, intent);
                }
                break;
            case RC_INVITATION_INBOX:
                // we got the result from the "select invitation" UI (invitation inbox).
                if (responseCode == RESULT_CANCELED) {
                    dismissWaitDialog();
                    leaveRoom();
                    mJniMsg[0] = J_BACK;
                    doneGooPlayMessage(mJniMsg);
                    finishActivity(RC_INVITATION_INBOX);
                }else if (responseCode == RESULT_OK)
                {
                    showWaitDialog();
                    handleInvitationInboxResult(responseCode, intent);
                }
                break;
            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (responseCode == RESULT_OK) {
						// RESULT_OK from the waiting room starts the match handshake.
						gameStart();
                } else if (responseCode == 10005) {
                    // player indicated that they want to leave the room
                    dismissWaitDialog();
                    finishActivity(RC_WAITING_ROOM);
                    leaveRoom();
                } else if (responseCode == RESULT_CANCELED) {
                    // Dialog was cancelled (user pressed back key, for instance). In our game,
                    // this means leaving the room too.
                    dismissWaitDialog();
                    finishActivity(RC_WAITING_ROOM);
                    leaveRoom();
                }
                break;
            default:
                break;
        }
        
    }

    private void gameStart() {

		// A worker starts only when none is marked running. During a rematch with a live worker,
		// only the phase below is reset, and that worker carries on.
		if (mbThreadEnd == true) {
                mbThreadEnd = false;
				// Publishing the new thread before start() makes any older worker still in its
				// loop see that it is no longer current and exit.
				mCurrentWorker = new workThread();
                mCurrentWorker.start();
		}

			// Moving back to the exchange phase makes the worker rebroadcast the nation every tick
			// until mEnemyNation arrives. J_GAME_MATCHREADY is sent in a fresh zeroed array rather
			// than mJniMsg.
			mThreadType = THREAD_USERDATA_EXCHANGE;
			// tell enemy my nation
			broadcastMessage(("B"+mMyNation).getBytes());
			byte[] readyMsg = new byte[MESSAGE_LEN];
			readyMsg[0] = J_GAME_MATCHREADY;
			doneGooPlayMessage(readyMsg);
        
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mAct must be set before anything below, because the handler and the static helpers
        // dereference it.
        mAct = this;

        {
            // The language is fixed to NATIONKIND_ZH_CN, whatever the device locale.
            doneLangageCode(NATIONKIND_ZH_CN);
        }

        {
            moreManager = new MoreManager();
            moreManager.init(this,"AOS_PACKAGE", "webp",1);
        }

        {
            gdprManager = new GdprManager();
            gdprManager.init(this);
		}

        // Tells native at startup that a video can be offered, before any ad-load callback has
        // arrived.
        byte[] readyMsg = new byte[MESSAGE_LEN];
        readyMsg[0] = J_ADS_READY;
        doneGooPlayMessage(readyMsg);

    }

    @Override
    public void onStop() {
        // Byte 1 set to 0 means sound off. The following J_SELFDISCONNECT send reuses the array,
        // so it also carries 0 in byte 1.
        mJniMsg[0] = J_ADS_SOUND;
        mJniMsg[1] =0;
        doneGooPlayMessage(mJniMsg);

        mJniMsg[0] = J_SELFDISCONNECT;
        doneGooPlayMessage(mJniMsg);

        // The exit packet goes out before leaveRoom clears the room and enemy fields and stops the
        // worker.
        byte[] exitMsg = new byte[MESSAGE_LEN];
        exitMsg[0] = P_GAME_EXIT;
        broadcastMessage(exitMsg);

        mbThreadEnd = true;
        leaveRoom();
        dismissWaitDialog();

        super.onStop();
    }

    @Override
	public void onResume() {
	    super.onResume();
        getGLSurfaceView().requestFocus();

        // Byte 1 set to 1 turns ad sound back on after the mute sent in onPause and onStop. It is
        // skipped on the process's first resume.
        if(isSecondResume ==true) {
            mJniMsg[0] = J_ADS_SOUND;
            mJniMsg[1] = 1;
            doneGooPlayMessage(mJniMsg);
        }
        else
        {
            isSecondResume = true;
        }
        // Runs on every resume, including the first.
        signInSilently();
    }

    @Override
    public void onPause() {
        mJniMsg[0] = J_ADS_SOUND;
        mJniMsg[1] =0;
        doneGooPlayMessage(mJniMsg);
        super.onPause();
	}


    @Override
    public void onDestroy() {
        // Only an initialised PaymentManager is destroyed.
        if( PaymentManager.bInitialized){
            PaymentManager.getInstance(mAct).destroy();//해지 처리
        }
        super.onDestroy();
        // Stops any worker after the activity is torn down.
        mbThreadEnd = true;
    }

    /**
     * Reports signed-out to native (J_GOO, 0) and drops any pending action, so a failed sign-in
     * does not replay it later.
     */
    public void onSignInFailed() {
        mJniMsg[0] = J_GOO;
        mJniMsg[1] = 0;
        doneGooPlayMessage(mJniMsg);
        m_bConnected = false;
        mSigninNextAction[0] = 0;
        dismissWaitDialog();
    }

    /**
     * Reports signed-in (J_GOO, 1), then replays the parked MSG_* code as a new handler message,
     * so it runs after m_bConnected is true. Clearing the slot afterwards makes each parked action
     * run once.
     */
    public void onSignInSucceeded() {
        mJniMsg[0] = J_GOO;
        mJniMsg[1] = 1;
        doneGooPlayMessage(mJniMsg);


        if( m_bConnected == false)
        {
            m_bConnected =true;
        }
        m_bConnected =true;
        dismissWaitDialog();

        if( mSigninNextAction[0] != 0){
            mAct.mHandler.sendMessage(Message.obtain(mAct.mHandler, mSigninNextAction[0]));
        }
        mSigninNextAction[0] =0;
    }

    public void onSignOutSucceeded() {
        // Notify the cocos2d-x layer
        mJniMsg[0] = J_GOO;
        mJniMsg[1] = 0;
        doneGooPlayMessage(mJniMsg);

        m_bConnected = false;
        dismissWaitDialog();
        mSigninNextAction[0] =0;
    }

    public void loadFile(){

        // Asks native to reload its data with J_FIREBASE_READCHECK and byte 1 set to 0.
        mJniMsg[0] = J_FIREBASE_READCHECK;
        mJniMsg[1] = 0;
        doneGooPlayMessage(mJniMsg);
    }

    private static void chargeResult(int nResultKind){

        byte[] chargeMsg = new byte[MESSAGE_LEN];
        chargeMsg[0] = J_PURCHASE;
        // The result kind is cast to a byte, so only values in -128..127 reach native unchanged.
        chargeMsg[1] = (byte)nResultKind;
        doneGooPlayMessage(chargeMsg);
    }

	@Override
	public void attachBaseContext(Context base) {  
		super.attachBaseContext(base);  
		// Installs secondary dex files right after the base context is attached, before onCreate
		// touches classes they may hold.
		MultiDex.install(this);  
	}

	/**
	 * Grants the reward (J_ADS_REWARD with byte 1 set to 0), posts MSG_ADJUST_EVENT with arg1 12,
	 * whose case does nothing, and then re-arms native with J_ADS_READY.
	 */
	public static void showReward()
    {
        byte[] rewardMsg = new byte[MESSAGE_LEN];
        rewardMsg[0] = J_ADS_REWARD;
        doneGooPlayMessage(rewardMsg);

        mAct.mHandler.sendMessage(Message.obtain(mAct.mHandler, MSG_ADJUST_EVENT,12,0));

        byte[] readyMsg = new byte[MESSAGE_LEN];
        readyMsg[0] = J_ADS_READY;
        doneGooPlayMessage(readyMsg);
    }

    public void onRewardedVideoAdLoaded ()
    {
        byte[] readyMsg = new byte[MESSAGE_LEN];
        readyMsg[0] = J_ADS_READY;
        doneGooPlayMessage(readyMsg);
    }
    /**
     * The reward argument is not forwarded. Native always receives J_ADS_REWARD with byte 1 set to
     * 0, and J_ADS_READY is not re-sent here.
     */
    public void onRewarded  (int reward )
    {
        byte[] rewardMsg = new byte[MESSAGE_LEN];
        rewardMsg[0] = J_ADS_REWARD;
        doneGooPlayMessage(rewardMsg);

        mAct.mHandler.sendMessage(Message.obtain(mAct.mHandler, MSG_ADJUST_EVENT,12,0));
    }


	/**
	 * Matches iapKey against ITEM_CODE by exact string compare and sends J_ADS_REWARD with the
	 * index in byte 1. For example, "multiplywar_gold_10000" sends 2. An unknown key sends
	 * nothing, and a null key throws.
	 */
	public static void purchaseSuccess(String iapKey)  {

        for (int i = 0; i < ITEM_CODE.length; i++) {
            if (iapKey.compareTo(ITEM_CODE[i]) == 0) {
                byte[] rewardMsg = new byte[MESSAGE_LEN];
                rewardMsg[0] = J_ADS_REWARD;
                rewardMsg[1] = (byte) i;
                doneGooPlayMessage(rewardMsg);
            }
        }
    }

    public static void showAd()
    {
        GameManager.post_show_banner(1, 1L);
        MainUtils.show_log(TAG, "show banner AD");
    }

    public static void hideAd()
    {
        GameManager.post_hide_banner(1, 1L);
        MainUtils.show_log(TAG, "hideAd banner AD");
    }

    public static void showmidAd()
    {
        MainUtils.show_log(TAG, "showmidAd AD");
    }

    public static void hidemidAd()
    {
        MainUtils.show_log(TAG, "hidemidAd AD");
    }

    public static void doAlladOff()
    {
    }

    public static void doFullAdOn()
    {
    }

    /**
     * Forwards the event code as arg1 so that it is handled on the handler's Looper thread.
     */
    public void onAdJustEvent (int nEventCode)
    {
        mAct.mHandler.sendMessage(Message.obtain(mAct.mHandler, MSG_ADJUST_EVENT, nEventCode, 0));
    }


    public void sendRevenueEvent (float fValue,String sCreency,String token)
    {
    }

    public void sendAppEventsLogger (String strName)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and passed to GameMainActivity.exit; every other key gets the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MainUtils.show_log(TAG, "keyCode==" + keyCode);
            GameMainActivity.exit(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An inner class holding only a weak reference. The check in handleMessage skips messages once
     * the activity has been collected, but the cases themselves act through mAct and the enclosing
     * instance.
     */
    public class MyHandler extends Handler {
        private final WeakReference<AppActivity> mActivity;
        public MyHandler(AppActivity activity) {
            mActivity = new WeakReference<AppActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            AppActivity activity = mActivity.get();
            if (activity != null) {
                super.handleMessage(msg);

                MainUtils.show_log(TAG, "handleMessage =" + msg.what + "," + msg.arg1 + ","+ msg.arg2 + "," + msg.obj);

                // Any exception thrown by a case, such as a bad cast of msg.obj or malformed JSON,
                // is swallowed, and the handler goes on to later messages.
                try
                {
                    switch (msg.what) {
                        case MSG_GOOLOGIN: //----
                            mAct.beginUserInitiatedSignIn();
                            break;
                        case MSG_GOOLOGOUT:
                            mAct.signOut();
                            onSignOutSucceeded();
                            break;
                            //---------------------------------
                        case MSG_SAVEDGAME_SAVE: // gamesnapshot
                            String lastnewsavecontent = (String)msg.obj;
                            // A null payload skips the save.
                            if(lastnewsavecontent !=null) {
                                mAct.saveFile(lastnewsavecontent);
                            }
                            break;
                        case MSG_SAVEDGAME_LOAD:
                            mAct.loadFile();
                            break;
                           //---------------------------------
                        case MSG_LEADERBOARD_RECODE :
                            break;
                        case MSG_ACHIEVEMENTS_RECODE:
                            break;
                            //---------------------------------
                        case MSG_LEADERBOARD_VIEW://-----
                            // Pattern for gated requests: when not signed in, park the code, show
                            // the wait dialog and start sign-in; onSignInSucceeded posts the code
                            // again.
                            if(mAct.m_bConnected&&mAct.isSignedIn()) {
                                mAct.onShowLeaderboardsRequested();
                            }
                            else{
                                mAct.mSigninNextAction[0] = MSG_LEADERBOARD_VIEW;
                                mAct.showWaitDialog();
                                mAct.beginUserInitiatedSignIn();
                            }
                            break;
                        case MSG_ACHIEVEMENTS_VIEW://-----
                            if(mAct.m_bConnected&&mAct.isSignedIn())
                            {
                                mAct.onShowAchievementsRequested();
                            }
                            else{
                                mAct.mSigninNextAction[0] = MSG_ACHIEVEMENTS_VIEW;
                                mAct.showWaitDialog();
                                mAct.beginUserInitiatedSignIn();
                            }
                            break;
                        case MSG_INVITEFRIEND_VIEW://-----
                            if(mAct.m_bConnected&&mAct.isSignedIn())
                            {
                                mAct.showWaitDialog();
                                mAct.setInvitePlayers();
                            }
                            else{
                                mAct.mSigninNextAction[0] = MSG_INVITEFRIEND_VIEW;
                                mAct.showWaitDialog();
                                mAct.beginUserInitiatedSignIn();
                            }
                            break;
                        case MSG_INVITATION_VIEW:
                            if(mAct.m_bConnected&&mAct.isSignedIn())
                            {
                                mAct.showWaitDialog();
                                mAct.setSeeInvitations();
                            }
                            else{
                                mAct.mSigninNextAction[0] = MSG_INVITATION_VIEW;
                                mAct.showWaitDialog();
                                mAct.beginUserInitiatedSignIn();
                            }
                            break;

                        case MSG_ACCEPT_INVITE:
                            mAct.acceptInviteToRoom(mAct.mIncomingInvitationId);
                            mAct.mIncomingInvitationId = null;
                            break;
                            //---------------------------------
                        case MSG_MULTIGAME:
                            if(mAct.m_bConnected&&mAct.isSignedIn()) {
                                mAct.showWaitDialog();
                                mAct.startQuickGame();
                            }
                            else{
                                // Unlike the other gated cases, no wait dialog is shown before
                                // sign-in here.
                                mAct.mSigninNextAction[0] = MSG_MULTIGAME;
                                mAct.beginUserInitiatedSignIn();
                            }
                            break;
                        case MSG_TOAST: {
                            // Cancelling the previous toast keeps only the newest message on
                            // screen.
                            if(mAct.m_ToastMsg != null )
                            {
                                mAct.m_ToastMsg.cancel();
                            }
                            mAct.m_ToastMsg = Toast.makeText(mAct, (String) msg.obj, Toast.LENGTH_LONG);
                            mAct.m_ToastMsg.show();
                            break;
                        }
                        case MSG_MAPINDEX: {
                            // A 5-byte packet: P_GAME_MAPINDEX followed by arg1 in big-endian
                            // order. For example, arg1 3 gives {68,0,0,0,3}.
                            byte[] mapIndexMsg = new byte[5];
                            mapIndexMsg[0] = P_GAME_MAPINDEX;
                            System.arraycopy(IntToBytes(msg.arg1), 0, mapIndexMsg, 1, 4);

                            broadcastMessage(mapIndexMsg);
                            dismissWaitDialog();
                            // Switching to THREAD_GAME_START starts the worker's ping and timeout
                            // counting.
                            mThreadType = THREAD_GAME_START;
                            doneGooPlayGameStart((mMyNation+"|"+mMyDisplayName+"|"+mEnemyNation+"|"+mEnemyDisplayName),msg.arg1,0);
                            break;
                        }
                        case MSG_GAME_STANDBY:
                            break;
                        case MSG_GAME_REMAINBLOCK: {
                            // 남은통과 할수 있는 숫자
                            byte[] remainMsg = new byte[MESSAGE_LEN];
                            remainMsg[0] = P_GAME_REMAINBLOCK;
                            System.arraycopy(IntToBytes(msg.arg1), 0, remainMsg, 1, 4);
                            broadcastMessage(remainMsg);
                            break;
                        }
                        case MSG_GAME_EXIT: {
                            // Tells the peer first, then clears local room state and stops the
                            // worker.
                            byte[] exitMsg = new byte[MESSAGE_LEN];
                            exitMsg[0] = P_GAME_EXIT;
                            broadcastMessage(exitMsg);
                            mAct.leaveRoom();
                            break;
                        }
                        case MSG_GAME_REMATCH: {
                            byte[] rematchMsg = new byte[MESSAGE_LEN];
                            rematchMsg[0] = P_GAME_REMATCH;
                            broadcastMessage(rematchMsg);
                            break;
                        }
                        case MSG_GAME_STARTREMATCH:
                            gameStart();
                            break;
                        case MSG_APPNAME:
                            doneAppName( mAct.getString(R.string.app_name));
                            break;
                        case MSG_APPVERSION:
                            // If the package lookup fails, native receives an empty string.
                            String version = "";
                            try {
                                PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                                version = info.versionName;
                            } catch(PackageManager.NameNotFoundException e) { }
                            doneAppVersion(version);
                            break;
                        case MSG_UUID:
                            // Stores the id that a later MSG_REWARD passes to checkReward.
                            mAct.UUID = (String)msg.obj;
                            break;
                        case MSG_REWARD:
                            checkReward(UUID);
                            break;
                        case MSG_CHARGE:
                            GameManager.post_show_video(2);
                            break;
                        case MSG_HELP:
                            // Only records the device language; nothing is shown.
                            mAct.m_strLanguage = Locale.getDefault().getLanguage();
                            break;
                        case MSG_PING:
                            boardcastPing();
                            break;
                        case MSG_YOUTUBE_LINK:

                            break;
                        case MSG_SHARELINK:
                            break;
                        case MSG_QUICKTOAST:
                        {
                            if(mAct.m_ToastMsg != null )
                            {
                                mAct.m_ToastMsg.cancel();
                            }
                            mAct.m_ToastMsg = Toast.makeText(mAct, (String) msg.obj, Toast.LENGTH_LONG);
                            mAct.m_ToastMsg.show();
                            // Shown with LENGTH_LONG but cancelled after 1000 ms. The runnable
                            // cancels this toast, not a newer one that m_ToastMsg may hold by then.
                            final Toast quickToast = mAct.m_ToastMsg;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    quickToast.cancel();
                                }
                            }, 1000);
                            break;
                        }
                        case MSG_MOREGAMES: {
                            // Opens the screen built by callShop.shopDeveloperSiteGoogle.
                            mAct.startActivity(callShop.shopDeveloperSiteGoogle(mAct));
                            break;
                        }
                        case MSG_REVIEW: {
                            MainUtils.show_log(TAG, "open googleStore");
                            // msg.obj must be a String, which is passed to
                            // callShop.shopProductGoogle.
                            String url = (String)msg.obj;
                            mAct.startActivity(callShop.shopProductGoogle(url));

                            break;
                        }
                        case MSG_HIDEMIDAD: {
                            hidemidAd();
                            break;
                        }
                        case MSG_SHOWMIDAD: {
                            showmidAd();
                            break;
                        }
                        case MSG_HIDEAD: {
                            hideAd();
                            break;
                        }
                        case MSG_SHOWAD: {
                            showAd();
                            break;
                        }
                        case MSG_FULLAD: {
                            doFullAdOn();
                            break;
                        }
                        case MSG_REWARDAD: {
                            MainUtils.show_log(TAG, "showReward Ad");
                            // J_ADS_READY is sent straight after the video request, without
                            // waiting for any ad callback.
                            GameManager.post_show_video(1);
                            byte[] readyMsg = new byte[MESSAGE_LEN];
                            readyMsg[0] = J_ADS_READY;
                            doneGooPlayMessage(readyMsg);
                            break;
                        }
                        case MSG_FIREBASE_EVENT:
                        {
                            JsonParser parser = new JsonParser();
                            // msg.obj must be a JSON object. Every key except "eventName" is
                            // copied into the Bundle as a string, so a non-primitive value throws
                            // here and the outer catch drops the message.
                            JsonObject jsonObject = parser.parse((String) msg.obj).getAsJsonObject();
                            Bundle bundle = new Bundle();
                            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                                if (entry.getKey().compareTo("eventName") != 0) {
                                    bundle.putString(entry.getKey(),entry.getValue().getAsString());
                                }
                            }
                            MainUtils.show_log(TAG, "44==" + msg.obj);
                            // The test runs on the raw text, so a match in any key or value
                            // counts. For example, {"eventName":"StageSuccess","stage":"3"}
                            // triggers an interstitial.
                            if ( ((String) msg.obj).indexOf("MiniGame") !=-1 || ((String) msg.obj).indexOf("StageSuccess") !=-1 ) {
                                GameManager.post_show_inter(1, 1L);
                            }
                            break;
                        }
                        case MSG_FIREBASE_EVENT_PROJECTGOOSE:
                        {
                            JsonParser parser = new JsonParser();
                            JsonObject jsonObject = parser.parse((String) msg.obj).getAsJsonObject();

                            // only validates the event layout
                            jsonObject.get("eventType").getAsInt();
                            jsonObject.get("param").getAsJsonArray();

                            break;
                        }
                        case MSG_ADJUST_EVENT:
                            break;
                        case MSG_FACEBOOK_LINK:
                            break;
                        default:
                            break;
                    }
                }catch (Exception e)
                {
                }
            }
        }
    }

    public void setInvitePlayers() {
    }

    public void setSeeInvitations() {

    }

    /**
     * Callable from any thread: the dialog is created inside runOnUiThread. It is skipped while
     * one is recorded.
     */
    private void showWaitDialog() {
        if (waitDialog==null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    waitDialog =ProgressDialog.show(mAct, "", "PleaseWait", true);
                }});
        }
    }

    /**
     * Checks again on the UI thread and then clears the field, so the next showWaitDialog builds a
     * fresh dialog.
     */
    public void dismissWaitDialog() {
        if (waitDialog != null) {
            mAct.runOnUiThread(new Runnable() {
                public void run() {
                    if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
                    waitDialog = null;
                }
            });
        }
    }

    public void onShowLeaderboardsRequested(){
    }

    public void onShowAchievementsRequested(){
    }
        
	/**
	 * Polls every 100 ms for as long as mbThreadEnd is false and this thread is mCurrentWorker.
	 */
	public class workThread extends Thread {
	   	/**
	   	 * 50 ticks of 100 ms make one 5 s ping period. mPingTimer passes 5 on the sixth period, so
	   	 * the enemy-disconnect report comes after about 30 s unless mPingTimer is reset by other
	   	 * code in the meantime.
	   	 */
	   	final int MAX_PING = 50;
	   	final int MAX_WAIT = 200;
	   	int nCnt = 0;
    	public void run()  {
        	while (mbThreadEnd ==false && mCurrentWorker == this) {

            try {
                sleep(100);
                // The nation packet is rebroadcast on every tick until the enemy's nation is
                // known. At that point only the first connector asks native for the map index with
                // J_GAME_MAPINDEX.
                if( mThreadType == THREAD_USERDATA_EXCHANGE ){
					broadcastMessage(("B"+mMyNation).getBytes());
					if (mEnemyNation != null){
						mThreadType = THREAD_GAME_READY;
						if(isFirstConnector() ==true ){
							byte[] mapIndexMsg = new byte[MESSAGE_LEN];
							mapIndexMsg[0] = J_GAME_MAPINDEX;
							doneGooPlayMessage(mapIndexMsg);
						}
					}
				}
				else if (mThreadType == THREAD_GAME_READY ){
					// waiting for the map index before the game starts
				}
				else if (mThreadType == THREAD_GAME_START ){
					if( ++nCnt >= MAX_PING ){
						nCnt = 0;
						mAct.mPingTimer++;
						if(mAct.mPingTimer > 5) {
							mAct.mPingTimer = 0;
                            byte[] disconnectMsg = new byte[MESSAGE_LEN];
                            disconnectMsg[0] = J_ENEMYDISCONNECT;
							mbThreadEnd = true;
							leaveRoom();
							doneGooPlayMessage(disconnectMsg);
							// mbThreadEnd is now true, so the loop condition fails and the thread
							// exits. The native disconnect notice goes out after leaveRoom has
							// cleared the room state.
							continue;
						}
                        mAct.mHandler.sendMessage(Message.obtain(mAct.mHandler, MSG_PING));
					}
				}
				else{
					mAct.mThreadType = THREAD_NONE;
                    mbThreadEnd = true;
                }
            } catch (InterruptedException e) { // Game is over
            	mAct.mThreadType = THREAD_NONE;
            	mbThreadEnd = true;
            }
            catch (Exception e2) {
            	mAct.mThreadType = THREAD_NONE;
            	mbThreadEnd = true;
            }
        }
        // A worker that was replaced by gameStart exits without resetting mThreadType, which now
        // belongs to the new worker.
        if (mCurrentWorker == this) {
            mAct.mThreadType = THREAD_NONE;
        }
    }
	}

    // Leave the room.
    public void leaveRoom() {
        dismissWaitDialog();
        // mMyNation is kept, so the next gameStart can broadcast it again; the display names and
        // enemy nation are cleared.
        if (mRoomId != null) {
            mRoomId = null;
        }
        mbThreadEnd = true;

        mEnemyNation = null;
        mEnemyDisplayName = null;
        mMyDisplayName = null;
    }

    public void boardcastPing() {
        // A MESSAGE_LEN packet with only byte 0 set to P_PING.
        byte[] pingMsg = new byte[MESSAGE_LEN];
        pingMsg[0] = P_PING;
        broadcastMessage(pingMsg);
    }


    // Handle the result of the invitation inbox UI.
    private void handleInvitationInboxResult(int response, Intent data) {
        if (response == RESULT_OK) {
            m_bQuickStartGame = true;
        }
    }

    private boolean isFirstConnector()
    {
        return false;
    }

	private void onDisconnected() {
    }

    private void handleException(Exception e, String details) {
    }

    // Start the quickgame after sign-in
    public void startQuickGame() {
		m_bQuickStartGame = true;
    }

    public void SeedIntMessage(byte nKind, int nPara0, int nPara1, int nPara2)
    {
        // Layout: kind in byte 0, then the three ints in big-endian order at bytes 1..4, 5..8 and
        // 9..12, with byte 13 left 0. For example, (69, 1, 2, 3) gives
        // 69,0,0,0,1,0,0,0,2,0,0,0,3,0.
        byte[] ReServeSeederbuf = new byte[INTMESSAGE_LEN];
        byte[] buf0 = IntToBytes(nPara0);
        byte[] buf1 = IntToBytes(nPara1);
        byte[] buf2 = IntToBytes(nPara2);
        ReServeSeederbuf[0] = nKind;
        
        System.arraycopy(buf0, 0, ReServeSeederbuf, 1, 4);
        System.arraycopy(buf1, 0, ReServeSeederbuf, 5, 4);
        System.arraycopy(buf2, 0, ReServeSeederbuf, 9, 4);
            
        broadcastMessage(ReServeSeederbuf);
    }

    public static int ByteToInt(byte[] arraybyte) { 
        // Reads bytes 0..3 as a big-endian int and so reverses IntToBytes. Adding the parts is the
        // same as OR-ing them because they do not overlap. For example, {0,0,1,2} gives 258. The
        // array needs at least 4 bytes.
        return    ((arraybyte[0] & 0xff) << 24) +
            ((arraybyte[1] & 0xff) << 16) +
            ((arraybyte[2] & 0xff) << 8) + 
            ((arraybyte[3] & 0xff) << 0); 
     } 

    public static byte[] IntToBytes(int value) {
        byte[] bytes = new byte[4];
        // ~0xffffff is 0xff000000, which isolates the top byte. The byte cast keeps only the low 8
        // bits, so the sign-extending shift does no harm. For example, 300 gives {0,0,1,44} and -1
        // gives {-1,-1,-1,-1}.
        bytes[0] |= (byte)((~0xffffff & value) >> 24);
        bytes[1] |= (byte)((0xff0000 & value) >> 16);
        bytes[2] |= (byte)((0xff00 & value) >> 8);
        bytes[3] |= (byte)(0xff & value);
        return bytes;

    }

    public void checkReward(String UUID)
    {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }


    /**
     * Written by the MSG_UUID case and read by the MSG_REWARD case, both on the handler thread.
     */
    private String UUID = null;
    


    /**
     * User-triggered sign-in simply delegates to startSignInIntent.
     */
    public void beginUserInitiatedSignIn() {
        startSignInIntent();
    }

    public void logSentFriendRequestEvent() {
        Log.d(TAG, "sentFriendRequest");
    }
    
    private void signInSilently() {
    }

    public void startSignInIntent() {
    }

    public void signOut() {
    }
    
    public boolean isSignedIn() {
    	return false;
    }

    private void handleSelectPlayersResult(int response, final Intent data) {
    }

    public void acceptInviteToRoom(String invId) {
      
    }
    
    // Broadcast a message to the other players.
    public void broadcastMessage(byte[] buf) {
    }

    public void saveFile(String saveString ){

    }
}
