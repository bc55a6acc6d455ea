package com.torlaren.common.base;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.torlaren.common.CommApp;

/**
 * One shared Toast is reused, so a new message replaces the one showing instead of queuing behind
 * it.
 */
public class ToastHelper {

	private static Toast toast;
	
	private static int mBGColor=0xcc515151;
	
	private static void prepare(Context context){
		if(toast == null){
			// Created once, with the application context of the first context passed in, so no
			// activity is held; later contexts are not used for it.
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
			// A text toast may come without a view (newer Android): then it is shown uncolored.
			if(toast.getView() != null){
				toast.getView().setBackgroundColor(mBGColor);
			}
		}
	}
	
	public static void setBGColor(int mBGColor) {
		ToastHelper.mBGColor = mBGColor;
		
		if(toast!=null){
			// Recolors an existing toast's view at once.
			toast.getView().setBackgroundColor(ToastHelper.mBGColor);
		}
	}
	
	public static void clear(){
		if(toast != null){
			toast.cancel();
		}
	}

	public static void toast(Context act,String msg) {
		prepare(act);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}

	public static void toast(String msg) {
		toast(CommApp.getApplication(),msg);
	}

	public static void toast(Context act,int rid) {
		toast(act,act.getResources().getString(rid));
	}
	public static void toast(int rid) {
		toast(CommApp.getApplication(),rid);
	}

	public static void toastLong(Context act,String msg) {
		prepare(act);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(msg);
		toast.show();
	}

	public static void toastLong(Context act,int rid) {
		toastLong(act,act.getResources().getString(rid));
	}


	public static void toastLong(Context act, String text, int x, int y) {
		prepare(act);
		toast.setDuration(Toast.LENGTH_LONG);
		// This gravity stays on the shared toast for later calls.
		toast.setGravity(Gravity.CENTER, x, y);
		toast.setText(text);
		toast.show();
    }
}
