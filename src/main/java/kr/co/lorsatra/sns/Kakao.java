package kr.co.lorsatra.sns;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import com.lordedor.office.common.CommonUtils;

import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;

/**
 * Sends an image to KakaoTalk through its share intent.
 */
public class Kakao {
	private static final String TAG = "Kakao";
	public static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";

	private static Kakao instance;

	public static synchronized Kakao getInstance() {
		if (instance == null) {
			instance = new Kakao();
		}
		return instance;
	}

	/** Shares the PNG file to KakaoTalk; a toast tells when KakaoTalk is not installed. */
	public void actionSendImage(Context ctx, String imagePath) {
		if (!CommonUtils.isInstalled(ctx, KAKAO_TALK_PACKAGE)) {
			Toast.makeText(ctx, R.string.kakao_app_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.setPackage(KAKAO_TALK_PACKAGE);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Logger.d(TAG, "imagePath=" + imagePath);
		ctx.startActivity(intent);
	}

	public void destroy() {
		instance = null;
	}
}
