/*
 * Static helpers for an Android app: they keep small values in private SharedPreferences, append
 * text lines to debug and frame log files on external storage, and upload those logs, a crash zip
 * and another zip to a web endpoint. Appending and uploading happen only while
 * GizDataManager.checkNeedUpload is true. Log paths are static fields filled by whichever method
 * runs first and reused by the others, so the save, upload and delete methods always agree on file
 * locations. Uploads run on a two-thread pool, but the caller blocks until the result comes back.
 * Zip pack and unpack helpers, a time-bytes encoder and device-state checks complete the set.
 */
package com.solmeno.id2.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.solmeno.data.User;
import com.solmeno.id2.cloud.giz.GizDataManager;
import com.solmeno.id2.cloud.giz.GizSdkConfig;
import com.solmeno.id2.sdk.SDKConfig;
import com.solmeno.threading.ExecutorFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Every member is static, so the cached path fields act as process-wide state shared by all
 * callers.
 */
public class ID2SdkUtils {
	/**
	 * 根据pid获取包名
	 */
	public static String getPackageNameByPid(Context contetx, int pid) {
		// A null context gives "", but a pid with no matching running process gives null, so
		// callers must handle both.
		if (contetx == null) {
			return "";
		}
		ActivityManager am = (ActivityManager) contetx
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageNamePacName = null;
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (null != infos) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = infos.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
				// The match returns processName, not a package field, and it stops at the first
				// process with that pid.
				if (procInfo.pid == pid) {
					packageNamePacName = procInfo.processName;
					break;
				}
			}
		}
		return packageNamePacName;
	}
	
	public static void saveCurrentHostId(Context context, long hostId){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_host_id", Context.MODE_PRIVATE);
			prefs.edit().putLong("cur_host_id", hostId).commit();
		}
	}
	
	public static long readCurrentHostId(Context context){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_host_id", Context.MODE_PRIVATE);
			// -3 is returned both when no id was ever saved and when the context is null, so
			// callers cannot tell these apart.
			return prefs.getLong("cur_host_id", -3);
		}
		return -3;
	} 
	
	public static void saveDeviceFavoriteXCPercent(Context context, long hostId, long deviceId, int favoriteCXPercent){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("moto_fav_xc.xml", Context.MODE_PRIVATE);
			// The key joins both ids, so hostId 7 with deviceId 12 is stored under "7:12", and
			// each pair has its own value.
			prefs.edit().putInt(String.format("%d:%d", hostId,deviceId), favoriteCXPercent).commit();
		}
	}
	
	public static int readDeviceFavoriteXCPercent(Context context, long hostId, long deviceId){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("moto_fav_xc.xml", Context.MODE_PRIVATE);
			// A missing key yields 0x32, while a null context yields 0 at the return below, so the
			// two fallbacks differ.
			return prefs.getInt(String.format("%d:%d", hostId,deviceId), 0x32);
		}
		return 0;
	} 
	
	public static void saveCurrentLocationId(Context context, String locationId){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_location_id", Context.MODE_PRIVATE);
			prefs.edit().putString("cur_location_id", locationId).commit();
		}
	}

	public static String readCurrentLocation(Context context){
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_location_id", Context.MODE_PRIVATE);
			// Null is returned when nothing has been saved, as well as when the context is null.
			return prefs.getString("cur_location_id", null);
		}
		return null;
	} 
	
	public static void saveUserInfo(Context context, User curUser){
		if(context != null && curUser != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_user_info", Context.MODE_PRIVATE);
			// All five fields are written in one commit, so a later read sees either the whole
			// user or the earlier one.
			prefs.edit().putString("cur_user_icon", curUser.getPicUri())
			.putString("cur_user_nickname", curUser.getNickName())
			.putString("cur_user_uid", curUser.getUid())
			.putString("cur_user_usertoken", curUser.getToken())
			.putString("cur_user_name", curUser.getName()).commit();
		}
	}

	public static String[] readCurrentUser(Context context){
		// Index order matches the keys written by saveUserInfo: 0 icon, 1 nickname, 2 uid, 3
		// token, 4 name; any field never saved stays null.
		String[] userInfo = new String[5];
		if(context != null){
			SharedPreferences prefs = context.getSharedPreferences("cur_user_info", Context.MODE_PRIVATE);
			userInfo[0] =  prefs.getString("cur_user_icon", null);
			userInfo[1] =  prefs.getString("cur_user_nickname", null);
			userInfo[2] =  prefs.getString("cur_user_uid", null);
			userInfo[3] = prefs.getString("cur_user_usertoken", null);
			userInfo[4] = prefs.getString("cur_user_name", null);
			return userInfo;
		}
		return null;
	} 
	
	/**
	 * One shared formatter builds upload file names; its pattern puts two spaces between date and
	 * time.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
	
	/**
	 * The pool has two threads and is never shut down here, so upload only returns false early if
	 * another caller shuts it down.
	 */
	private static ExecutorService executorService  = ExecutorFactory.getFixedThreadExecutor(2);
	/**
	 * Each cached path below stays null until first use; after that it holds the full file path,
	 * not just the directory.
	 */
	private static String debugPath;
	private static String bugZipPath;
	private static  String framePath;
	private static String gizLogZipPath;
	/**
	 * It stays false in this class, so writeByApacheZipOutputStream never trims the last folder
	 * from the entry prefix.
	 */
	private static boolean isCreateSrcDir = false;
	public static void saveFrameHex(Context context,boolean isSend,String strSendHex){
		if(GizDataManager.checkNeedUpload)
		{
			// With no context the package name cannot be read, so the line is dropped.
			if (context != null) {
				String pageName = context.getPackageName();
				// The path is built only on the first call. Later calls reuse the cached file
				// path, and its directory is made before each write. The file is appended to,
				// never truncated.
				if (framePath == null) {
					framePath = Environment.getExternalStorageDirectory().getPath()
							+ "/solmeno/" + pageName + "/frame";
					File file = new File(framePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					framePath = framePath + "/frame.txt";
				}
			
			} else {
				return;
			}
			
			PrintWriter writer = null;
			try {
				Date date = new Date();
				String hexTime;

				SimpleDateFormat sdfl = new SimpleDateFormat();
				hexTime = sdfl.format(System.currentTimeMillis());
				
				// The parent directory is made again here because it may have been removed, for
				// example by deleteFrameFile or an upload, after the path was cached.
				new File(framePath).getParentFile().mkdirs();
				// The FileOutputStream opens in append mode, so each call adds one line, a
				// formatted timestamp then " : " then the text.
				writer = new PrintWriter(new FileOutputStream(framePath,true), true);
				writer.write(hexTime + " : " + strSendHex+"\n");
				writer.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (writer != null) {
					writer.close();
				}
			}
		}	
	}
	
	/**
	 * This works like saveFrameHex but writes to the debug file; a null context drops the line.
	 */
	public static void saveDebugHex(Context context, String strSendHex) {
		if(GizDataManager.checkNeedUpload)
		{
		if (context != null) {
			String pageName = context.getPackageName();
			// The path is built once and cached, and the folder is made only on that first build.
			if (debugPath == null) {
				debugPath = Environment.getExternalStorageDirectory().getPath()
						+ "/solmeno/" + pageName + "/debug";
				File file = new File(debugPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				debugPath = debugPath + "/debug.txt";
			}
		} else {
			return;
		}
		PrintWriter writer = null;
		try {
			Date date = new Date();
			String hexTime;

			SimpleDateFormat sdfl = new SimpleDateFormat();
			hexTime = sdfl.format(System.currentTimeMillis());

			// The parent is made before each write so lines still land after deleteDebudFile or a
			// successful upload.
			new File(debugPath).getParentFile().mkdirs();
			writer = new PrintWriter(new FileOutputStream(debugPath,true), true);
			writer.write(hexTime + " : " + strSendHex + "\n");
			writer.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		}
	}
	
	public static void deleteDebudFile(Context context)
	{
		// A null context throws here, unlike the save methods, which check for it.
		String pageName = context.getPackageName();
		// If nothing has set the cache yet, the full debug.txt path is built directly, the same
		// one saveDebugHex would produce, but no folder is made.
		if (debugPath == null) {
			debugPath = Environment.getExternalStorageDirectory().getPath()
					+ "/solmeno/" + pageName + "/debug" + "/debug.txt";
		}
		File file = new File(debugPath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	
	public static void deleteFrameFile(Context context)
	{
		String pageName = context.getPackageName();
		// The cached frame path is filled the same way saveFrameHex would fill it, so deletion
		// hits the same file.
		if (framePath == null) {
			framePath = Environment.getExternalStorageDirectory().getPath()
					+ "/solmeno/" + pageName + "/frame" + "/frame.txt";
		}
		File file = new File(framePath);
		if (file.exists()) {
			file.delete();
		}
	}
	
	public static void uploadLog(Context context,String clientID) {
		
		if(GizDataManager.checkNeedUpload)
		{
		String pageName = context.getPackageName();
		if (debugPath == null) {
			debugPath = Environment.getExternalStorageDirectory().getPath()
					+ "/solmeno/" + pageName + "/debug" + "/debug.txt";
		}
		// The debug file is sent without an exists check, unlike the frame file below; it is
		// deleted only if the server reports success.
		File file = new File(debugPath);
		{
			String version = getVersion(context);
			String time = sdf.format(new Date(System.currentTimeMillis()));
			// Names take the form "<time>_log_version:<versionName>"; the frame, crash and other
			// zip uploads use the same pattern with a different tag.
			String fileName = time + "_log_version:" + version;
			boolean result = upload(context, debugPath, fileName,clientID);
			if(result)
			{
				deleteDebudFile(context);
			}
		}
		
		// The frame path may still be null if saveFrameHex has never run in this process, so it is
		// built here.
		if(framePath == null)
		{
			framePath = Environment.getExternalStorageDirectory().getPath()
					+ "/solmeno/" + pageName + "/frame" + "/frame.txt";			
		}
		
		//帧数据
		File f_file = new File(framePath);
		// The frame file is sent only if it exists, and removed only after a successful upload, so
		// failed uploads are retried on the next call.
		if (f_file.exists()) {
			String version = getVersion(context);
			String time = sdf.format(new Date(System.currentTimeMillis()));
			String fileName = time + "_frame_version:" + version;
			boolean result = upload(context, framePath, fileName,clientID);
			if(result)
			{
				deleteFrameFile(context);
			}
		}	
		}
	}
	
	public static void uploadGizLog(Context context,String clientID)
	{
		if(GizDataManager.checkNeedUpload)
		{
			// This path does not depend on the package name; the file is left in place whatever
			// the upload result is.
			if(gizLogZipPath == null){
				String pageName = context.getPackageName();
				gizLogZipPath = Environment.getExternalStorageDirectory().getPath()
						+ "/GizWifiSDK"  + "/test.zip";
			}
			File file = new File(gizLogZipPath);
			if (file.exists()) {
				String version = getVersion(context);
				String time = sdf.format(new Date(System.currentTimeMillis()));
				String fileName = time + "_gizlog_version:" + version;
				upload(context, gizLogZipPath, fileName,clientID);
			}		
		}
	}
	
	public static void uploadCrashLog(Context context,String clientID)
	{
		if(GizDataManager.checkNeedUpload)
		{
			// The crash zip is built under this app's package name, but on success the crash
			// folder under SDKConfig.PACKAGE_NAME is deleted.
			if(bugZipPath == null){
				String pageName = context.getPackageName();
				bugZipPath = Environment.getExternalStorageDirectory().getPath()
						+ "/solmeno/" + pageName + "/crash" + "/bug.zip";
			}
			File file = new File(bugZipPath);
			if (file.exists()) {
				String version = getVersion(context);
				String time = sdf.format(new Date(System.currentTimeMillis()));
				String fileName = time + "_bug_version:" + version;
				boolean result = upload(context, bugZipPath, fileName,clientID);
				if(result)
				{
					FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory().getPath()
							+ "/solmeno/" + SDKConfig.PACKAGE_NAME + "/crash"));
				}
			}		
		}
	}
	
	
	/**
	 * The parameter debugPath shadows the static field of the same name; it is the path of
	 * whichever file is being sent.
	 */
	private static boolean upload(final Context context,final String debugPath,final String fileName,final String clientID) {
		if(GizDataManager.checkNeedUpload)
		{
			// A missing or shut-down pool gives false, so the caller keeps its file for a later
			// try.
			if(executorService == null || executorService.isShutdown()){
				return false ;
			}
			String version = getVersion(context);
			// The task runs on the pool, but future.get below blocks the calling thread until the
			// post finishes, so this must not be called on the UI thread.
			Future<Boolean> future = executorService.submit(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					String result = null;
					HttpClient httpclient = new DefaultHttpClient();
					try {
						httpclient.getParams().setParameter(
								CoreProtocolPNames.PROTOCOL_VERSION,
								HttpVersion.HTTP_1_1);
						HttpPost httppost = new HttpPost(GizSdkConfig.API_FILEUPLOAD_URL);
						// The multipart body carries three text parts (clientID, clientType and
						// FileName) plus the file as "data".
						MultipartEntity mpEntity = new MultipartEntity();
						ContentBody clientIDString = new StringBody(clientID);
						ContentBody clientTypeString = new StringBody("rollease");
						String fileUploadTime = sdf.format(new Date(System.currentTimeMillis()));
						ContentBody fileNameString = new StringBody(fileName);
						
						mpEntity.addPart("clientID", clientIDString);
						mpEntity.addPart("clientType", clientTypeString);
						mpEntity.addPart("FileName", fileNameString);
						if (debugPath != null) {
							Uri uri = Uri.parse(debugPath);
							File file = new File(uri.getPath());
							ContentBody cbFile = new FileBody(file);
							mpEntity.addPart("data", cbFile);
						}
						httppost.setEntity(mpEntity);
						HttpResponse response = httpclient.execute(httppost);
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							result = EntityUtils.toString(resEntity, "utf-8");
							JSONObject res;
							try {
								res = new JSONObject(result);
								String status = res.optString("status");
								String msg = res.optString("msg");
								// Only a JSON reply whose status is the string "0" counts as
								// success; any other status, a body that is not JSON, or no body
								// at all gives false.
								if("0".equals(status)){
									Log.d("123", "upload success");
									return true;
								}else{
									Log.d("123", "upload failed");
								}
							} catch (Exception e) {
								Log.d("123", "upload failed");
							}
						}
					} catch (Exception e) {
						Log.d("123", "upload failed");
					} finally {
						// The client's connections are shut down whether the post succeeds or not,
						// since a new client is made for each upload.
						httpclient.getConnectionManager().shutdown();
					}
					return false;
				}
			});
			try {
				// An interrupt or task failure is logged and falls through to return false.
				return future.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	


	/**
	 * The six bytes are year minus 2000, month, day, hour, minute and second; Calendar months
	 * start at 0, so a MONTH value of 2 is stored as 3.
	 */
	public static byte[] getCurtentTime(byte[] times) {
		// A caller may pass a buffer to reuse; it must hold at least six bytes.
		if (times == null) {
			times = new byte[6];
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// 年，减去 2000
		times[0] = (byte) (cal.get(Calendar.YEAR) - 2000);
		// 月
		times[1] = (byte) (cal.get(Calendar.MONTH) + 1);
		// 日
		times[2] = (byte) (cal.get(Calendar.DAY_OF_MONTH));
		// 时

		times[3] = (byte) (cal.get(Calendar.HOUR_OF_DAY));
		// 分
		times[4] = (byte) (cal.get(Calendar.MINUTE));
		// 秒
		times[5] = (byte) (cal.get(Calendar.SECOND));

		return times;
	}
	
	public static String getVersion(Context context) {
		// 得到包的管理器
		String version = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			// 得到包的信息
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// Any lookup failure leaves the "" default; versionName itself may also be null.
			version = packageInfo.versionName;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 将Zip文件中的文件解压到 decompressDir
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static void readByApacheZipFile(String archive, String decompressDir)
			throws IOException {
		BufferedInputStream bi;
		// The ZipFile is closed in the finally below on every path, including the early close and
		// throw for an entry outside the target.
		ZipFile zf = new ZipFile(archive);
		try {
		Enumeration e = zf.entries();
		while (e.hasMoreElements()) {
			ZipEntry ze2 = (ZipEntry) e.nextElement();
			String entryName = ze2.getName();
			String path = decompressDir + "/" + entryName;
			// Each entry's joined path must resolve inside decompressDir; an entry such as "../x"
			// ends outside it, so unpacking stops with an IOException.
			if (!isInsideDir(decompressDir, path)) {
				zf.close();
				throw new IOException("Zip entry outside of target directory: " + entryName);
			}
			if (ze2.isDirectory()) {
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
				}
			} else {
				// Parent folders are made for file entries too, because an archive may list a file
				// without listing its folder.
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				File fileDirFile = new File(fileDir);
				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
				}
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(decompressDir + "/" + entryName));
				try {
					bi = new BufferedInputStream(zf.getInputStream(ze2));
					try {
						// Data is copied in 1 KB chunks until read returns -1.
						byte[] readContent = new byte[1024]; 
						int readCount = bi.read(readContent);

						while (readCount != -1) {
							bos.write(readContent, 0, readCount);
							readCount = bi.read(readContent);
						}
					} finally {
						bi.close();
					}
				} finally {
					bos.close();
				}
			}

		}
		} finally {
			zf.close();
		}
	}
	
	
	private static boolean isInsideDir(String dir, String path) throws IOException {
		// Both paths are made canonical, so "." and ".." parts are resolved before comparing.
		File base = new File(dir + "/").getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		String basePath = base.getPath();
		// A trailing separator stops a sibling such as "/out2" from passing as inside "/out".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		// The target directory itself counts as inside.
		return target.equals(base) || target.getPath().startsWith(basePath);
	}
	
	/**
	 * 将 src 中的文件或文件夹压缩到 archive，comment 为 zip 注释
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings({ "resource", "unchecked" })
	public static void writeByApacheZipOutputStream(Context context,
			String email, String[] src, String archive, String comment)
			throws IOException {
		/**
		 * 压缩
		 */
		FileOutputStream fileOut = new FileOutputStream(archive);
		// The CRC32 wrapper sums the whole archive stream, but that sum is not read here.
		CheckedOutputStream csum = new CheckedOutputStream(fileOut,
				new CRC32());
		ZipOutputStream zos = new ZipOutputStream(csum);
		BufferedOutputStream out = new BufferedOutputStream(zos);
		zos.setComment(comment);
		zos.setMethod(ZipOutputStream.DEFLATED);
		zos.setLevel(Deflater.BEST_COMPRESSION);
		for (int i = 0; i < src.length; i++) {
			File srcFile = new File(src[i]);
			// A missing source, or a directory with no children, deletes the partial archive and
			// throws, discarding entries already written.
			if (!srcFile.exists()
					|| (srcFile.isDirectory() && srcFile.list().length == 0)) {
				fileOut.close();
				new File(archive).delete();
				throw new FileNotFoundException(
						"File must exist and ZIP file must have at least one entry.");
			}
			String srcPath = src[i].replaceAll("////", "/");
			String prefixDir;
			// For a file the prefix is its parent path, so "/a/b/c.txt" becomes entry "c.txt"; a
			// directory "/a/b" gets prefix "/a/b/", so its children are named relative to it.
			if (srcFile.isFile()) {
				prefixDir = srcPath.substring(0,
						srcPath.lastIndexOf("/") + 1);
			} else {
				prefixDir = srcPath.replaceAll("/$", "") + "/";
			}
			// When enabled, this would trim the last folder so entries keep the source folder's
			// name, as "/a/b/" becomes "/a/".
			if (prefixDir.indexOf("/") != (prefixDir.length() - 1)
					&& isCreateSrcDir) {
				prefixDir = prefixDir.replaceAll("[^/]+/$", "");
			}
			writeRecursive(zos, out, srcFile, prefixDir);
		}
		// Closing the buffered stream also closes the zip stream, which writes the central
		// directory and comment; without it the archive is unreadable.
		out.close();
	}

	/**
	 * 递归压缩文件夹 zos 为 ZipOutputStream srcFile 为原始文件或文件夹 prefixDir 为相对路径
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private static void writeRecursive(ZipOutputStream zos,
			BufferedOutputStream bo, File srcFile, String prefixDir)
			throws IOException, FileNotFoundException {
		String filePath = srcFile.getAbsolutePath().replaceAll("////", "/")
				.replaceAll("//", "/");
		if (srcFile.isDirectory()) {
			filePath = filePath.replaceAll("/$", "") + "/";
		}
		// Removing the prefix gives the relative entry name; for the source folder itself this is
		// "", so no entry is added for it.
		String entryName = filePath.replace(prefixDir, "").replaceAll("/$", "");
		if (srcFile.isDirectory()) {
			if (!"".equals(entryName)) {
				// Directory entries end in "/" so readers treat them as folders.
				ZipEntry zipEntry = new ZipEntry(entryName + "/");
				zos.putNextEntry(zipEntry);
			}
			// Children are written with the same prefix, so nested files keep paths relative to
			// the source root.
			File[] srcFiles = srcFile.listFiles();
			for (int i = 0; i < srcFiles.length; i++) {
				writeRecursive(zos, bo, srcFiles[i], prefixDir);
			}
		} else {
			BufferedInputStream bi = new BufferedInputStream(
					new FileInputStream(srcFile));
			try {
				ZipEntry zipEntry = new ZipEntry(entryName);
				zos.putNextEntry(zipEntry);
				byte[] buffer = new byte[1024];
				int readCount = bi.read(buffer);
				while (readCount != -1) {
					// Bytes go through the buffered wrapper around zos, not to zos itself.
					bo.write(buffer, 0, readCount);
					readCount = bi.read(buffer);
				}
				// This flush pushes buffered bytes into the current entry before the next
				// putNextEntry; without it, data could land in the wrong entry.
				bo.flush();
			} finally {
				bi.close();
			}
			
		}
	}
	
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info= context.getApplicationInfo();
			// The result comes from the FLAG_DEBUGGABLE bit of the app's own flags.
			return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
		} catch (Exception e) {

		}
		// This is reached only if reading the flags throws, and it reports the app as debuggable.
		return true;
	}
	
	static String iconPath;
	public static String saveBitmap(Context context,Bitmap bm,boolean isuserIcon)
	{
		String pageName = context.getPackageName();
		// The pic folder is made only when the path is first cached.
		if (iconPath == null) {
			iconPath = Environment.getExternalStorageDirectory().getPath()
					+ "/solmeno/" + pageName + "/pic";
			File file = new File(iconPath);
			if (!file.exists()) {
				file.mkdirs();
			}		
		}
		// Only two fixed names exist, one for the user icon and one for the location icon, so each
		// call replaces nothing and writes at most one of the two files.
		String filePath = iconPath + "/" +(isuserIcon ? "default_user_icon":"default_loc_icon") + ".png";
		File f = new File(filePath);
		// An existing file is returned as is, and bm is ignored, so a newer bitmap is not saved
		// over the old one.
		if(f.exists())
		{
			return filePath;
		}

		FileOutputStream out;
		try {
			out = new FileOutputStream(filePath);
			    // The bitmap is written as PNG; null is returned if the file cannot be opened or
			    // written.
			    bm.compress(Bitmap.CompressFormat.PNG, 99, out);
			    out.flush();
			    out.close();
			    return filePath;
			
			} catch (FileNotFoundException e) {
			e.printStackTrace();
			} catch (IOException e) {
			e.printStackTrace();
			} 
		
		return null;
	}
	
	/**
     * 检查网络是否可用（已连接的 WIFI 或移动网络）
     */
    public static boolean checkNetworkAvailable(Context context) {
        boolean result = false;

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }

        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // Only a connected Wi-Fi or mobile network counts; other connected types, such as
        // Ethernet, give false.
        if (networkinfo != null && networkinfo.getState() == NetworkInfo.State.CONNECTED) {
            if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                result = true;
            } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for, and the app is in the foreground when that task's top
        // activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
