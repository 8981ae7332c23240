package com.LanmeRio.httpConUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.LanmeRio.ImageDownloaderUtils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceHandler {

	public final static int GET = 1;
	private Context mContext;

	public ServiceHandler(Context context) {
		mContext = context;
	}

	//This method checks the device has a connected network
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	//This method makes the request (GET is the only method the app calls) and gives back the response body, or "!Error!"
	public String makeServiceCall(String url, int method) {
		String response = "!Error!";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setInstanceFollowRedirects(true);
			if (method == GET)
				conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Utils.CopyStream(is, os);
			is.close();
			conn.disconnect();
			response = os.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
