/*
 * Central helper for the app's saved state and page images. Book and index JSON, the
 * failed-download list, the ad-removal flag and per-URL submission times are kept in private
 * shared preferences. Each group has its own file, and that file is cleared before every write.
 * Page images are fetched over HTTP into the folder chosen by MemoryData, downsampled when
 * decoded, and drawn onto white bitmaps used as curl-page textures. It also starts, stops and
 * detects the download service.
 */
package com.LanmeRio.PanduanSembahyang;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.LanmeRio.ImageDownloaderUtils.MemoryData;
import com.LanmeRio.ImageDownloaderUtils.Utils;
import com.LanmeRio.Objects.DisplaySize;
import com.LanmeRio.Objects.PageData;
import com.LanmeRio.curlpageutils.CurlPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppDataManager {

	private Context mContext;
	private MemoryData memoryData;

	public AppDataManager(Context context) {
		mContext = context;
		memoryData = new MemoryData(context);
	}

	public void storeOfflineIndexData(String data) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(
				"indexes", Context.MODE_PRIVATE).edit();
		// Clearing first keeps only the latest index string in this file.
		mpref.clear();
		mpref.putString("data", data);
		mpref.commit();
	}

	public String getOfflineIndexData() {
		SharedPreferences mpref = mContext.getSharedPreferences("indexes", Context.MODE_PRIVATE);
		// The literal "!Empty!" is returned when no index has been stored yet.
		return mpref.getString("data", "!Empty!");
	}

	public void storeOfflinePageData(String data) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(
				"Bookdata", Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putString("bookdata", data);
		mpref.commit();
	}

	public String getOfflinePageData() {
		SharedPreferences mpref = mContext.getSharedPreferences("Bookdata", Context.MODE_PRIVATE);
		return mpref.getString("bookdata", "!Empty!");
	}

	//This method converts JsonBookData to ArrayList<pageData....>
	public ArrayList<PageData> getpageDatalist(String jsonstring) {
		// Null input or unparsable JSON returns an empty list. If an entry fails partway through,
		// the pages parsed before it are kept and the rest are dropped.
		ArrayList<PageData> templist = new ArrayList<PageData>();
		String imageBaseurl = mContext.getResources().getString(R.string.ImageBaseLink);
		try {
			if (jsonstring != null) {
				JSONArray jarray = new JSONArray(jsonstring);
				if (jarray != null) {
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jobj = jarray.getJSONObject(i);
						PageData pdata = new PageData();
						pdata.setPageID(jobj.getInt("Id"));
						// Each image URL is the ImageBaseLink string resource followed by the
						// entry's GImage value; for example, base "B/" plus "p1.jpg" gives
						// "B/p1.jpg".
						pdata.setPageImageUrl(imageBaseurl+ jobj.getString("GImage"));
						pdata.setSubmitedDate(jobj.getString("DateSubmit"));
						templist.add(pdata);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return templist;
	}

	public void setDownloadingErrors(ArrayList<PageData> allMissinglist) {
		SharedPreferences.Editor mpref = mContext.getSharedPreferences(
				"errorlist", Context.MODE_PRIVATE).edit();
		// Entries are stored under indexed keys; for example, page 0 goes under imageurl0, pageid0
		// and Sub_date0, with the count under size. Clearing first removes leftover entries from a
		// longer previous list.
		mpref.clear();
		for (int i = 0; i < allMissinglist.size(); i++) {
			mpref.putString("imageurl" + i, allMissinglist.get(i).getPageImageUrl());
			mpref.putInt("pageid" + i, allMissinglist.get(i).getPageID());
			mpref.putString("Sub_date" + i, allMissinglist.get(i).getSubmitedDate());
		}
		mpref.putInt("size", allMissinglist.size());
		mpref.commit();
	}

	public ArrayList<PageData> getDownloadingErrors() {
		ArrayList<PageData> templist = new ArrayList<PageData>();
		SharedPreferences mpref = mContext.getSharedPreferences("errorlist", Context.MODE_PRIVATE);
		// A missing size reads as 0 and gives an empty list. Absent entries fall back to id 0 and
		// empty strings.
		int sizeoflist = mpref.getInt("size", 0);
		for (int i = 0; i < sizeoflist; i++) {
			PageData page = new PageData();
			page.setPageID(mpref.getInt("pageid" + i, 0));
			page.setPageImageUrl(mpref.getString("imageurl" + i, ""));
			page.setSubmitedDate(mpref.getString("Sub_date" + i, ""));
			templist.add(page);
		}
		return templist;
	}

	//This methd checks the DownloadService is running or not
	public boolean isMyServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matches by fully qualified class name against every running service the system reports.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (DownloadService.class.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	//This method is used just to Start the Downloading Service
	public void startdownloadingservice(Context c, String data) {
		final Intent intent = new Intent(c, DownloadService.class);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The data string reaches the service through the WEB_DATA extra.
		intent.putExtra(DownloadService.WEB_DATA,data);
		c.startService(intent);
	}

	//this stops the DownloadService
	public void stopdownloadingserviece(Context c) {
		final Intent intent = new Intent(c, DownloadService.class);
		c.stopService(intent);
	}

	public void setRemoveAds(boolean isRemoved) {
		// Mode 0 is MODE_PRIVATE. The flag reads as false until a purchase sets it.
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("removeads", 0).edit();
		mpref.clear();
		mpref.putBoolean("removed", isRemoved);
		mpref.commit();
	}

	public boolean isAdsRemoved() {
		SharedPreferences mpref = mContext.getSharedPreferences("removeads", 0);
		return mpref.getBoolean("removed", false);
	}

	//This method gives you the Display height and width
	public DisplaySize getMobledisplaySize() {
		DisplaySize dSize = new DisplaySize();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		dSize.setDisplay_width(dm.widthPixels);
		dSize.setDisplay_height(dm.heightPixels);
		return dSize;
	}

	public void setSubmiteDate(String key_url, long dateTime) {
		// Each URL gets its own preference file, named from its hash code and keyed by the full
		// URL, so clearing it touches no other URL.
		SharedPreferences.Editor mpref = mContext.getSharedPreferences("Updates" + String.valueOf(key_url.hashCode()), Context.MODE_PRIVATE).edit();
		mpref.clear();
		mpref.putLong(key_url, dateTime);
		mpref.commit();
	}

	public long getSubmiteDate(String key_url) {
		SharedPreferences mpref = mContext.getSharedPreferences("Updates" + String.valueOf(key_url.hashCode()), Context.MODE_PRIVATE);
		// A result of 0 means no submission time was ever saved for this URL.
		return mpref.getLong(key_url, 0);
	}

	public boolean isImageUpdate(String submiteDate, String url) {
		boolean isUpdate = false;
		long submitDate = timeInMilliSec(submiteDate);
		long prevDate = getSubmiteDate(url);
		// A 0 from either side means unknown, so no update is reported. For example, a stored time
		// of 1000 and a new time of 2000 report true; equal times report false.
		if (submitDate != 0 && prevDate != 0) {
			if (submitDate > prevDate) {
				isUpdate = true;
			}
		}
		return isUpdate;
	}

	public long timeInMilliSec(String time) {
		long milli = 0;
		try {
			// Parsing uses the device's default time zone. Any parse failure, including null
			// input, leaves the result at 0.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = dateFormat.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			milli = calendar.getTimeInMillis();
		} catch (Exception e) {
			e.toString();
		}
		return milli;
	}

	public Bitmap GetImageFromSdcard(String url) {
		File f = memoryData.getimageFile(url);
		return decodeFile(f);
	}

	public Bitmap getBitmap(String url) {
		String temp_ = "downloading";
		// Downloads into a temporary file named from the URL plus "downloading". An interrupted
		// transfer therefore stays under that name rather than the final one that isImagePresent
		// checks.
		File f = memoryData.getimageFile(url + temp_);
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(15 * 1000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			os.close();
			conn.disconnect();
			// The file is renamed to the URL's own name and decoded only after a complete copy.
			// Any error or exception leaves bitmap null.
			File fnew = RenameFile(f, url);
			bitmap = decodeFile(fnew);
		} catch (Throwable ex) {
		}
		return bitmap;
	}

	private File RenameFile(File temp, String newFileName) {
		File newFile = memoryData.getimageFile(newFileName);
		temp.renameTo(newFile);
		return newFile;
	}

	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 1024;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Halves while both sides stay at least 1024 after halving. For example, 4000x3000
				// becomes 2000x1500 at scale 2, then stops because 1000 < 1024.
				if (width_tmp / 2 < REQUIRED_SIZE	|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// An inSampleSize of 2 decodes every second pixel in each direction, using about a
			// quarter of the memory.
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void createBookPage(CurlPage page,Bitmap bmp) {
		// The same bitmap is used as the texture on both sides, then the back side's color is set
		// to white.
		page.setTexture(bmp,CurlPage.SIDE_BOTH);
		page.setColor(Color.WHITE, CurlPage.SIDE_BACK);
	}

	public Bitmap loadBitmap(int width, int height, int index,Bitmap bitmap){
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		// The source bitmap is stretched to fill exactly width by height over a white background,
		// ignoring its aspect ratio.
		Canvas c = new Canvas(b);

		Drawable d = new BitmapDrawable(mContext.getResources(),bitmap);
		d.setBounds(new Rect(0, 0, width, height));
		d.draw(c);
		return b;
	}
}
