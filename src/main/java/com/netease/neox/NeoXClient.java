/*
 * Hot-patches and loads the game's native client library, then runs a NativeActivity that forwards
 * lifecycle events to plugins. At startup, loadClientSo moves patch libraries from the Documents
 * folder into the app's files directory. If they are allowed, it puts that directory first in the
 * class loader's native library search path before System.loadLibrary("client"). A marker file is
 * created before the patched library loads and deleted only after onCreate gets through native
 * setup, so a crash in between leaves the marker and the next launch refuses the patch. On
 * platforms older than N, onParentCreate also reloads the activity's native code from the patched
 * file. resetNativeDir restores the search path from the copies that createNewNativeDir saved, so
 * it must run after it.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.MessageQueue;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class NeoXClient extends NativeActivity
{
	/**
	 * Bundle key under which onCreate stores a native saved state before calling super.onCreate on
	 * platforms older than N.
	 */
	private static final String KEY_NATIVE_SAVED_STATE = "android:native_state";
    /**
     * Root whose Documents subfolder holds the patch files and the marker files. It is not
     * assigned here, and if it stays empty the paths resolve under /Documents.
     */
    public static String m_neox_root = "";
    public static String data_lib_path = "";
    /**
     * Set in onCreate when files/libclient.so exists and the patch is not forbidden; it decides
     * whether onParentCreate runs.
     */
    public static boolean data_lib_exists = false;
	public static  boolean need_load_data_lib = false;
    /**
     * Original app and system native directories saved by createNewNativeDir, without the files
     * directory, so resetNativeDir can rebuild the path elements from them.
     */
    public static List<File> initAllNativeLibraryDirectories = new ArrayList<File>();
    /**
     * Copy of the original nativeLibraryDirectories list saved by createNewNativeDir and written
     * back by resetNativeDir.
     */
    public static ArrayList initFiles = new ArrayList<File>();
	/**
	 * Path of the crash marker: set in loadClientSo, created just before a patched load and
	 * deleted near the end of onCreate.
	 */
	public static String patch_so_crashed = "";
	/**
	 * True once a crash marker from an earlier run is found; it blocks copying, loading and the
	 * marker cleanup for the rest of this process.
	 */
	public static boolean forbidden_so = false;

	private PluginManager m_plugin_mgr = new PluginManager();

	/**
	 * Called from onCreate after native loading. Subclasses can override it to register more
	 * plugins, and the base call adds the view plugin.
	 */
	protected void initPlugins(PluginManager pluginMgr) {
		pluginMgr.register(new PluginNeoXView());
	}
	
	/**
	 * Walks Path recursively and logs every file, plus a second log for names whose last
	 * Extension.length() characters equal Extension. With IsIterative false, each directory stops
	 * after its first file. Paths containing "/." are skipped, so hidden directories are not
	 * entered.
	 */
	public void showFiles(String Path, String Extension,
			boolean IsIterative)  //显示指定目录下的文件，并标出指定扩展名的文件
	{
		File[] files = new File(Path).listFiles();

		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (f.isFile()) {
				Log.i("showfiles", "files"+ f.getPath());
				if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))  //判断扩展名
				{
					Log.i("findso", "findso"+ f.getPath());
				}
				if (!IsIterative)
					break;
			}
			else if ((f.isDirectory())&&(f.getPath().indexOf("/.")==-1)) //忽略点文件（隐藏文件/文件夹）
					showFiles(f.getPath(), Extension, IsIterative);

		}
	}

	/**
	 * Replaces toPath with a full copy of fromPath. It returns true only when the copy finished,
	 * and a missing source or any exception gives false. loadClientSo deletes the source file only
	 * on true, so a failed copy is retried on the next launch.
	 */
	private boolean copySo(String fromPath,String toPath)
	{
		boolean is_copy = false;
		try {
			File inPathFile = new File(fromPath);
			if(!inPathFile.exists()){
				Log.e("copySo", "fromPath is Not exists................");
			} else {
				try (InputStream in = new FileInputStream(fromPath)) {
					File toPathFile = new File(toPath);
					if (toPathFile.exists()) {
						// Removes any older library first, so the new file holds only the copied
						// bytes and no leftovers from a longer earlier version.
						toPathFile.delete();
					}
					toPathFile.createNewFile();
					try (OutputStream out = new FileOutputStream(toPath)) {
						copyFile(in, out);
						out.flush();
					} catch (IOException e) {
						// A partial copy must not be loaded.
						toPathFile.delete();
						throw e;
					}
					is_copy = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return is_copy;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the count actually read, so a
	 * final 300-byte chunk writes 300 bytes. It closes neither stream.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Logs each line of the file numbered from 1, and read errors are printed rather than thrown.
	 */
	public static void readFileByLines(String FileName) {
		File fileTest = new File(FileName);
		BufferedReader reader = null;
		try {
			System.out.println("以行为单位读取文件内容，一次读一整行：");
			reader = new BufferedReader(new FileReader(fileTest));
			String tempString = null;
			int line = 1;
			// 一次读入一行，直到读入null为文件结束
			while ((tempString = reader.readLine()) != null) {
				Log.d("tag_so", "line " + line + ": " + tempString);
				line++;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	/**
	 * /proc/self/maps lists the files mapped into this process, so the log shows which copy of the
	 * client library was actually loaded.
	 */
	void showLoadedSofiles() {
		android.os.Process.myPid();
		File file = new File("/proc/self/maps");
		if (file.exists() && file.isFile()) {
			readFileByLines(file.getAbsolutePath());
		} else {
			Log.d("tag_so", " cannot read so libs "+file.exists());
		}
	}

	/**
	 * Reads the private pathList field of BaseDexClassLoader, which holds the directory lists that
	 * the native library lookup walks.
	 */
	public static Object getPathList(Object baseDexClassLoader) throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException
	{
		return getField(baseDexClassLoader, Class.forName("dalvik.system.BaseDexClassLoader"), "pathList");
	}

	/**
	 * Reads a field declared directly on cl, private ones included. Inherited fields are not found
	 * this way, which is why getPathList names the superclass explicitly.
	 */
	public static Object getField(Object obj, Class cl, String field) throws NoSuchFieldException,
			IllegalAccessException
	{
		Field localField = cl.getDeclaredField(field);
		localField.setAccessible(true);
		return localField.get(obj);
	}

	/**
	 * Puts the app's files directory in front of the class loader's native library search path so
	 * that later loads find the copied libraries first. Two structures are changed:
	 * nativeLibraryPathElements is rebuilt through the platform's own makePathElements, and
	 * nativeLibraryDirectories gets the files directory at index 0. Each change sits in its own
	 * try, so a platform lacking the element fields still gets the directory change. Both
	 * originals are saved in the static fields for resetNativeDir.
	 */
	public static void createNewNativeDir(Context context) throws Exception
	{
		PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
		Object pathList = getPathList(classLoader);
		Field nativeLibraryDirectories = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
		nativeLibraryDirectories.setAccessible(true);
		try {
			// 获取私有的nativeLibraryPathElements对象
			Field nativeLibraryPathElements = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
			nativeLibraryPathElements.setAccessible(true);
			Field systemNativeLibraryDirectories = pathList.getClass().getDeclaredField("systemNativeLibraryDirectories");
			systemNativeLibraryDirectories.setAccessible(true);
			// 1.创建新的armLibDirs
			List<File> allNativeLibraryDirectories = new ArrayList<File>();
			// Replaced before it is filled, so a second call does not append the originals twice.
			// It stays unchanged if a field lookup above throws.
			initAllNativeLibraryDirectories = new ArrayList<File>();
			allNativeLibraryDirectories.add(new File(context.getFilesDir().getPath()));
			allNativeLibraryDirectories.addAll((List<File>) nativeLibraryDirectories.get(pathList));
			allNativeLibraryDirectories.addAll((List<File>) systemNativeLibraryDirectories.get(pathList));
			initAllNativeLibraryDirectories.addAll((List<File>) nativeLibraryDirectories.get(pathList));
			initAllNativeLibraryDirectories.addAll((List<File>) systemNativeLibraryDirectories.get(pathList));
			Log.i("nativeLibray11111111", ""+allNativeLibraryDirectories);
			Log.i("nativeLibray11111111", ""+nativeLibraryDirectories);
			Log.i("nativeLibray11111111", ""+systemNativeLibraryDirectories);
			Log.i("nativeLibray11111111", ""+initAllNativeLibraryDirectories);

			Method[] all_methods = pathList.getClass().getDeclaredMethods();
			for (Method m : all_methods) {
				Log.i("methodname", ""+m.toString());
			}
			// 2.创建新的nativeLibraryPathElements对象
			Method makePathElements;
			boolean is_list_method = true;
			// makePathElements has two signatures depending on the platform, a single List or
			// (List, File, List). The first is tried and the second is used if the lookup fails.
			try {
				makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
			} catch (Exception e) {
				makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class, File.class, List.class);
				is_list_method = false;
			}

			makePathElements.setAccessible(true);
			Object nativeLibraryElements;
			if (is_list_method) {
				nativeLibraryElements = makePathElements.invoke(pathList, allNativeLibraryDirectories);
			} else {
				// The null File and the fresh list fill the extra parameters of the three-argument
				// form. Any suppressed IOExceptions go into that list and are not checked.
				nativeLibraryElements = makePathElements.invoke(pathList, allNativeLibraryDirectories, null,
						new ArrayList<IOException>());
			}

			// 批量给nativeLibraryPathElements赋值,把原始的覆盖
			nativeLibraryPathElements.set(pathList, nativeLibraryElements);

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//获取pathList中私有的nativeLibraryDirectories对象
			ArrayList<File> list = (ArrayList<File>) nativeLibraryDirectories.get(pathList);
			//新建数组存储新添加的（libs文件）
			ArrayList<File> files  = new ArrayList<File>();
			files.add(new File(context.getFilesDir().getPath()));
			// Copied before the field is replaced, so resetNativeDir gets the untouched original
			// and not the list being installed.
			initFiles = new ArrayList<File>(list);
			for (int i = 0; i < list.size(); i++) {
				files.add(list.get(i));
			}
			//添加新的so文件路径 （新添加的路径覆盖原来的路径）
			nativeLibraryDirectories.set(pathList,files);
			Log.i("nativeLibray22222222", ""+files);
		} catch(Exception e){
			e.printStackTrace();
			File[] files  = (File[]) nativeLibraryDirectories.get(pathList);
			// Array form of the same prepend: original [a, b] becomes [filesDir, a, b], shifted
			// one index to the right.
			File[] files_new  = new File[files.length+1];
			files_new[0] = new File(context.getFilesDir().getPath());
			for (int i = 0; i < files.length; i++) {
				files_new[i+1] = files[i];
			}
			nativeLibraryDirectories.set(pathList, files_new);
			Log.i("nativeLibray33333", ""+files_new);
		}
	}

	/**
	 * Undoes createNewNativeDir by rebuilding the path elements from
	 * initAllNativeLibraryDirectories and writing initFiles back. If createNewNativeDir never ran,
	 * both are empty lists and the search path is emptied. Exceptions propagate to the caller.
	 */
	public static void resetNativeDir(Context context) throws Exception
	{
		PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
		Object pathList = getPathList(classLoader);
		Field nativeLibraryPathElements = pathList.getClass().getDeclaredField("nativeLibraryPathElements");
		nativeLibraryPathElements.setAccessible(true);
		Field nativeLibraryDirectories = pathList.getClass().getDeclaredField("nativeLibraryDirectories");
		nativeLibraryDirectories.setAccessible(true);

		Method[] all_methods = pathList.getClass().getDeclaredMethods();
		for (Method m : all_methods) {
			Log.i("methodname", ""+m.toString());
		}
		// 2.创建新的nativeLibraryPathElements对象
		Method makePathElements;
		boolean is_list_method = true;
		try {
			makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
		} catch (Exception e) {
			makePathElements = pathList.getClass().getDeclaredMethod("makePathElements", List.class, File.class, List.class);
			is_list_method = false;
		}
		Log.i("is_list_method", " "+is_list_method);

		makePathElements.setAccessible(true);
		Object nativeLibraryElements;
		if (is_list_method) {
			nativeLibraryElements = makePathElements.invoke(pathList, initAllNativeLibraryDirectories);
		} else {
			nativeLibraryElements = makePathElements.invoke(pathList, initAllNativeLibraryDirectories, null,
					new ArrayList<IOException>());
		}

		// 批量给nativeLibraryPathElements赋值,把原始的覆盖
		nativeLibraryPathElements.set(pathList, nativeLibraryElements);
		nativeLibraryDirectories.set(pathList, initFiles);
		Log.i("nativeLibray22222222", ""+initFiles);
	}

	/**
	 * Must run before any native call, since it ends with System.loadLibrary("client"), which
	 * NativeOnResume and the plugins depend on.
	 */
	public void loadClientSo()
	{
		patch_so_crashed = m_neox_root + "/Documents/so_crashed";
		String use_patch_so = m_neox_root + "/Documents/use_patch_so";
		File patch_so_crashed_file = new File(patch_so_crashed);
		File use_patch_so_file = new File(use_patch_so);
		// A marker left from an earlier run means that run crashed while loading the patch, so the
		// patch is refused for this whole process.
		if (patch_so_crashed_file.exists()) {
			forbidden_so = true;
		}
		if (use_patch_so_file.exists()) {
			use_patch_so_file.delete();
		} 
		String doc_libclient_path = m_neox_root + "/Documents/cpa";
		File doc_libclient = new File(doc_libclient_path);
		String doc_htprotect_path = m_neox_root + "/Documents/ppa";
		File doc_htprotect = new File(doc_htprotect_path);
		String data_root = getApplicationContext().getFilesDir().getPath();
		String data_libclient_path = data_root + "/libclient.so";
		File data_libclient = new File(data_libclient_path);
		String data_htprotect_path = data_root + "/libNetHTProtect.so";
        // The NetHTProtect library is copied first, so a patched libclient and its companion
        // library are both in place before the client loads.
        if (doc_htprotect.exists() && (forbidden_so == false)) {
			if (copySo(doc_htprotect_path,data_htprotect_path))
				doc_htprotect.delete();
		}
		if (doc_libclient.exists() && (forbidden_so == false)) {
			if (copySo(doc_libclient_path,data_libclient_path))
				doc_libclient.delete();
		} 
		if (data_libclient.exists() && (forbidden_so == false)) {
			try {
				if (!use_patch_so_file.exists()) {
					use_patch_so_file.createNewFile();
				}
				// Created before the load: if loading or onCreate crashes, the file stays and the
				// check above disables the patch on the next launch.
				patch_so_crashed_file.createNewFile();
				need_load_data_lib = true;
				createNewNativeDir(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		showFiles(data_root, "so", true);
		// Resolved through the search path changed above, so the patched files/libclient.so wins
		// over the packaged copy when createNewNativeDir ran.
		System.loadLibrary("client");

	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		loadClientSo();
        // Always points at the files-directory copy, which onParentCreate hands to the native
        // loader on platforms older than N.
        data_lib_path = getApplicationContext().getFilesDir().getPath() + "/libclient.so";
		File data_lib = new File(data_lib_path);
		if (data_lib.exists() && forbidden_so == false) {
			data_lib_exists = true;
		}
		if (data_lib_exists && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			if (savedInstanceState == null) {
				savedInstanceState = new Bundle();
			}
			// Placed under the constant key so super.onCreate sees a non-null native saved state.
			// onParentCreate then loads the native code again, from the patched file.
			byte[] nativeSavedState = new byte[] { 1 };
			savedInstanceState.putByteArray(KEY_NATIVE_SAVED_STATE, nativeSavedState);
			Log.i("NeoXclientOncreate1111", "" + savedInstanceState);
		}

		super.onCreate(savedInstanceState);
		if (data_lib_exists && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			onParentCreate(savedInstanceState);
		}

		// Reaching this point means native setup survived, so the crash marker is removed. It is
		// left in place when forbidden_so is set, which keeps the patch disabled on later
		// launches.
		File patch_so_crashed_file = new File(patch_so_crashed);
		if (patch_so_crashed_file.exists() && (forbidden_so == false)) {
			patch_so_crashed_file.delete();
		} 

		initPlugins(m_plugin_mgr);
		m_plugin_mgr.onCreate(this, savedInstanceState);
    }

	/**
	 * Calls NativeActivity's private loadNativeCode through reflection with data_lib_path and the
	 * ANativeActivity_onCreate entry point, then stores the returned handle in mNativeHandle.
	 * Later native callbacks therefore use the patched library. The nine-parameter signature must
	 * match the platform exactly, or the lookup throws and the exception is only printed.
	 */
	public void onParentCreate(Bundle savedInstanceState)
	{
		String funcname = "ANativeActivity_onCreate";
		try {
			Log.i("nativemethodname", "onParentCreate");
			Class<?> cs = Class.forName("android.app.NativeActivity");
			Method[] all_methods = cs.getDeclaredMethods();
			for (Method m : all_methods) {
				Log.i("nativemethodname", ""+m.toString());
			}
			Log.i("VERSION.SDK_INT", " "+Build.VERSION.SDK_INT);
			Field handlefield = cs.getDeclaredField("mNativeHandle");
			handlefield.setAccessible(true);
			Method mloadNativeCode;

			Log.i("mloadNativeCode1111", "");
			mloadNativeCode = cs.getDeclaredMethod("loadNativeCode",
					new Class[] { String.class, String.class, MessageQueue.class, String.class, String.class, String.class,
							int.class, AssetManager.class, byte[].class});
			Log.i("mloadNativeCode2222", "" + mloadNativeCode.toString());
			mloadNativeCode.setAccessible(true);

			// Passed as null, so the native side starts without any saved state.
			byte[] nativeSavedState = null;

			Object mhandle = mloadNativeCode.invoke(this, new Object[] { data_lib_path, funcname, Looper.myQueue(),
					getApplicationContext().getFilesDir().getAbsolutePath(),
					getApplicationContext().getObbDir().getAbsolutePath(),
					getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), Build.VERSION.SDK_INT,
					getAssets(), nativeSavedState});
			handlefield.set(this, mhandle);
			Log.i("mloadNativeCode3333", "" + mhandle.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		m_plugin_mgr.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		m_plugin_mgr.onStop(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Runs between the base resume and the plugins, so native code sees the resume before any
        // plugin does.
        NativeOnResume();
		m_plugin_mgr.onResume(this);
	}
	
	@Override 
	public void onRestart() {
		super.onRestart();
		m_plugin_mgr.onRestart(this);
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		m_plugin_mgr.onConfigurationChanged(this, newConfig);
	}

	@Override 
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		m_plugin_mgr.onNewIntent(this, intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_plugin_mgr.onSaveInstanceState(this, outState);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		m_plugin_mgr.onBackPressed(this);
	}

    /**
     * Forwards the results only to the plugins; the base class is not called.
     */
    @Override
	@SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    public IPlugin getPlugin(String name)
	{
    	return m_plugin_mgr.getPlugin(name);
	}

    public void registerPlugin(IPlugin plugin)
	{
		m_plugin_mgr.register(plugin);
    }

    public String getExternalDataPath()
	{
		// Exposes the app's external files directory, the same one passed to the native loader in
		// onParentCreate.
		return getApplicationContext().getExternalFilesDir(null).getPath();
	}

	/**
	 * Builds the main expansion file path from the installed version code. For external storage
	 * /sdcard, package com.x and version 12 it gives /sdcard/Android/obb/com.x/main.12.com.x.obb.
	 * It returns null if the package lookup fails.
	 */
	@SuppressLint("DefaultLocale")
    public String getObbFilePath(){
		int versionCode;
		String packageName = getBaseContext().getPackageName();

		try {
			PackageManager packageManager = getBaseContext().getPackageManager();
			versionCode = packageManager.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		return String.format("%s/Android/obb/%s/main.%d.%s.obb", Environment.getExternalStorageDirectory(),
				getBaseContext().getPackageName(), versionCode, packageName);
    }

    /**
     * Implemented in the client library, so it works only after loadClientSo has loaded that
     * library.
     */
    private static native void NativeOnResume();
}
