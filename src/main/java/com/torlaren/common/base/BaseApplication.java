/*
 * Application base whose onCreate, in a process whose name resolves to an installed package,
 * publishes the static instance, pins the font scale and calls afterCreate. Activities add and
 * remove weak references to themselves; finishAllActivity and finishActByActName walk that list,
 * and exit uses it before killing the process. Other methods ask ActivityManager whether the app
 * is debuggable and which task is on top.
 */
package com.torlaren.common.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseApplication extends Application {

	/**
	 * Stays null in a process where onCreate returns early.
	 */
	private static BaseApplication mInstance;
	protected static BaseApplication getInstance(){
		return mInstance;
	}
	

	/**
	 * Entries whose activity was collected stay in the list and are skipped by the walks below.
	 */
	private List<WeakReference<Activity>> mWeakActivities = new LinkedList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		
		if(isNoProcessName()){
			return;
		}
		
		mInstance = this;
		setTextSize();
		afterCreate();
	}
	
	/**
	 * 固定字体缩放比例
	 */
	private void setTextSize(){
		Resources res = getResources();  
		Configuration config = res.getConfiguration();  
		// Fixed at 1.0 so the system font size setting does not scale text.
		config.fontScale = 1.0f; // 设置正常字体大小的倍数  
		res.updateConfiguration(config, res.getDisplayMetrics());  
	}

	/**
	 * 创建完成后调用
	 */
	protected abstract void afterCreate();

	
	/**
	 * 退出前调用
	 */
	protected abstract void beforeExit();

	/**
	 * 结束所有Activity并杀死进程
	 */
	public void exit() {
		// The hook runs while activities are still alive, before they are finished and the process
		// is killed.
		beforeExit();
		finishAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void registerActivity(Activity act) {
		mWeakActivities.add(new WeakReference<Activity>(act));
	}
	public void unRegisterActivity(Activity act) {		
		for(int i=0;i<mWeakActivities.size();i++){
			// Compares by identity, so only the exact instance passed in is removed.
			if(mWeakActivities.get(i)!=null && mWeakActivities.get(i).get() ==act){
				mWeakActivities.remove(i);
			}
		}
	}
	
	public void finishAllActivity() {
		if(mWeakActivities == null)return;
		for (WeakReference<Activity> act : mWeakActivities) {
			Activity curAct = act.get();
			if(curAct!=null && !curAct.isFinishing())
				curAct.finish();
		}
	}

	public void finishActByActName(String actName) {
		if(mWeakActivities == null)return;
		for (WeakReference<Activity> act : mWeakActivities) {
			Activity curAct = act.get();
			if(curAct!=null && !curAct.isFinishing()){
				// Matches the fully qualified class name, so every live, unfinished instance of
				// that class is finished.
				if(curAct.getClass().getName().equals(actName))
					curAct.finish();
			}

		}
	}

	/**
	 * 调试模式
	 */
	public boolean isDegug() {
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			return true;
		else
			return false;
	}
	
	
	
	/**
	 * 检查进程名
	 */
	private boolean isNoProcessName() {
		
		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
		String process_name=null;
		for (RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

			 PackageManager pm = this.getPackageManager();
			 try {
				 if (appProcess.pid == pid) {
					 // For a process named with a ':' suffix, such as 'app:remote', this throws
					 // NameNotFoundException; the empty catch leaves process_name null, so
					 // onCreate skips setup.
					 ApplicationInfo ai = pm.getApplicationInfo(appProcess.processName, PackageManager.GET_META_DATA);
					 pm.getApplicationLabel(ai);
					 process_name=appProcess.processName;
				 }
			 } catch (Exception e) {
			}
		}
		
		if(process_name==null || process_name.equals("")){
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * Activity是否在顶层
	 */
	public boolean isTopActivity(Activity context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);

		// Only the most recent task is fetched; its top activity must match both the package and
		// the class name of the given activity.
		List<RunningTaskInfo> mtop = am.getRunningTasks(1);
		if (!mtop.isEmpty()
				&& mtop.get(0).topActivity.getPackageName().equals(
						context.getPackageName())
				&& mtop.get(0).topActivity.getClassName().equals(
						context.getClass().getName())) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 判断应用是否在后台
	 * 
	 * @return 在后台返回true,否则返回false
	 */
	public boolean isApplicationBroughtToBackground() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// An empty task list counts as foreground, so true means another package's activity is
			// on top.
			if (!topActivity.getPackageName().equals(this.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
