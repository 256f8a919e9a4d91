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

public class ShouYiMyInfoFragment extends Fragment {

	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	private ListView lvMyInfoMenu;

	View myInfoView = null;
	OnCallBack onCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myInfoView = inflater.inflate(R.layout.fragment_shouyi_my_info,
				container, false);
		ViewUtils.inject(this, myInfoView);
		return myInfoView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initVariableAndView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onCallBack = (OnCallBack) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement OnSelectItemCallBack");
		}
	}

	private void initVariableAndView() {
		tvAbove.setText("个人中心");
		lvMyInfoMenu = (ListView) myInfoView.findViewById(R.id.lvMyInfoMenu);
		onCallBack.initMenu(lvMyInfoMenu);
	}

	@OnClick(R.id.linBack)
	private void MyOnClick(View v) {
		switch (v.getId()) {
		case R.id.linBack:
			onCallBack.finishActivity();
			break;

		default:
			break;
		}
	}

	public interface OnCallBack {
		void initMenu(ListView lvMyInfoMenu);

		void finishActivity();
	}
}
