/*
 * Maps image URLs to files in one folder, chosen at construction: a hidden folder on mounted
 * external storage, or else the app cache directory. Each file is named by the decimal hash code
 * of its URL, so presence checks, lookups and deletions need only the URL.
 */
package com.LanmeRio.ImageDownloaderUtils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class MemoryData {
	
	private String FOLDER_NAME=getClass().getPackage().getName();
	private File imagesfolder;

	public MemoryData(Context context){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			imagesfolder=new File(Environment.getExternalStorageDirectory(),'.'+FOLDER_NAME);//the leading "." keeps the folder hidden; it is created below if missing
		}
		else
		{
			imagesfolder=context.getCacheDir();
		}
		if(!imagesfolder.exists())
		{
			 imagesfolder.mkdirs();
		}
	}
	
	public boolean isImagePresent(String url)
	{
		boolean isFound=false;
		// A negative hash such as -42 gives the name "-42". The name depends only on the hash
		// code, not on the full URL text.
		String filename=String.valueOf(url.hashCode());
		File imagefile=new File(imagesfolder,filename);
		if(imagefile.exists())
			isFound=true;
		return isFound;
	}
	
	public File getimageFile(String url)
	{
		String filename=String.valueOf(url.hashCode());
		File f=new File(imagesfolder,filename);
		return f;
	}
	
	public void clearAllImages()
	{
		// Only direct children are deleted. listFiles returns null when the folder cannot be
		// listed, and then nothing happens.
		File[] files=imagesfolder.listFiles();
		if(files!=null)
		for(File f:files)
			f.delete();
	}
	
	public void DeleteSingleImage(String url)
	{
		String fileName=String.valueOf(url.hashCode());
		File imagefile=new File(imagesfolder,fileName);
		if(imagefile!=null)
		if(imagefile.exists())
			imagefile.delete();	
	}
}
