/*
 * Fragment base that fixes the order of subclass hooks: beforeCreate in onCreate, createView plus
 * ViewUtils.inject in onCreateView, then bindView and afterCreate once the activity is created. It
 * tracks isTopShowing as "not hidden and resumed", recomputing it on every visibility or lifecycle
 * change.
 */
package com.torlaren.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.torlaren.common.annotation.helper.ViewUtils;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment implements OnClickListener {

	/**
	 * Example: resumed and not hidden gives true; onPause then sets isResume false, so it drops to
	 * false, and onHiddenChanged(false) while paused keeps it false.
	 */
	protected boolean isTopShowing=false;
	protected LayoutInflater mLayoutInflater;
	
	private boolean isHidden;
	private boolean isResume;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beforeCreate();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View view = createView(mLayoutInflater, container, savedInstanceState);

		// Runs on the view createView returned, before bindView, so fields filled by injection can
		// be used there.
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * 创建View
	 */
	protected abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * 创建之前
	 */
	protected void beforeCreate() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindView(savedInstanceState);
		afterCreate();
	}

	/**
	 * 创建完成后调用
	 */
	protected void afterCreate() {
	}

	/**
	 * 绑定View
	 */
	protected abstract void bindView(Bundle savedInstanceState);
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Cleared once state is saved, even though the fragment may still be resumed.
		this.isTopShowing=false;

	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if(!isHidden && isResume){
			this.isTopShowing=true;
		}else{
			this.isTopShowing=false;
		}
	}
	
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		if(!isHidden && isResume){
			this.isTopShowing=true;
		}else{
			this.isTopShowing=false;
		}

	}
	
	@Override
	public void onPause(){
		super.onPause();
		isResume = false;
		if(!isHidden && isResume){
			this.isTopShowing=true;
		}else{
			this.isTopShowing=false;
		}

	}
	
	@Override
	public void onStop(){
		super.onStop();
		isResume = false;
		if(!isHidden && isResume){
			this.isTopShowing=true;
		}else{
			this.isTopShowing=false;
		}

	}
	
	@Override
	public void onDestroyView() {
		ViewGroup mViewGroup = ((ViewGroup) getView());
		if (mViewGroup != null) {
			// Detaches the children of the root view before the superclass tears the view down.
			mViewGroup.removeAllViews();
		}
		this.isTopShowing=false;
		super.onDestroyView();
	}
	
    @Override
     public void onDetach() {
          super.onDetach();
          try {
               // Reads the support Fragment's private child manager field by name and sets it to
               // null after detach; if the field is absent or inaccessible, the stack trace is
               // printed and nothing else changes.
               Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
               childFragmentManager.setAccessible(true);
               childFragmentManager.set(this, null);
          } catch (NoSuchFieldException e) {
               e.printStackTrace();
          } catch (IllegalAccessException e) {
               e.printStackTrace();
          }
     }

	public boolean onBackPress() {
		return false;
	}
	
}
