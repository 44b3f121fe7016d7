/*
 * Handles pen authentication and self-update against remote HTTP servers, and reports every
 * outcome through the onPowerServerResult listener. Authentication compares a code stored in a
 * two-line file on external storage with one computed natively from the device MAC address and the
 * serial; the serial server can also be queried. The update path runs in steps: actionCheckUpdate
 * yields a server version, actionCheckChecksum fetches that version's MD5 and file name,
 * actionDownloadNewApp either reuses a matching local APK or enqueues a DownloadManager download
 * polled by a Handler, and actionInstaller verifies the MD5 before launching the package
 * installer. mStrNewAppName and mStrNewAppMD5 carry state between these steps and are written from
 * worker threads.
 */
package kr.co.lorsatra.powerpen.svr;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import lorsatra.cert.Natives;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PowerPenServer {

	private static final String TAG = "PowerPenServer";

	/**
	 * Created on the UI thread by showProgressDlg and dismissed from the download Handler or the
	 * failure path; it stays null until the first download starts.
	 */
	private ProgressDialog mProgressDlg;

	/***
	 * ===============================================
	 * PEN SERVER for Auth Key
	 * ===============================================
	 *  일련번호를 이용한 펜에 대한 등록 정보 획득
	 */
	public static final String SERIAL_PEN_SERVER_ADDRESS = "auth.vendor.example";
	public static final String SERIAL_PEN_SERVER_PORT = "80";
	public static final String SERIAL_PEN_SERVER_SUB_ADDRESS = "/serial_H1.jsp";
	/**
	 * Built once when the class initializes. The update base URL declared just below is also read
	 * from PowerPen.mOemInfo at that moment, so mOemInfo must already be set before this class is
	 * first touched, or initialization fails.
	 */
	public static final String SERIAL_PEN_SERVER_URL = "http://" + SERIAL_PEN_SERVER_ADDRESS + ":" + SERIAL_PEN_SERVER_PORT + SERIAL_PEN_SERVER_SUB_ADDRESS;

	/***
	 * ===============================================
	 * Update PEN SERVER for Update Check
	 * ===============================================
	 */
	public static final String UPDATE_PEN_SERVER_ADDRESS_URL = PowerPen.mOemInfo.getOemInfo09();
	
	/***
	 * ===============================================
	 * Update PEN Listener for Callback Method
	 * ===============================================
	 */
	public interface onPowerServerResult {
		
		/***
		 * ================================================
		 * 펜 서버로 부터 펜의 일련번호를 이용한 펜에 대한 정보 획득
		 * ================================================
		 */ 
		public void onResponseAuth(boolean bSuccess, final String mCode);

		/***
		 * ================================================
		 * 서버로 부터 펜의 최신 버전 정보 획득
		 * ================================================
		 */
		public void onResponseUpdateCheck(boolean bSuccess, String mCode);

		/***
		 * ================================================
		 * 서버로 부터 펜의 최신 MD5 정보 획득
		 * ================================================
		 */
		public void onResponseUpdateCheckSum(boolean bSuccess, String mCode);
		
		/***
		 * ================================================
		 * 서버로 부터 펜의 최신 MD5 정보 획득 및 File 일치 여부
		 * ================================================
		 */
		public void onResponseFileNotSame(boolean bSuccess, String mCode);
		
		/***
		 * ================================================
		 * 서버로 부터 펜의 최신 Apk File Download
		 * ================================================
		 */
		public void onResponseDownloadNewApp(boolean bSuccess, String mCode);
		
		/***
		 * ================================================
		 * APK File 설치
		 * ================================================
		 */
		public void onResponseInstall(boolean bSuccess, String mCode);

	}

	/***
	 * ===================================================
	 * 펜 정품 인증, 업데이트 관련 Callback 함수(Method)
	 * ===================================================
	 */
	private onPowerServerResult mPowerServerResultListener;

	/*===============================================================================
	 * getPowerServerResultListener
	 ===============================================================================*/
	public onPowerServerResult getPowerServerResultListener() {
		// Both branches yield the field itself, so this simply returns the current listener or
		// null.
		return (mPowerServerResultListener == null) ? null : mPowerServerResultListener;
	}

	/*===============================================================================
	 * setOnPowerServerResult
	 ===============================================================================*/
	public void setOnPowerServerResult(onPowerServerResult listener) {
		// The listener is invoked from several threads: from background threads for auth, update
		// check and checksum; from the download Handler's thread; and from the receiver on the
		// main thread. Implementations must switch to the UI thread themselves before touching
		// views.
		mPowerServerResultListener = listener;
	}

	/**
	 * The two name and MD5 fields below are shared between checkCheckSum, needDownloadNewApp,
	 * downloadNewApp and actionInstaller. A null MD5 makes the install step always report failure.
	 */
	private Context mContext;
	private String mStrNewAppName;
	private String mStrNewAppMD5;
	private PowerPen mPowerPen;
	public PowerPenServer(Context mCont) {
		mContext = mCont;

		// 신규 패치파일명, 신규 패치파일 MD5 관련 변수 초기화
		mStrNewAppName = null;
		mStrNewAppMD5 = null;
		// This cast requires the application object to be a PowerPen; any other Application
		// subclass throws ClassCastException here.
		mPowerPen = (PowerPen)mContext.getApplicationContext();
		
		// The Handler re-fetches this service if destroy() has cleared it, so polling can still
		// run after destroy.
		downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);
	}
	
	private DownloadManager downloadManager;
	/**
	 * Only drops the references; it does not cancel an enqueued download or unregister the
	 * receiver.
	 */
	public void destroy(){
		if( request != null )
			request = null;
		if( downloadManager != null )
			downloadManager = null;
	}

	/***
	 * ============================================================================
	 * 인증 파일 Read, Native lib 호출
	 * 	- 일련번호를 등록된 인증 확인 및 읽기
	 * 	- 파일에 저장 형식 : [일련번호]\n[인증번호]
	 * ============================================================================
	 */
	public boolean actionCheckAuth() {
		// The file must hold at least two lines, the serial first and the auth code second. A
		// missing or one-line file returns false without touching bConfirmAuth.
		boolean bRet = false;
		ArrayList<String> fileLine = getAuthFileInfo();
		if( fileLine != null && fileLine.size() > 1 ) {
			bRet = actionMakeAuth(fileLine.get(0), fileLine.get(1).trim());
		}
		return bRet;
	}

	/***
	 * ============================================================================
	 * 인증 확인, Native lib 호출
	 * 	- MAC Address + 일련번호로 만든 인증번호 비교
	 * ============================================================================
	 */
	public boolean actionMakeAuth(String serial, String auth) {
		// The auth code is matched case-insensitively against the native result for this device's
		// MAC and serial. If the MAC, serial or auth is null, the method returns false and leaves
		// mPowerPen.bConfirmAuth unchanged. An exception from the native call is logged and also
		// yields false.
		String authCode;
		boolean bRet = false;
		try {
			String mac = Utils.getMacAddress(mContext);
			if (mac == null || serial == null || auth == null) {
			} else {
				authCode = Natives.getInstance().getNativeAuthCode(mac, serial);
				if (authCode.equalsIgnoreCase(auth)) {
					bRet = true;
					mPowerPen.bConfirmAuth = true;
				} else {
					mPowerPen.bConfirmAuth = false;
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		return bRet;
	}

	/***
	 * ============================================================================
	 * 인증 파일 읽기
	 * ============================================================================
	 */
	public ArrayList<String> getAuthFileInfo() {
		// Returns null when the file does not exist. A one-line file makes the log of line two
		// throw, but the exception is caught after fileLine was assigned, so the short list is
		// still returned and actionCheckAuth rejects it by size.
		ArrayList<String> fileLine = null;
		try {
			String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PowerPen.BASIC_PATH + "/" + "UDataP.so";
			File file = new File(fullPath);
			if (file.exists()) {
				fileLine = Utils.readLineFile(file);
				if (fileLine == null) {
					return null;
				}
				Logger.d(TAG, " :: fileLine=" + fileLine.size());
				Logger.d(TAG, " :: fileLine(0)=" + fileLine.get(0));
				Logger.d(TAG, " :: fileLine(1) length=" + fileLine.get(1).length());
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		return fileLine;
	}
	
	/***
	 * ============================================================================
	 * 인증 파일 저장
	 * ============================================================================
	 */
	public boolean saveAuthInfo(String strSerial, String strAuthCode) {
		// Overwrites the same file that getAuthFileInfo reads, in the serial-newline-code layout
		// it expects. Only IOException is caught, so strAuthCode must not be null. Bytes use the
		// platform default charset.
		boolean bRet = false;
		String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PowerPen.BASIC_PATH + "/" + "UDataP.so";
		File file = new File(fullPath);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			String str = strSerial + "\n" + strAuthCode.trim();
			fos.write(str.getBytes());
			fos.close();
			bRet = true;
		} catch (IOException e) {
			Logger.e(TAG, e.getMessage());
		}
		return bRet;
	}

	/***
	 * ================================================================
	 * 펜 서버와 등록 펜 정보를 이용하여 정보 획득
	 * ================================================================
	 */
	public boolean actionConfirmAccount(final String serial, final String mguid) {
		// True only means a network was present and the request thread started. The server answer
		// arrives later through onResponseAuth on that thread.
		boolean bResult = false;
		if (Utils.isNetworkConnected(mContext) == true) {
			Runnable r = new Runnable() {
				public void run() {
					sendAccount(serial, mguid);
				}
			};
			Thread t = new Thread(r);
			t.start();
			bResult = true;
		}
		return bResult;
	}

	/*===============================================================================
	 * sendAccount
	 ===============================================================================*/
	public void sendAccount(String serial, String mguid) {
		// Any non-null response entity counts as success, whatever the HTTP status. On an
		// exception the listener still gets false and a null body.
		boolean bResult = false;
		String strResult = null;
		try {

			String getURL = addLocationToUrl(SERIAL_PEN_SERVER_URL, serial, mguid);

			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				strResult = EntityUtils.toString(resEntityGet);
				Logger.d(TAG, strResult);
				bResult = true;
			}

		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
		// Callback 함수 호출
		if( mPowerServerResultListener != null ) {
			mPowerServerResultListener.onResponseAuth(bResult, strResult);
		}
		
	}
	
	/**
	 * Example: url ending in serial_H1.jsp, serial A1, mguid M, and a clock of 12345 ms gives
	 * serial_H1.jsp?ser=A1&mac=M&dummy=12345. With a null serial, the query starts with &mac=. The
	 * timestamp makes every request URL differ.
	 */
	protected String addLocationToUrl(String url, String serial, String mguid) {
		if(!url.endsWith("?"))
			url += "?";
		
		StringBuilder sb = new StringBuilder();
		/* 일련번호 */
		if(serial != null) {
			sb.append("ser=" + serial);
		}
		/* PEN 고유 정보 */
		if(mguid != null) {
			sb.append("&mac=" + mguid);
		}
		String dummy = Long.toString(System.currentTimeMillis());
		// Long.toString never returns null, so the dummy parameter is always appended.
		if(dummy != null) {
			sb.append("&dummy=" + dummy);
		}
		
		String paramString =  sb.toString();
		url += paramString;
		
		Logger.d(TAG, "url="+url);
		
		return url;
	}


	/*===============================================================================
	 * sendAccount
	 ===============================================================================*/
	public void sendAccount() {
		// Posts fixed form fields and only logs the response body; no listener method is called,
		// so callers get no result from this overload.
		try {
			HttpClient client = new DefaultHttpClient();

			//일반 plain text post
			String postURL = "auth.vendor.example";
			HttpPost post = new HttpPost(postURL);
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("user", "sample_user"));
			params.add(new BasicNameValuePair("pass", "PASSWORD_PLACEHOLDER"));
			UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			post.setEntity(ent);
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity(); 
			if (resEntity != null) {
				Logger.d(TAG, EntityUtils.toString(resEntity));
			}


		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}
	}

	/*===============================================================================
	 * actionCheckUpdate
	 * 	- 펜버전 업데이트 확인
	 * 	- 인터넷에 접근 가능한지 확인
	 * => Thread => checkUpdate() 
	 ===============================================================================*/
	public boolean actionCheckUpdate(boolean bShowAlert) {
		// Clears the previous name and MD5 first, so a stale checksum cannot leak into a later
		// install. It returns true only when the check thread was started; bShowAlert matters only
		// when offline.
		boolean bSuccess = false;

		mStrNewAppName = null;
		mStrNewAppMD5 = null;
		if (Utils.isNetworkConnected(mContext) == true) {
			bSuccess = true; 

			Runnable r = new Runnable() {
				public void run() {
					checkUpdate();
				}
			};
			Thread t = new Thread(r);
			t.start();			
		} else {
			if( bShowAlert ) {
				mPowerPen.connectNetwork();
			}
		}
		return bSuccess;
	}

	/*===============================================================================
	 * checkUpdate
	 => 현재 최신 버전 정보 획득
	 ================================================================================*/
	private void checkUpdate() {
		// A 200 response passes the body as the version and a 503 passes the local
		// PowerPen.BUILD_NO, both as success. Any other status reports false with null. If the
		// request throws, bSuccess stays false and the listener is not called at all.
		boolean bResult = false;
		String strResult = null;
		boolean bSuccess = false;
		try {

			String getURL = UPDATE_PEN_SERVER_ADDRESS_URL;

			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				// 503 응답 시 현재 빌드 번호를 결과로 사용
				int responseCode = responseGet.getStatusLine().getStatusCode();
				if (responseCode == HttpStatus.SC_OK) {
					strResult = EntityUtils.toString(resEntityGet);
					Logger.d(TAG, strResult);
					bResult = true;	
				} else if (responseCode == HttpStatus.SC_SERVICE_UNAVAILABLE) {
					strResult = PowerPen.BUILD_NO;
					bResult = true;				
				} 
			} 
			bSuccess = true;
		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}

		if( bSuccess && mPowerServerResultListener != null ) {
			mPowerServerResultListener.onResponseUpdateCheck(bResult, strResult);
		}
	}

	/***
	 * ================================================================
	 * ProgressDlg Progress
	 * ================================================================
	 */
	private long latestId = -1L;
	/**
	 * True keeps the Handler polling loop rescheduling itself; every stop path sets it back to
	 * false.
	 */
	private boolean mIsExit = false;
	private DownloadManager.Request 	request;
	private DownloadManager.Query 		mDownloadQuery;
	/**
	 * Must be called before a download starts so that completion reaches onResponseDownloadNewApp.
	 * The same receiver is later removed by unregisterReceiver or by stopProgressDlgByFailed.
	 */
	public void registerReceiver() {
		// 다운로드 완료에 대한 브로드 캐스트 레시버
		if (completeReceiver != null) {
			IntentFilter completeFilter = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			mContext.registerReceiver(completeReceiver, completeFilter);
		}
	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so this must follow a registerReceiver call.
	 */
	public void unregisterReceiver() {
		// 다운로드 완료에 대한 브로드 캐스트 레시버
		if (completeReceiver != null) {
			mContext.unregisterReceiver(completeReceiver);
		}
	}
	
	/***
	 * Broadcast
	 */
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

		// The download id is not compared with latestId here, so any ACTION_DOWNLOAD_COMPLETE
		// broadcast is reported as success together with the current mStrNewAppName.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mPowerServerResultListener != null) {
				mPowerServerResultListener.onResponseDownloadNewApp(true, mStrNewAppName);
			}
		}
	};

	/*===============================================================================
	 * actionCheckChecksum
	 ===============================================================================*/
	public void actionCheckChecksum(final String strSvrAppVer) {
		// A null version is reported as failure at once, on the caller's thread. When offline,
		// connectNetwork is called and no callback fires.
		if( strSvrAppVer == null ) {
			// 에러 처리
			if( mPowerServerResultListener != null ) {
				mPowerServerResultListener.onResponseUpdateCheckSum(false, null);
			}
		} else {
			if (Utils.isNetworkConnected(mContext) == true) {
				Runnable r = new Runnable() {
					public void run() {
						checkCheckSum(strSvrAppVer);
					}
				};

				Thread t = new Thread(r);
				t.start();
			} else {
				mPowerPen.connectNetwork();
			}
		}
	}

	/*===============================================================================
	 * checkCheckSum
	 ===============================================================================*/
	private void checkCheckSum(final String strSvrAppVer) {
		// responseCode starts as SC_OK, so if the request throws before a status is read, the
		// parse branch below still runs, with a null strResult and bResult false.
		boolean bResult = false;
		String strResult = null;
		int responseCode = HttpStatus.SC_OK;
		try {

			// Example: base URL B and version 12 fetch B/12/checksum.txt.
			String getURL = UPDATE_PEN_SERVER_ADDRESS_URL + "/" + strSvrAppVer + "/checksum.txt";
			Logger.d(TAG, "getURL="+getURL);
			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(getURL);
			HttpResponse responseGet = client.execute(get);
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
				responseCode = responseGet.getStatusLine().getStatusCode();
				if( responseCode == HttpStatus.SC_OK ) {
					strResult = EntityUtils.toString(resEntityGet);
					Logger.d(TAG, strResult);
					bResult = true;
				}
			} 

		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
		}

		// Cleared before parsing so that every failure path below leaves no stale values.
		mStrNewAppName = null;
		mStrNewAppMD5 = null;
		Logger.d(TAG, "result="+strResult);
		try {
			if( responseCode == HttpStatus.SC_OK ) {
				// " " 단위로 잘라 내야 함
				String getSplit[] = Utils.removeNewLine(strResult).split(" ");
				if( getSplit != null ) {
					if( getSplit[0] != null ) {
						// MD5
						Logger.d(TAG, "getSplit[0]="+getSplit[0]);
						mStrNewAppMD5 = getSplit[0];
	
					} else {
						mStrNewAppName = null;
						mStrNewAppMD5 = null;
	
					}
	
					if( getSplit[1] != null ) {
						// 첫 글자를 제외 하고 잘라냄
						if( getSplit[1].length() > 1 ) {
							Logger.d(TAG, "getSplit[1]="+getSplit[1]);
							mStrNewAppName = getSplit[1].substring(1, getSplit[1].length());
						}
					} else {
						mStrNewAppName = null;
						mStrNewAppMD5 = null;
					}
				}
			} else {
				// Any non-200 status still reports success, with the default OEM APK name and a
				// null MD5, so actionInstaller will later report onResponseInstall(false).
				bResult = true;
				mStrNewAppName = PowerPen.mOemInfo.getOemInfo10() + ".apk";
			}

		} catch (Exception e) {
			Logger.e(TAG, "Exception=" + e);
			mStrNewAppName = null;
			mStrNewAppMD5 = null;
		}
		
		if( mPowerServerResultListener != null ) {
			mPowerServerResultListener.onResponseUpdateCheckSum(bResult, mStrNewAppName);
		}

	}
	
	/*===============================================================================
	 * needDownloadNewApp
	 * 	- 장치에 있는 apk 파일 중 원격 Checksum 파일의 MD5 와 일치하는 것이 없다면 다운 로드 할 필요가 있음
	 * Return
	 *  true : download necessary 
	 *  false : download unnecessary
	 ===============================================================================*/
	public boolean needDownloadNewApp() {

		// Defaults to needing a download. It is false only when some local APK's MD5 equals
		// mStrNewAppMD5, case-insensitively. A null MD5 throws inside the loop, is caught, and
		// leaves the result true.
		boolean bRet = true;
		
		File[] list = mPowerPen.getApkList();
		if( list != null && list.length > 0 ) {
			try {
				String sDownloadFile = null;
				Logger.d(TAG, "count="+list.length);
				for (int i = 0; i < list.length; i++) {
					sDownloadFile = list[i].toString();
					// check MD5 
					String getMD5 = PowerPen.getCheckMD5_file(new File(sDownloadFile));
					if( mStrNewAppMD5.equalsIgnoreCase(getMD5) ) {
						bRet = false;
						break;
					} 
				}
			} catch ( Exception e ) {
				Logger.e(TAG, "Exception="+e);
			}
		}
		return bRet;
	}
	

	/*===============================================================================
	 * actionDownloadNewApp
	 ===============================================================================*/
	public void actionDownloadNewApp(final String strAppVer, final String strAppName) {
		// A null version or name reports failure. The help document is deleted before the
		// local-copy decision on every non-null call.
		if( strAppVer == null ) {
			if( mPowerServerResultListener != null ) {
				mPowerServerResultListener.onResponseDownloadNewApp(false, null);
			}
		} else if( strAppName == null ) {
			if( mPowerServerResultListener != null ) {
				mPowerServerResultListener.onResponseDownloadNewApp(false, null);
			}
		} else {
			//pen help document 파일 삭제
			mPowerPen.deleteHelpDoc();
			// local 에 있는 apk 파일과 최신 apk 파일의 md5 checksum 값이 같다면 다운로드 하지 않음 
			if( needDownloadNewApp() == false ) {
				// The local copy is reused, so no download broadcast is expected; the receiver is
				// removed before installing.
				unregisterReceiver();
				// 설치를 위해 실행 할 수 있도록 
				actionInstaller(strAppName);
			} else {
				//존재하지 않으면 Local File 삭제 후 신규 File Download
				mPowerPen.deleteApkFile(); 
				// Existing APK files are deleted before the connectivity check, so the old copy is
				// gone even when this goes offline and only connectNetwork is called.
				if (Utils.isNetworkConnected(mContext, false) == true) {
					// background 동작 실행(thread)
					Runnable r = new Runnable() {
						public void run() {
							downloadNewApp(strAppVer, strAppName);
						}
					};
	
					Thread t = new Thread(r);
					t.start();			
				} else {
					mPowerPen.connectNetwork();
				}
			}
		}
	}

	/*===============================================================================
	 * downloadNewApp
	 ===============================================================================*/
	private void downloadNewApp(String strAppVer, String strAppName) {

		// Runs on a worker thread. The source URL uses strAppName, but the file is always saved as
		// the OEM name plus .apk, which is the exact path actionInstaller checks.
		File direct = new File(PowerPen.getDownloadPath());
		if(!direct.exists()) {
			direct.mkdirs();
		}
		
        Uri urlToDownload = Uri.parse(UPDATE_PEN_SERVER_ADDRESS_URL + "/" + strAppVer + "/" + strAppName);
        Logger.d(TAG, "getURL="+urlToDownload);
		urlToDownload.getPathSegments();
		request = new DownloadManager.Request(urlToDownload);
		request.setTitle(PowerPen.POWERPEN_NAME);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		// a file Uri: since Android 10 a public folder must be one of the standard ones
		request.setDestinationUri(Uri.fromFile(new File(PowerPen.getDownloadPath(), PowerPen.mOemInfo.getOemInfo10()+".apk")));
		// 대상 경로가 없으면 생성
		File download_dir = new File(PowerPen.getDownloadPath());
		if( download_dir.exists() == false )
			download_dir.mkdirs();

		// The returned id is what the progress query filters on.
		latestId = downloadManager.enqueue(request);
		mStrNewAppName = strAppName;

		//작업 중임을 표시하기 위해 ProgressDlg 수행하고 Download Query 를 설정함
		downloadingNewApp();
	}

	/*===============================================================================
	 * downloadingNewApp
	 * 	- 진행 과정 Progress 상태 확인 to display on the ProgressDialog 
	 ===============================================================================*/
	private void downloadingNewApp() {

		// The dialog is created asynchronously on the UI thread, and polling starts 100 ms later.
		showProgressDlg();

		// Download 정보를 가져오기 위해 Query 를 만듭니다.
		mDownloadQuery = new DownloadManager.Query();
		// The status filter ORs pending and running, so the query returns a row only while the
		// download is in one of those states. Once it finishes or fails, the cursor is empty and
		// the loop stops.
		mDownloadQuery.setFilterById(latestId);
		// a download waits (pending) before it runs
		mDownloadQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

		// 핸들러로 순환하면서 진행 상태를 확인하게 합니다.
		mIsExit = true;
		mDownloadHandler.sendEmptyMessageDelayed(0, 100);

	}
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs PowerPenServer, and that thread must have one. Messages posted from the download
	 * worker thread run there.
	 */
	private Handler mDownloadHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if( downloadManager == null )
				downloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

			// 쿼리 결과를 가져옵니다.
			Cursor c = downloadManager.query(mDownloadQuery);

			// A null cursor goes to the failure path, which clears state, unregisters the receiver
			// and reports false.
			if( c == null )
				stopProgressDlgByFailed();
			else {
				// 정보가 없다면 스탑합니다.
				if (!c.moveToFirst()) {
					// No row means the download left the pending and running states. Only the
					// dialog is closed here; success is reported separately by completeReceiver.
					c.close();
					// 핸들러를 종료합니다.
					mIsExit = false;
					// 대화창 종료
					mProgressDlg.dismiss();
				} else {
					Logger.d(TAG, "cursor.getCount()="+c.getCount());
					try {
						// 컬럼들로 부터
						final int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
						final int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
						c.close();
						Logger.d(TAG, "total : " + bytes_total + ", Down : " + bytes_downloaded);
						// 데이터가 다 받아졌다면 스탑합니다.
						if (bytes_downloaded >= bytes_total && bytes_total > 0) {
							// 핸들러를 종료합니다.
							mIsExit = false;
							// 대화창 종료
							mProgressDlg.dismiss();
							return;
						}
	
						((Activity) mContext).runOnUiThread(
								new Runnable () {
									@Override
									public void run() {
										// The maximum is set before the progress so the bar scales
										// to the current total on every tick.
										mProgressDlg.setMax(bytes_total);
										mProgressDlg.setProgress(bytes_downloaded);
									}
								});
					} catch ( Exception e ) {
						Logger.e(TAG, "Exception="+e);
						c.close();
						stopProgressDlgByFailed();
						return;
					}
	
					// 100ms 후에 다시 상태를 확인하게 합니다.
					if( mIsExit )
						mDownloadHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		};
	};

	/*===============================================================================
	 * stopProgressDlgByFailed
	 ===============================================================================*/
	private void stopProgressDlgByFailed() {

		// Exception 이면 다 중지 합니다.
		mIsExit = false;
		// Uses Context.unregisterReceiver directly, so it throws if the receiver was never
		// registered.
		mProgressDlg.dismiss();
		mStrNewAppName = null;
		mStrNewAppMD5 = null;

		mContext.unregisterReceiver(completeReceiver);
		
		// Download fail callback function call
		if( mPowerServerResultListener != null ) {
			mPowerServerResultListener.onResponseDownloadNewApp(false, null);
		}
	}

	/*===============================================================================
	 * showProgressDlg
	 ===============================================================================*/
	private void showProgressDlg() {

		((Activity) mContext).runOnUiThread(
				new Runnable()
				{
					@Override
					public void run() {

						try {
							// Not cancelable, so the user cannot dismiss it; it closes only
							// through the polling or failure paths. If creation throws,
							// mProgressDlg keeps its previous value.
							mProgressDlg = new ProgressDialog(mContext);
							mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mProgressDlg.setTitle(PowerPen.POWERPEN_NAME);
							mProgressDlg.setMessage(mContext.getResources().getString(R.string.downloading_newapp));
							mProgressDlg.setCancelable(false);
							mProgressDlg.show();
						} catch ( Exception e ) {
							Logger.e(TAG, "Exception="+e);
						}
					}
				});
	}


	/*===============================================================================
	 * actionInstaller 
	 * 	- 신규 펜 어플리 설치 진행 (standard intent)
	 ===============================================================================*/
	public void actionInstaller(String filename) {

		// The filename is only null-checked; the file actually inspected is always the OEM-named
		// APK in the download path.
		if( filename == null ) {
			if( mPowerServerResultListener != null ) {
				mPowerServerResultListener.onResponseInstall(false, null);
			}
		} else {
			String sDownloadFile = PowerPen.getDownloadPath() + "/" + PowerPen.mOemInfo.getOemInfo10()+".apk";
			// check MD5 
			String getMD5 = PowerPen.getCheckMD5_file(new File(sDownloadFile));

			// A null server MD5, as after a non-200 checksum response, always reports install
			// failure.
			if( mStrNewAppMD5 == null ) {
				
				if( mPowerServerResultListener != null ) {
					mPowerServerResultListener.onResponseInstall(false, null);
				}
				
			} else if( getMD5 != null && !mStrNewAppMD5.equalsIgnoreCase(getMD5) ) {
				Logger.d(TAG, "not equals MD5");

				if( mPowerServerResultListener != null ) {
					mPowerServerResultListener.onResponseFileNotSame(false, null);
				}
			} else {
				// check valid file
				File f= new File(sDownloadFile);
				// On success, the system installer is started through a file Uri with the APK MIME
				// type, and no listener method is called.
				if(f.exists()){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					((Activity)mContext).startActivity(intent);
				}else{
					Logger.d(TAG, "file not exists!!");
					if( mPowerServerResultListener != null ) {
						mPowerServerResultListener.onResponseInstall(false, null);
					}
				}
			}
		}
	}

	
	/***
	 * ============================================================================
	 * test purpose 
	 * ============================================================================
	 */
	public void testIntall() {
		// Always installs a fixed file name. The result arrives in the hosting Activity's
		// onActivityResult under request code 20003.
		String sDownloadFile = PowerPen.getDownloadPath() + "/" + "PowerAndroid.apk";
		File f= new File(sDownloadFile);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		
		
		((Activity)mContext).startActivityForResult(intent, 20003);
	}

}
