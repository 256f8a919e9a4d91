/*
 * Shows a page with a rotating advert banner and five category image buttons. Once the view exists
 * and the host supplies its activity, a POST fetches advert picture ids and rebuilds the URL list.
 * From that list it builds the pager, its dot indicators and a main-thread Handler that advances
 * the page on a timer. Each category tap opens the product activity with a type id and that type's
 * menu data. The data comes from preferences or, when none is stored, from the server, where it is
 * saved before being passed on. The host must implement OnSelectItemCallBack2, and onDestroyView
 * stops the timer.
 */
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
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.XiYiProductActivity;
import com.fenrivia.jms.userdefine.JazzyViewPager;
import com.fenrivia.jms.userdefine.OutlineContainer;
import com.fenrivia.jms.util.SensorCheck;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XiYiFragment extends Fragment {
    /**
     * PHOTO_CHANGE_TIME is in milliseconds: 500 * 20 = 10000, so the banner advances every ten
     * seconds. MSG_CHANGE_PHOTO is the only message id the handler acts on.
     */
    private static final int PHOTO_CHANGE_TIME = 500 * 20,
            MSG_CHANGE_PHOTO = 1;
    // View
    View xiYiView = null;
    private ImageView ivXiYi, ivXiXie, ivJuJia, ivXiBao, ivSheChi;
    // 广告
    private JazzyViewPager mViewPager = null;
    private Activity mActivity;
    /**
     * mImageViews holds one page view per URL and mIndicators one dot per URL. Both are rebuilt in
     * initViewPage with length mImageUrls.size(), so a position means the same image in all three.
     */
    private ImageView[] mImageViews,
            mIndicators;
    /**
     * Banner image URLs, replaced by each advert reply that parses. The adapter, the timer and the
     * touch listener all read this list.
     */
    private List<String> mImageUrls = new ArrayList<String>();
    private Handler mHandler;
    private LinearLayout mIndicator = null;
    // local
    Intent intent;
    /**
     * The host activity, cast in onAttach and used for the activity reference and for toasts.
     */
    OnSelectItemCallBack2 onSelectItemCallBack2;
    // 广告图片url
    private String mImageUrl = null;
    /**
     * True when menu data for the tapped type is at hand. It is set by the click listener and
     * again by the type reply in getOneType.
     */
    private boolean isOpen = false;
    private SharePreferenceUtil spfTypeMenu;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time with a
            // ClassCastException naming the activity, rather than later on first use.
            onSelectItemCallBack2 = (OnSelectItemCallBack2) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnSelectItemCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Drops the entry stored under the support library's fragments key from the saved
            // bundle before the layout is inflated.
            savedInstanceState.remove("android:support:fragments");
        }
        xiYiView = inflater.inflate(R.layout.fragment_xi_yi, container, false);
        // xUtils injection binds the @OnClick method MyOnClick to linBack inside this view.
        ViewUtils.inject(this, xiYiView);

        return xiYiView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity comes from the host callback. When it is null, spfTypeMenu is never set,
        // and the click handlers and request callbacks that check mActivity do nothing.
        mActivity = onSelectItemCallBack2.getActivity2();
        if (mActivity == null) {
            Log.d("-------------->", "activity为空");
        }
        // initListener needs the image view fields that initVariableAndView looks up, so this
        // order must stay.
        initVariableAndView();
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the self-reposting rotation so no tick moves a pager whose view is gone.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHANGE_PHOTO);
        }
    }

    private void initVariableAndView() {
        if (isAdded() && mActivity != null) {
            // The "typeMenu" preferences hold each category's menu data under the keys "one" to
            // "five".
            spfTypeMenu = SharePreferenceUtil.getInstance(mActivity, "typeMenu");
        }
        ivXiYi = (ImageView) xiYiView.findViewById(R.id.ivXiyi);
        ivXiXie = (ImageView) xiYiView.findViewById(R.id.ivXiXie);
        ivJuJia = (ImageView) xiYiView.findViewById(R.id.ivJuJia);
        ivXiBao = (ImageView) xiYiView.findViewById(R.id.ivXiBao);
        ivSheChi = (ImageView) xiYiView.findViewById(R.id.ivSheChi);

        //广告
        getGuangGaoList();
    }

    /**
     * Builds the banner from the current mImageUrls. The advert reply calls it only after at least
     * one URL was added.
     */
    private void initViewPage() {
        // Removes a pending tick of the earlier handler, so a reload leaves only the new handler's
        // timer running.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHANGE_PHOTO);
        }
        // Bound to the main looper, so ticks change the pager on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CHANGE_PHOTO:
                        int index = mViewPager.getCurrentItem();
                        // Wraps at the end. With 3 URLs on item 2, index becomes -1 and the pager
                        // goes to item 0; on item 0 or 1 it moves on by one.
                        if (index == mImageUrls.size() - 1) {
                            index = -1;
                        }
                        mViewPager.setCurrentItem(index + 1);
                        // The message re-posts itself, so once started the rotation keeps going
                        // every PHOTO_CHANGE_TIME until the list loads again or the view is destroyed.
                        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                        break;

                    default:
                        break;
                }
            }

        };

        mViewPager = (JazzyViewPager) xiYiView.findViewById(R.id.index_product_images_container);
        mIndicator = (LinearLayout) xiYiView.findViewById(R.id.index_product_images_indicator);
        mIndicators = new ImageView[mImageUrls.size()];
        if (mIndicators == null || mImageUrls == null || mIndicator == null)
            return;
        //判断小红点的个数
        if (mImageUrls.size() <= 1) {
            // With one or no URL the dots are hidden, and the touch listener below also blocks
            // swiping.
            mIndicator.setVisibility(View.GONE);
        }
        // 设置红点,也就是未选中状态
        for (int i = 0; i < mIndicators.length; i++) {
            ImageView imageView = new ImageView(mActivity);
            // Zero width with weight 1 makes the dots share the indicator's width equally. Every
            // dot except the first gets a 5 px left gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (i != 0) {
                params.leftMargin = 5;
            }
            imageView.setLayoutParams(params);
            mIndicators[i] = imageView;
            // The first dot starts selected to match setCurrentItem(0) below.
            if (i == 0) {
                mIndicators[i].setBackgroundResource(R.drawable.android_activities_cur);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.android_activities_bg);
            }
            mIndicator.addView(imageView);
        }
        mImageViews = new ImageView[mImageUrls.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews[i] = imageView;
        }
        // 滚动效果

        mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);

        mViewPager.setCurrentItem(0);
        // The first tick waits ten seconds, so it is handled after the adapter below is in place.
        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
        mViewPager.setAdapter(new MyAdapter());

        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true consumes the touch. With zero or one URL the pager cannot be
                // swiped; with two or more, touches reach the pager.
                return mImageUrls.size() == 0 || mImageUrls.size() == 1;
            }
        });

    }

    /**
     * Highlights the dot at selectItemsIndex and resets all others. An index outside the array
     * leaves every dot unselected.
     */
    private void setImageBackground(int selectItemsIndex) {
        for (int i = 0; i < mIndicators.length; i++) {
            if (i == selectItemsIndex) {
                mIndicators[i].setBackgroundResource(R.drawable.android_activities_cur);
            } else {
                mIndicators[i].setBackgroundResource(R.drawable.android_activities_bg);
            }
        }
    }

    /**
     * Each button gets its own listener instance, and MyClickListener tells them apart by view id.
     */
    private void initListener() {
        ivXiYi.setOnClickListener(new MyClickListener());
        ivXiXie.setOnClickListener(new MyClickListener());
        ivJuJia.setOnClickListener(new MyClickListener());
        ivXiBao.setOnClickListener(new MyClickListener());
        ivSheChi.setOnClickListener(new MyClickListener());
    }

    private void initData() {
        mImageUrl = "drawable://" + R.drawable.banner_default_b;
        mImageUrls.add(mImageUrl);
        mImageUrl = "drawable://" + R.drawable.banner_default_a;
        mImageUrls.add(mImageUrl);
        mImageUrl = "drawable://" + R.drawable.banner_default_b;
        mImageUrls.add(mImageUrl);
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Maps ivXiyi, ivXiXie, ivJuJia, ivXiBao and ivSheChi to typeid "1" to "5" and to
            // preference keys "one" to "five". Each click overwrites the shared intent field.
            if (isAdded() && mActivity != null) {
                intent = new Intent(mActivity, XiYiProductActivity.class);
                // For an id not in the switch, type stays "" and data stays "none", which leads to
                // the network branch with an empty type.
                String type = "";
                String data = "none";
                switch (v.getId()) {
                    case R.id.ivXiyi:
                        intent.putExtra("typeid", "1");
                        type = "1";
                        data = spfTypeMenu.getTypeMenu("one");
                        break;
                    case R.id.ivXiXie:
                        intent.putExtra("typeid", "2");
                        type = "2";
                        data = spfTypeMenu.getTypeMenu("two");
                        break;
                    case R.id.ivJuJia:
                        intent.putExtra("typeid", "3");
                        type = "3";
                        data = spfTypeMenu.getTypeMenu("three");
                        break;
                    case R.id.ivXiBao:
                        intent.putExtra("typeid", "4");
                        type = "4";
                        data = spfTypeMenu.getTypeMenu("four");
                        break;
                    case R.id.ivSheChi:
                        intent.putExtra("typeid", "5");
                        type = "5";
                        data = spfTypeMenu.getTypeMenu("five");
                        break;
                    default:
                        break;
                }
                // Any value other than "none" counts as stored menu data and opens the activity at
                // once. Otherwise the menu is fetched when the network is available.
                if (!data.equals("none")) {
                    isOpen = true;
                } else {
                    isOpen = false;
                }
                if (isOpen) {
                    intent.putExtra("data", data);
                    mActivity.startActivity(intent);
                } else {
                    if (isAdded()) {
                        if (SensorCheck.isCheckNetworkAvailable(mActivity)) {
                            // getOneType captures the intent built by this click, so the activity
                            // it starts carries this click's typeid.
                            getOneType(type);
                        } else {
                            onSelectItemCallBack2.showToash("请检查网络是否异常!");
                        }
                    }

                }
            }
        }
    }

    /**
     * Bound by ViewUtils.inject. Tapping linBack finishes the host activity.
     */
    @OnClick(R.id.linBack)
    private void MyOnClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                if (isAdded() && mActivity != null) {
                    mActivity.finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The adapter creates no views of its own; it reuses the prebuilt image views by position.
     */
    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The count follows mImageViews, which was sized from mImageUrls.
            return mImageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {

            // JazzyViewPager may wrap a page in an OutlineContainer. In that case the view matches
            // when its first child is the page object.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }

        }

        /**
         * Removes the view that JazzyViewPager recorded for this position through
         * setObjectForPosition in instantiateItem.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewPager
                    .findViewFromObject(position));

        }

        /**
         * Loads the URL into that position's view and adds it at index 0. It then records the
         * mapping for destroyItem and returns the view itself as the key that isViewFromObject
         * compares.
         */
        @Override
        public Object instantiateItem(View container, int position) {

            ImageLoader.getInstance()
                    .displayImage(mImageUrls.get(position), mImageViews[position]);
            ((ViewPager) container).addView(mImageViews[position], 0);
            mViewPager.setObjectForPosition(mImageViews[position], position);
            return mImageViews[position];
        }

    }

    /**
     * Only page selection matters here: it moves the highlighted dot to the new page.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrollStateChanged(int arg0) {

        }


        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }


        @Override
        public void onPageSelected(int pos) {
            setImageBackground(pos);

        }
    }

    /**
     * Sends a POST with no parameters. Each entry of the reply's "data" array contributes its
     * pictureId appended to the download path, so two entries give two URLs and two pages.
     */
    private void getGuangGaoList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile/setAdver/list", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a reply that YString.checkHttpReturn reports as "ok" is parsed. Any other
                // result, and onFailure, leave the banner as it is.
                String result = YString.checkHttpReturn(responseInfo.result);
                if (result.equals("ok")) {//成功
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The list is cleared as soon as the array parses. An empty array leaves
                        // it empty while isOk stays false, so the old pager is not rebuilt.
                        mImageUrls.clear();
                        boolean isOk = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            mImageUrl = "http://shop.example/file/download/" + jsonObject1.getString("pictureId");
                            mImageUrls.add(mImageUrl);
                            isOk = true;
                        }
                        if (isOk) {
                            // The fragment may have been detached while the request ran, and
                            // building views then would need a missing activity.
                            if (isAdded() && mActivity != null) {
                                initViewPage();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Fetches the menu for pType and stores it under the matching preference key, so the next tap
     * opens at once. It then starts the product activity.
     */
    private void getOneType(final String pType) {
        final Intent oneTypeIntent = intent;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("pTypeId", pType);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://shop.example/mobile/goods/goodsMessage/allGoodsType", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = YString.checkHttpReturn(responseInfo.result);
                // If parsing fails, data stays empty and isOpen keeps the value the click listener
                // set.
                String data = "";
                if (result.equals("ok")) {//成功
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        data = jsonObject.getString("data");
                        // Only "1" to "5" store data and set isOpen. For any other pType nothing
                        // is stored and isOpen is left as it was.
                        if (pType.equals("1")) {
                            spfTypeMenu.setTypeMenu("one", data);
                            isOpen = true;
                        }
                        if (pType.equals("2")) {
                            spfTypeMenu.setTypeMenu("two", data);
                            isOpen = true;
                        }
                        if (pType.equals("3")) {
                            spfTypeMenu.setTypeMenu("three", data);
                            isOpen = true;
                        }
                        if (pType.equals("4")) {
                            spfTypeMenu.setTypeMenu("four", data);
                            isOpen = true;
                        }
                        if (pType.equals("5")) {
                            spfTypeMenu.setTypeMenu("five", data);
                            isOpen = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Starts the intent of the click that asked for this type, even if a newer
                    // click has replaced the field before the reply arrives.
                    if (isOpen) {
                        oneTypeIntent.putExtra("data", data);
                        if (isAdded() && mActivity != null) {
                            mActivity.startActivity(oneTypeIntent);
                        }
                    }

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The toast is shown only while the fragment is still attached to an activity.
                if (isAdded() && mActivity != null) {
                    onSelectItemCallBack2.showToash("请检查网络是否异常!");
                }

            }
        });
    }

    /**
     * The host contract: showToash displays a message, and getActivity2 supplies the activity used
     * for views, preferences and starting activities.
     */
    public interface OnSelectItemCallBack2 {
        public void showToash(String s);

        Activity getActivity2();
    }
}
