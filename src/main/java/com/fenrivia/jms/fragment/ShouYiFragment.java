package com.fenrivia.jms.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.ShouYiOrderActivity;
import com.fenrivia.jms.userdefine.JazzyViewPager;
import com.fenrivia.jms.userdefine.OutlineContainer;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShouYiFragment extends Fragment {

	private static final int PHOTO_CHANGE_TIME = 10000;
	private static final int MSG_CHANGE_PHOTO = 1;

	View shouYiView = null;

	// 循环滚动的图片
	private JazzyViewPager mViewPager = null;
	private ImageView mImageViews[];
	private List<String> mImageUrls = new ArrayList<String>();
	private ImageView mIndicators[]; // 小圆点的数组
	private LinearLayout mIndicator = null;// 图片后面小圆点
	private String mImageUrl = null;
	/**
	 * handler处理类
	 */
	private Handler mHandler;
	/**
	 * 回调
	 */
	OnCallBack onCallBack;

	// 点击进入的3个界面
	private ImageView ivYuYue, ivOrder, ivPaiHangBang;

	// 当前activity
	private Activity mActivity;

	/**
	 * 未读消息的提示
	 */
	BadgeView badgeView;

	SharePreferenceUtil spfLogin;

	/**
	 * fragment创建时调用的方法
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null)
			savedInstanceState.remove("android:support:fragments");
		shouYiView = inflater.inflate(R.layout.fragment_shou_yi, container,
				false);

		ViewUtils.inject(this, shouYiView);
		return shouYiView;
	}

	/**
	 * activity创建时才会调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = onCallBack.getActivity();
		if (mActivity == null) {
			Log.d("-------------->", "activity为空");
		}
		initVariableAndView();
		initListener();
	}

	/**
	 * 加载时调用的方法
	 */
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

	/**
	 * 初始化变量，获得xml中的空间
	 */
	private void initVariableAndView() {
		ivYuYue = (ImageView) shouYiView.findViewById(R.id.ivYuYue);
		ivOrder = (ImageView) shouYiView.findViewById(R.id.ivOrder);

		if (isAdded() && mActivity != null) {
			badgeView = new BadgeView(mActivity, ivOrder);
			spfLogin = SharePreferenceUtil.getInstance(mActivity, "bfuser");
		}

		ivPaiHangBang = (ImageView) shouYiView.findViewById(R.id.ivPaiHangBang);

		getGuangGaoList();
	}

	/**
	 * activity调用的方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		getOrderNum(spfLogin.getLoginInfo().getId());

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler != null)
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
	}

	/**
	 * 获取一个用户订单中的未读订单数量
	 * 
	 * @param pUserId
	 *            用户帐号
	 */
	private void getOrderNum(String pUserId) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", pUserId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/order/getOrderUnreadCount", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (YString.checkHttpReturn(responseInfo.result).equals(
								"ok")) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								JSONObject data = jsonObject
										.getJSONObject("data");
								String count = data.getString("count");
								if (count != null && !count.equals("0")) {
									badgeView.setText(count);
									badgeView.show();
								} else {
									badgeView.hide();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								badgeView.hide();
							}

						} else {
							badgeView.hide();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						badgeView.hide();

					}
				});
	}

	/**
	 * 初始化viewPage方法
	 */
	private void initViewPage() {
		if (mHandler != null)
			mHandler.removeMessages(MSG_CHANGE_PHOTO);
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_CHANGE_PHOTO:
					int index = mViewPager.getCurrentItem();
					if (index == mImageUrls.size() - 1) {
						index = -1;
					}
					mViewPager.setCurrentItem(index + 1); // 切换当前显示的图片
					mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
							PHOTO_CHANGE_TIME);// 10秒后进行下一张切换
					break;
				}
			}
		};

		mViewPager = (JazzyViewPager) shouYiView
				.findViewById(R.id.index_product_images_container);
		mIndicator = (LinearLayout) shouYiView
				.findViewById(R.id.index_product_images_indicator);
		mIndicators = new ImageView[mImageUrls.size()];
		if (mIndicators != null && mImageUrls != null && mIndicator != null) {
			if (mImageUrls.size() <= 1) {
				mIndicator.setVisibility(View.GONE);// 只有一张或没有轮播图片时不显示圆点
			}

			for (int i = 0; i < mIndicators.length; i++) {
				ImageView imageView = new ImageView(mActivity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				if (i != 0)
					params.leftMargin = 5;
				imageView.setLayoutParams(params);
				mIndicators[i] = imageView;
				// 设置圆点的按钮背景，点击换成另一个
				if (i == 0) {
					mIndicators[i]
							.setBackgroundResource(R.drawable.android_activities_cur);
				} else {
					mIndicators[i]
							.setBackgroundResource(R.drawable.android_activities_bg);
				}
				mIndicator.addView(imageView);
			}

			mImageViews = new ImageView[mImageUrls.size()];
			for (int i = 0; i < mImageViews.length; i++) {
				ImageView imageView = new ImageView(mActivity);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageViews[i] = imageView;
			}
			// 设置viewpage滑动动画
			mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
			mViewPager.setCurrentItem(0);
			mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO,
					PHOTO_CHANGE_TIME);
			mViewPager.setAdapter(new MyAdapter());
			mViewPager.setOnPageChangeListener(new MyPageChangeListener());
			mViewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mImageUrls.size() == 0 || mImageUrls.size() == 1) {
						return true;
					} else {
						return false;
					}
				}

			});
		}
	}

	/**
	 * 设置选中的tip的背景
	 * 
	 * @param selectItemsIndex
	 */
	private void setImageBackground(int selectItemsIndex) {
		for (int i = 0; i < mIndicators.length; i++) {
			if (i == selectItemsIndex) {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_cur);
			} else {
				mIndicators[i]
						.setBackgroundResource(R.drawable.android_activities_bg);
			}
		}
	}

	/**
	 * ViewPager的PageChangeListener(页面改变的监听器)
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
		}
	}

	// 为三个图片设置监听
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (isAdded() && mActivity != null) {
				switch (v.getId()) {
				case R.id.ivYuYue:
					onCallBack.showToash("此功能正在开发中");
					break;
				case R.id.ivOrder:
					Intent intent = new Intent(mActivity, ShouYiOrderActivity.class);

					mActivity.startActivity(intent);
					break;
				case R.id.ivPaiHangBang:
					onCallBack.showToash("此功能正在开发中");
					break;
				}
			}
		}

	}

	private void initListener() {
		ivYuYue.setOnClickListener(new MyClickListener());
		ivOrder.setOnClickListener(new MyClickListener());
		ivPaiHangBang.setOnClickListener(new MyClickListener());
	}

	/**
	 * 图片轮播时的适配器
	 * 
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {

			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container)
					.removeView(mViewPager.findViewFromObject(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageLoader.getInstance().displayImage(mImageUrls.get(position),
					mImageViews[position]);
			((ViewPager) container).addView(mImageViews[position], 0);
			mViewPager.setObjectForPosition(mImageViews[position], position);
			return mImageViews[position];
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mImageUrl = "drawable://" + R.drawable.banner_default_a;
		mImageUrls.add(mImageUrl);
		mImageUrl = "drawable://" + R.drawable.banner_default_a;
		mImageUrls.add(mImageUrl);

		mImageUrl = "drawable://" + R.drawable.banner_default_a;
		mImageUrls.add(mImageUrl);

	}

	@OnClick(R.id.linBack)
	private void MyOnClick(View v) {
		switch (v.getId()) {
		case R.id.linBack:
			if (isAdded())
				mActivity.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从网络获取轮播图片的方法 组成一个队列
	 */
	private void getGuangGaoList() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/mobile/setAdver/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (YString.checkHttpReturn(responseInfo.result).equals(
								"ok")) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								JSONArray array = jsonObject
										.getJSONArray("data");
								mImageUrls.clear();
								boolean isOk = false;
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									mImageUrl = "http://api.example/file/download/"
											+ object.getString("pictureId");
									mImageUrls.add(mImageUrl);
									isOk = true;
								}
								// 如果广告有数据
								if (isOk && isAdded() && mActivity != null)
									initViewPage();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	public interface OnCallBack {
		Activity getActivity();

		void showToash(String pShowStr);
	}
}
