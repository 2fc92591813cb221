/*
 * Bridges calls from the web page's script into native code. Each jsmethod_ handler forwards its
 * module context to a shared singleton and then calls interrupt on that context: three go to
 * SingletonFaceMD, which also receives the web view, activity and this module, and the rest go to
 * SingletonEventMD. Two read-only properties report the Android release and the device model. The
 * constructor stores the hosting activity in a static field and sets the static isPad flag, so the
 * static keyboard and dp helpers need at least one instance to exist first, and they use the
 * activity of the most recently built one.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptProperty;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class zhanqiMD extends UZModule {
    /**
     * Static so the static helpers below can reach an activity; every constructor call overwrites
     * it with that module's own activity.
     */
    private static UZAppActivity mContext = null;
    private UZWebView mWebView = null;
    private zhanqiMD mZhanqiMD = null;
    /**
     * Static and recomputed on every construction from the boolean that SmileyParser.resBoolean
     * returns for the name pad with R.bool.pad.
     */
    public static boolean isPad;

    public zhanqiMD(UZWebView webView) {
        super(webView);
        mContext = getContext();
        mWebView = webView;
        isPad = mContext.getResources().getBoolean(SmileyParser.resBoolean("pad", R.bool.pad));
        // Kept so the SingletonFaceMD handlers can pass this module along to getInstance.
        mZhanqiMD = this;
    }

    @UzJavascriptMethod
    public void jsmethod_onAppStarted(UZModuleContext moduleContext) {
        // getInstance is called with the web view, activity and this module on every call;
        // playVideo and showInputView below follow the same forward-then-interrupt pattern.
        SingletonFaceMD.getInstance(mWebView, mContext, mZhanqiMD).onAppStarted(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_playVideo(UZModuleContext moduleContext) {
        SingletonFaceMD.getInstance(mWebView, mContext, mZhanqiMD).playVideo(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_showInputView(UZModuleContext moduleContext) {
        SingletonFaceMD.getInstance(mWebView, mContext, mZhanqiMD).showInputView(moduleContext);
        moduleContext.interrupt();
    }

    //获取静态数据
    @UzJavascriptMethod
    public void jsmethod_getNativeSettings(UZModuleContext moduleContext) {
        // Unlike the other SingletonEventMD forwards, this one passes the activity and web view
        // instead of the module context, so no arguments from the script reach it.
        SingletonEventMD.getInstance().getNativeSettings(mContext, mWebView);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onAppDestroyed(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onAppDestroyed(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onPayForProduct(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onPayForProduct(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_closeGiftFrame(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().closeGiftFrame(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onGetSettingDataFromWeb(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onGetSettingDataFromWeb(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_sendGiftToAnchor(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().sendGiftToAnchor(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onTokenUpdated(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onTokenUpdated(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onLoginSuccess(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onLoginSuccess(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onLoginOut(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onLoginOut(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onBackToLiveScene(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onBackToLiveScene(moduleContext);
        moduleContext.interrupt();
    }

    // 自定义打点上报
    @UzJavascriptMethod
    public void jsmethod_trackEvent(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().trackEvent(moduleContext);
        moduleContext.interrupt();
    }

    // 注入日志
    @UzJavascriptMethod
    public void jsmethod_printLog(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().printLog(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_orientationDidChanged(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().orientationDidChanged(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_onHardwareKeyBack(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().onHardwareKeyBack(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_clearCurrentCache(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().clearCurrentCache(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_showNonWifiDialog(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().showNonWifiDialog(moduleContext);
        moduleContext.interrupt();
    }


    @UzJavascriptMethod
    public void jsmethod_getEncrypted(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().getEncrypted(moduleContext);
        moduleContext.interrupt();
    }

    @UzJavascriptMethod
    public void jsmethod_sendMsgToServ(UZModuleContext moduleContext) {
        SingletonEventMD.getInstance().sendMsgToServ(moduleContext);
        moduleContext.interrupt();
    }


    @UzJavascriptProperty
    public String jsget_version() {
        // Read fresh from Build.VERSION.RELEASE each time script reads the version property.
        return android.os.Build.VERSION.RELEASE;
    }

    @UzJavascriptProperty
    public String jsget_model() {
        return android.os.Build.MODEL;
    }

    @Override
    protected void onClean() {
        // Logs first, lets the base class clean up, and only then tells SingletonEventMD that the
        // module is being cleaned.
        Logger.v("zhanqiMD onClean.");
        super.onClean();
        SingletonEventMD.getInstance().onMDClean();
    }

    /**
     * 隐藏键盘
     */
    public static void hideInputMethod(EditText editor) {
        // Needs mContext from a constructor; calling this before any zhanqiMD exists throws a
        // NullPointerException.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 确保一定打开了软键盘
        if (imm != null && imm.isActive() && editor.isFocused()
                && imm.isAcceptingText()) {
            editor.setError(null);
            imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     *
     * @return 如果真正显示键盘，则返回true；
     */
    public static boolean showInputMethod(EditText editor) {
        // Focus is requested first so that the isFocused check below can pass. The method returns
        // false whenever any condition fails; otherwise it returns whatever showSoftInput reports.
        editor.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean bShow = false;
        if (imm != null && imm.isActive() && editor.isFocused()
                && imm.isAcceptingText()) {
            editor.setError(null);
            bShow = imm.showSoftInput(editor, 0);
        }

        return bShow;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 7 dp at
        // density 1.5 gives 10.5 + 0.5 = 11.0, so 11; 3 dp at density 1.33 gives 3.99 + 0.5 =
        // 4.49, so 4.
        return (int) (dpValue * scale + 0.5f);
    }

}
