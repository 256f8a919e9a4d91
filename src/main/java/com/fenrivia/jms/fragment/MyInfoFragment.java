package com.fenrivia.jms.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;

public class MyInfoFragment extends Fragment {
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	private ListView lvMyInfoMenu;
	
	View myInfoView=null;
	OnSelectItemCallBack onSelectItemCallBack;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onSelectItemCallBack=(OnSelectItemCallBack)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+"must implement OnSelectItemCallBack");
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myInfoView=inflater.inflate(R.layout.fragment_my_info, container,false);
		ViewUtils.inject(
				this,myInfoView
				);
		return myInfoView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVariableAndView();
		initListener();
	}
	private void initListener() {
		tvAbove.setText("个人中心");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onSelectItemCallBack.initHead();
	}
	private void initVariableAndView() {
		lvMyInfoMenu=(ListView)myInfoView.findViewById(R.id.lvMyInfoMenu);
		onSelectItemCallBack.initMenu(lvMyInfoMenu);
	}
	@OnClick(R.id.linBack)
	private void MyOnClick(View v){
		switch (v.getId()) {
		case R.id.linBack:
			onSelectItemCallBack.finishActivity();
			break;
			
		default:
			break;
		}
	}
	
	
	
	
	
	public interface OnSelectItemCallBack{
	void initMenu(ListView lvMyInfoMenu) ;
		void initHead();
		void finishActivity();
	} 
}
