/*
 * Stores the share content and SDK handles, then dialogShowShard lets the user pick one of five
 * targets. The chosen index is sent to one method. QQ and Qzone go through Tencent and report
 * through a shared listener. WeChat and Yixin send a webpage message and show a toast if the
 * request is refused. Nothing is sent until the user makes a choice.
 */
package com.fenrivia.jms.share.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenrivia.jms.R;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXWebPageMessageData;

/**
 * 分享：QQ好友、QQ空间、微信好友、微信朋友圈、易信
 */
public class ShardUtils {
    /**
     * The order here must match the switch in dialogShowShard; index 2 is WeChat chat and index 3
     * is WeChat moments.
     */
    private static final String[] ITEMS = {"QQ好友", "QQ空间", "微信好友", "微信朋友圈", "易信"};

    private Activity mActivity;
    private Tencent mTencent;
    private IYXAPI mYxApi;
    private IWXAPI mWxApi;
    private String mUrl;
    private String mTitle;
    private String mAppName;
    private String mImageUrl;
    private String mSummary;
    private String mImageLocalUrl;

    public ShardUtils(Activity activity, Tencent tencent, IYXAPI yxApi, IWXAPI wxApi, String url, String title,
                      String appName, String imageUrl, String summary, String imageLocalUrl) {
        mActivity = activity;
        mTencent = tencent;
        mYxApi = yxApi;
        mWxApi = wxApi;
        mUrl = url;
        mTitle = title;
        mAppName = appName;
        mImageUrl = imageUrl;
        mSummary = summary;
        mImageLocalUrl = imageLocalUrl;
    }

    public void dialogShowShard() {
        // which is the tapped item's index in ITEMS. The cancel button has no listener and only
        // closes the dialog.
        new AlertDialog.Builder(mActivity).setTitle("分享到").setItems(ITEMS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        shareToQQ();
                        break;
                    case 1:
                        shareToQzone();
                        break;
                    case 2:
                        shareToWx(SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 3:
                        shareToWx(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 4:
                        shareToYx();
                        break;
                }
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Sends the default share type with title, summary, link and image URL. A local image is added
     * only when its path is non-empty, and a blank app name falls back to the app_name resource.
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mSummary);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mImageUrl);
        if (!TextUtils.isEmpty(mImageLocalUrl)) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mImageLocalUrl);
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME,
                TextUtils.isEmpty(mAppName) ? mActivity.getString(R.string.app_name) : mAppName);
        mTencent.shareToQQ(mActivity, params, qqShareListener);
    }

    /**
     * Qzone takes a list of image URLs, so the single image URL is wrapped in a list.
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, mTitle);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, mSummary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, mUrl);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(mImageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
        mTencent.shareToQzone(mActivity, params, qqShareListener);
    }

    private void shareToWx(int scene) {
        // Registers the app id from resources before every send.
        mWxApi.registerApp(mActivity.getString(R.string.wxappid));
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = mSummary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // Any false return from sendReq shows the not-installed message.
        if (!mWxApi.sendReq(req)) {
            showToast("分享失败：未安装微信");
        }
    }

    private void shareToYx() {
        YXWebPageMessageData webpage = new YXWebPageMessageData();
        webpage.webPageUrl = mUrl;
        YXMessage msg = new YXMessage(webpage);
        msg.title = mTitle;
        msg.description = mSummary;
        SendMessageToYX.Req req = new SendMessageToYX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Yixin shares go only to a chat session.
        req.scene = SendMessageToYX.Req.YXSceneSession;
        if (!mYxApi.sendRequest(req)) {
            showToast("分享失败：未安装易信");
        }
    }

    /**
     * Shared by the QQ and Qzone shares; each result is only shown as a toast.
     */
    private IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            showToast("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            showToast("分享失败：" + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            showToast("分享已取消");
        }
    };

    private void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
}
