/*
 * Hosts a live video player in a RelativeLayout with overlay controls: toolbars, a scrolling
 * barrage, play and pause, definition and line menus, a landscape settings popup, and swipes for
 * brightness and volume. The constructors inflate the layout and call loadLayout, which finds each
 * child by resource name with a compiled id as fallback, wires the listeners, registers for setup
 * changes and starts a one-second clock. Timers, the setup listener and BarrageThread do no view
 * work themselves; they post message codes to TextHandler, which does it. User choices leave
 * through the On... interfaces, while isFullScreen, menuState, LinemenuState and mLineNo are
 * shared by listeners, gestures and the rotation methods.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltaria.zhanqiAndroidPad.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.vov.vitamio.MediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RoomVideoView extends RelativeLayout{
    
    /**
     * Distance in pixels that slideview moves the top toolbar and, on phones, the top avatar bar
     * when toolbars show or hide in full screen. It starts at 0, and a slide of 0 leaves the views
     * where they are.
     */
    public int AnimationHeigth;
    /**
     * Compared with 13 in slideview and showVideoToolBarGroup: below 13 views are moved with
     * layout(), otherwise with setX and setY. Its default of 0 selects layout().
     */
    public int androidVersion;
    /**
     * Daemon timer that drives the one-second play clock. surfaceDestroyed cancels it and
     * surfaceCreated builds a new one, because a cancelled Timer accepts no further tasks.
     */
    private Timer PeriodTime;
    /**
     * Scratch value for onScroll: the brightness or volume after adding a third of the drag
     * distance, before clamping.
     */
    private float adjustValue;
    private int frameBaseBrigth;
    /**
     * Number of definitions on offer, 1 until setDefinCount is called. Above 1 the definition
     * selector may show; it also sets the popup height in buildSelectHDMenu, and a count of 2
     * hides the third menu row.
     */
    private int mDefinCount;
    private RelativeLayout.LayoutParams mOriginalLayoutParams;
    /**
     * Video layout saved by saveVideoOriginalLayoutParams and put back by
     * OnPadLayoutParamsChangeed when a pad returns to portrait.
     */
    private RelativeLayout.LayoutParams mVideoOriginalLayoutParams;
    /**
     * Definition popup, created by buildSelectHDMenu and null until the menu has opened once;
     * menuState tells whether it is showing.
     */
    private PopupWindow pop;
    private AudioManager mAudio;
    /**
     * Highest STREAM_MUSIC step, or 100 when no AudioManager is available; onScroll multiplies it
     * by 10 to get its volume ceiling.
     */
    private float mAudioMaxValue;
    /**
     * Volume in tenths of a stream step: HandlerMessageVolume casts to int and then divides by 10,
     * so 73.9 becomes 73 and then step 7. The swipe and the settings popup both write it in this
     * scale.
     */
    private float mAudioPreValue;
    /**
     * Upper bound, 255, for brightness changed by swiping.
     */
    private int mLigthMaxValue;
    /**
     * Brightness last read or chosen; HandlerMessageLight passes it to BrightControl.SetLightness.
     */
    private int mLigthPreValue;
    /**
     * Thread that posts redraw messages for the barrage; null until the first surface is created,
     * then replaced on each later creation.
     */
    private BarrageThread marquee;
    /**
     * Seconds of playback shown in timeView; it grows once per clock tick while not paused and is
     * reset to 0 when the video is prepared.
     */
    private long timeCount;
    /**
     * Message codes read by TextHandler; HandlerMessageShow and HandlerMessageHide are accepted
     * but change nothing.
     */
    private final int HandlerMessageBase=0;
    private final int HandlerMessageRender=1;
    private final int HandlerMessageShow=2;
    private final int HandlerMessageHide=3;
    private final int HandlerMessageVolume=4;
    private final int HandlerMessageLight=5;
    private final int HandlerMessageDelayeHide_5s_Event=6;
    private final int HandlerMessageSetupBarrage=7;
    private final int HandlerMessagePeriod=10;
    /**
     * Follow state last given to setFollowFlag; a click on the follow button asks the host for the
     * opposite state.
     */
    private boolean CurrentFollowing;
    /**
     * Size caps from setReqWidthHeigth; onMeasure applies them only when both are non-zero.
     */
    private int reqWidth;
    private int reqHeight;
    private View mLoadingView;
    private StretchVideoView videoView;
    private MarqueeView marqueeView;
    private ImageView backView;
    private TextView titleTextView;
    private ImageView followView;
    private ImageView chatImeView;
    private ImageView setupView;
    private ImageView shareView;
    private ImageView marqueeSetView;
    private ImageView screenSwitchView;
    private ImageView avatarImage;
    private TextView avatarNickname;
    private TextView avatarOnlinecount;
    private View VolumeSeekbarView;
    private View LightSeekbarView;
    private VerticalSeekBar LightSeekbar;
    private VerticalSeekBar VolumeSeekbar;
    private ImageView LightImageView;
    private ImageView VolumeImageView;
    private ImageView stopImage;
    private TextView timeView;
    /**
     * Touch flags from the gesture listener: alreadyUp marks that a tap has ended, inTouch that a
     * finger stayed down for 300 ms, which onScroll needs before it changes anything.
     */
    private boolean alreadyUp;
    private boolean inTouch;
    /**
     * Set by the pause button; the play clock and the definition menu read it.
     */
    private boolean videoIsPause;
    /**
     * Flipped by the screen switch button; it picks the full-screen or normal branch of toolbar
     * handling and enables swipe control.
     */
    private boolean isFullScreen;
    private View topToolbar;
    private View bottomToolbar;
    private View avatarbar;
    private View avatarbar_top;
    private ImageView avatarImage_top;
    private TextView avatarName_top;
    private TextView avatarOnline_top;
    private TextView selectHDView;
    private LineMenuView selectLineView;
    /**
     * Definition popup state: 1 while open, 2 while closed. LinemenuState uses the same two values
     * for the line menu, as reported by LineMenuView.
     */
    private int menuState;
    private int LinemenuState;
    /**
     * Index of the current definition, 0 to 2, set by setDefinition; ShowFullScreenSetupView adds
     * FullScreenSetupView.SuperHD to it.
     */
    private int CurrentDefinition;
    /**
     * Line in use, from setCdnsLineInfo or the line menu, sent along with each definition or
     * decoder change.
     */
    private int mLineNo;
    private String[] mLineName;
    /**
     * Retries made since the last successful prepare; onError reconnects while it is below 3.
     */
    private int tryCount;
    /**
     * Host activity, obtained by casting the constructor's context; it supplies SetupMgr,
     * brightness, system services and runOnUiThread.
     */
    private UZAppActivity mContext;
    private FullScreenSetupView FSView;
    private OnGetMarqueeTextCallback mgetMarqueeTextcallback;
    private OnGetMarqueeSystemTextCallback mMarqueeSystemTextcallback;
    private OnBackCallback mOnBackCallback;
    private OnSetScreenRotation mOnsetScreenRotation;
    private OnSetFollowEvent mOnSetFollowEvent;
    private OnOpenJsWindow mOnOpenJsWindow;
    private OnSetFullFlags mOnSetFullFlags;
    private OnSwitchCodeRate mOnSwitchCodeRate;
    private OnShareViewOpen mOnShareViewOpen;
    private OnAgainConnectVedio mOnAgainConnectVedio;
    private OnShowOrHideInputWin mOnShowOrHideInputWin;
    private OnDecoderCodeChange mOnDecoderCodeChange;
    private OnSwitchVideoLine mOnSwitchVideoLine;
    private OnHideChatForPad mOnHideChatForPad;
    private OnShowChatForPad mOnShowChatForPad;
    private final Handler TextHandler;
    /**
     * One-second clock task scheduled in initVolue; it only posts HandlerMessagePeriod.
     */
    TimerTask PeriodTask;
    private OnVideoViewTouchGestureListener mGestureListener;
    private GestureDetector mGestureDetector;
    private View.OnTouchListener mTouchListener;
    private Handler mHandler;
    /**
     * Runs the 5 second auto-hide; it is replaced after each cancel because a cancelled Timer can
     * take no new task.
     */
    Timer DelayeHide_5sTimer;
    /**
     * Kept so onDetachedFromWindow can unregister the same listener that initVolue registered.
     */
    private SetupMgr.OnSetupChangeNotify mSetupNotify;
    
    {
        // The instance initializer runs before each constructor body, so TextHandler, PeriodTask,
        // the gesture detector and the auto-hide timer exist before loadLayout uses them. The
        // null, false and zero assignments match Java's defaults; the real starting values are
        // both menus closed (state 2) and definition 1.
        CurrentFollowing = false;
        reqWidth = 0;
        reqHeight = 0;
        mLoadingView = null;
        marquee = null;
        videoView = null;
        marqueeView = null;
        backView = null;
        titleTextView = null;
        followView = null;
        chatImeView = null;
        setupView = null;
        shareView = null;
        marqueeSetView = null;
        screenSwitchView = null;
        avatarImage = null;
        avatarNickname = null;
        avatarOnlinecount = null;
        VolumeSeekbarView = null;
        LightSeekbarView = null;
        LightSeekbar = null;
        VolumeSeekbar = null;
        LightImageView = null;
        VolumeImageView = null;
        stopImage = null;
        timeView = null;
        alreadyUp = false;
        inTouch = false;
        videoIsPause = false;
        isFullScreen = false;
        topToolbar = null;
        bottomToolbar = null;
        avatarbar = null;
        avatarbar_top = null;
        avatarImage_top = null;
        avatarName_top = null;
        avatarOnline_top = null;
        selectHDView = null;
        selectLineView = null;
        menuState = 2;
        LinemenuState = 2;
        CurrentDefinition = 1;
        mLineNo = 0;
        mLineName = null;
        tryCount = 0;
        mContext = null;
        FSView = null;
        mgetMarqueeTextcallback = null;
        mMarqueeSystemTextcallback = null;
        mOnBackCallback = null;
        mOnsetScreenRotation = null;
        mOnSetFollowEvent = null;
        mOnOpenJsWindow = null;
        mOnSetFullFlags = null;
        mOnSwitchCodeRate = null;
        mOnShareViewOpen = null;
        mOnAgainConnectVedio = null;
        mOnShowOrHideInputWin = null;
        mOnDecoderCodeChange = null;
        mOnSwitchVideoLine = null;
        mOnHideChatForPad = null;
        mOnShowChatForPad = null;
        // The no-argument Handler binds to the looper of the thread that builds the view, so every
        // case below runs on that thread even when a Timer or BarrageThread sent the message.
        TextHandler = new Handler() {
                
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case HandlerMessageRender:
                    if(marqueeView != null) {
                        marqueeView.invalidate();
                    }
                    break;
                case HandlerMessageShow:
                    break;
                case HandlerMessageHide:
                    break;
                case HandlerMessageVolume:
                    if(mAudio != null){
                        // The cast happens before the division, so the result is a whole stream
                        // step: 73.9 gives 73, then 7. The last argument passes no flags.
                        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)mAudioPreValue / 10, 0);
                    }
                    break;
                case HandlerMessageLight:
                    BrightControl.SetLightness(mContext,mLigthPreValue);
                    break;
                case HandlerMessageDelayeHide_5s_Event:
                    // Auto-hide after 5 seconds; skipped if the toolbars are already hidden, and
                    // hideVideoToolBarGroup itself still declines while a menu is open.
                    if(bottomToolbar.getVisibility() == VISIBLE) {
                        hideVideoToolBarGroup();
                    }
                    break;
                case HandlerMessageSetupBarrage:
                {
                    // Reads the stored setting instead of anything carried in the message, so
                    // however many notices are queued the view ends in the stored state.
                    boolean MarqueeNeedOpen = SetupMgr.getInstance(mContext).barrageIsClosed() ? false: true;
                    if (MarqueeNeedOpen) {
                        Logger.e("弹幕通知:弹幕需要开启");
                    } else {
                        Logger.e("弹幕通知:弹幕需要关闭");
                    }
                    if (marqueeView != null) {
                        if (MarqueeNeedOpen) {
                            // Both the Android visibility and MarqueeView's own visible flag are
                            // set, as in the other places that switch the barrage.
                            marqueeView.setVisibility(VISIBLE);
                            marqueeView.setVisible(true);
                            if (marqueeSetView != null) {
                                marqueeSetView.setImageResource(drawableID("movie_subtitle_on2x",R.drawable.mo_alipay_refresh_button));
                            }
                            Logger.e("开弹幕");
                        } else {
                            marqueeView.setVisibility(INVISIBLE);
                            marqueeView.setVisible(false);
                            if (marqueeSetView != null) {
                                marqueeSetView.setImageResource(drawableID("movie_subtitle_off2x",R.drawable.mo_alipay_refresh));
                            }
                            Logger.e("关弹幕");
                        }
                    }
                }
                    break;
                case HandlerMessagePeriod:
                    if (timeView != null) {
                        // Runs once per second from PeriodTask. The count grows only while a video
                        // view exists and playback is not paused, but the label is rewritten on
                        // every tick.
                        if(videoView != null && videoIsPause == false) {
                            ++timeCount;
                        }
                        SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm:ss");
                        // Formatting a duration as a GMT time of day turns seconds into hours,
                        // minutes and seconds: timeCount 3725 is 3,725,000 ms and shows as
                        // 01:02:05. From 86400 seconds on, the hour wraps back to 00.
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String nowTimeStr = dateFormat.format(timeCount * 1000L);
                        timeView.setText(nowTimeStr);
                    }
                    break;
                default:
                    break;
                }
            }
        };
        // Runs on the timer's own thread and posts to TextHandler instead of touching timeView. A
        // TimerTask can be scheduled only once, so surfaceCreated wraps it in a new task when it
        // restarts the clock.
        PeriodTask = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = HandlerMessagePeriod;
                TextHandler.sendMessage(message);
            }
        };
        mGestureListener = new OnVideoViewTouchGestureListener();
        // Receives events from mTouchListener, which is attached to videoView only once the video
        // is prepared. The single-argument constructor uses the current thread's looper.
        mGestureDetector = new GestureDetector(mGestureListener);
        mTouchListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's answer lets it consume the touch; onDown returns true
                // so the rest of the gesture follows.
                return mGestureDetector.onTouchEvent(event);
            }
        };
        // Used only by DelayeHide to post its delayed hide; its handleMessage adds nothing.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        DelayeHide_5sTimer = new Timer();
    }
    
    /**
     * The context must be a UZAppActivity; the cast throws ClassCastException otherwise. The
     * layout is inflated into this view before loadLayout looks up its children, and the other two
     * constructors do the same.
     */
    public RoomVideoView(Context context) {
        super(context);
        mContext = (UZAppActivity) context;
        LayoutInflater.from(context).inflate(layoutID("zqm_room_view", R.layout.zqm_emot_view), this, true);
        loadLayout();
    }
    
    public RoomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = (UZAppActivity) context;
        LayoutInflater.from(context).inflate(layoutID("zqm_room_view", R.layout.zqm_emot_view), this, true);
        loadLayout();
    }
    
    public RoomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = (UZAppActivity) context;
        LayoutInflater.from(context).inflate(layoutID("zqm_room_view", R.layout.zqm_emot_view), this, true);
        loadLayout();
    }
    
    /**
     * Builds the landscape settings popup, 300 by 200 dp converted to pixels with rounding (600 by
     * 400 at density 2), with callbacks for definition, barrage, the two seekbars and decoder. It
     * then seeds the controls with the current definition, barrage switch, volume, brightness,
     * decoder and definition count, and centres the popup in the window. Each definition or
     * decoder choice closes the popup.
     */
    public void ShowFullScreenSetupView() {
        float scale = getResources().getDisplayMetrics().density;
        FSView = new FullScreenSetupView(mContext, layoutID("zqm_fss_view", R.layout.notification_item),
            new FullScreenSetupView.OnDefinitionChangeCallback() {
                @Override
                public boolean onDefinitionChanged(int DefinitID) {
                    // Definition IDs count from SuperHD, matching DefinitID below. For example,
                    // HighHD maps to definition 1.
                    DefinitID -= FullScreenSetupView.SuperHD ;
                    // changed is true only when the choice differs from the stored level. Only then
                    // is it persisted and forwarded with the current line. It is also the return
                    // value.
                    boolean changed = SetupMgr.getInstance(mContext).getDefinitionLevel() != DefinitID;
                    if (changed) {
                        SetupMgr.getInstance(mContext).WriteSettingPreferences("definition", DefinitID);
                        if (mOnSwitchCodeRate != null) {
                            mOnSwitchCodeRate.setCodeRateTo(DefinitID, mLineNo);
                        }
                    }
                    FSView.dismiss();
                    return changed;
                }
            },
            new FullScreenSetupView.OnMarqueeSwitchCallback() {
                @Override
                public void onMarqueeSwitchChanged(int SwitchToID) {
                    // Switch_Close maps to 0 and Switch_Open to 1, matching SwitchtoID below, where
                    // barrage closed gives Switch_Close.
                    float barrage = SwitchToID - FullScreenSetupView.Switch_Close;
                    SetupMgr.getInstance(mContext).WriteSettingPreferences("barrage", barrage);
                }
            },
            new FullScreenSetupView.OnSeekBarChangeCallback() {
                @Override
                public void onProgressChanged(int SeekbarID, int progress) {
                    Message message = new Message();
                    float adjustValue_ex = progress;
                    // Light_Seekbar is the brightness seekbar, capped at 256, and Volume_Seekbar is
                    // the volume seekbar, capped at 150. Both are applied on the UI thread via
                    // TextHandler.
                    if (SeekbarID == FullScreenSetupView.Light_Seekbar) {
                        if(adjustValue_ex > 256)
                            adjustValue_ex = 256;
                        mLigthPreValue = (int) adjustValue_ex;
                        message.what = HandlerMessageLight;
                        TextHandler.sendMessage(message);
                    } else if (SeekbarID == FullScreenSetupView.Volume_Seekbar) {
                        if(adjustValue_ex > 150)
                            adjustValue_ex = 150;                        
                        // Progress uses the same tenfold scale as mAudioPreValue, so the cap of
                        // 150 is step 15 and progress 95 sets step 9.
                        mAudioPreValue = adjustValue_ex;
                        message.what = HandlerMessageVolume;
                        TextHandler.sendMessage(message);
                    }
                }
                
            },
            new FullScreenSetupView.OnDecoderChangeCallback() {
                @Override
                public boolean onDecoderChanged(int DecoderID) {
                    // Stored decoder as 1 for hardware and 0 for software, so it compares directly
                    // with revdecod.
                    int curdecod = SetupMgr.getInstance(mContext).decodeIsHardware()?1:0;
                    
                    int revdecod = 0;
                    // Hard_Decoder means hardware and any other ID means software, matching
                    // decoderID below. The setting is written and the listener told only when the
                    // choice changes.
                    if(DecoderID==FullScreenSetupView.Hard_Decoder)
                    {
                        revdecod = 1;
                    }
                    boolean changed = false;
                    if(curdecod != revdecod)
                    {
                        changed = true;

                        float decodeValue = revdecod == 1?1.0f:0.0f;

                        SetupMgr.getInstance(mContext).WriteSettingPreferences("decode", decodeValue);
                        // The stored value is read back after the write, and that value is what
                        // the listener receives together with the current line.
                        boolean curHard = SetupMgr.getInstance(mContext).decodeIsHardware();
                        if (mOnDecoderCodeChange != null) {
                            mOnDecoderCodeChange.NotifyDecoderCodeChanged(curHard, mLineNo);
                        }
                    }
                    FSView.dismiss();
                    return changed;
                }
            },
            (int) (300 * scale + 0.5f),
            (int) (200 * scale + 0.5f));
        // Reverses the callback's mapping: CurrentDefinition 1 becomes SuperHD plus 1.
        int DefinitID = CurrentDefinition + FullScreenSetupView.SuperHD;
        int SwitchtoID = SetupMgr.getInstance(mContext).barrageIsClosed()?FullScreenSetupView.Switch_Close:FullScreenSetupView.Switch_Open;
        // Stream volume scaled by 10 to match the volume seekbar and capped at 150; with no
        // AudioManager it starts at 10.
        int mAudioValue = mAudio != null?mAudio.getStreamVolume(AudioManager.STREAM_MUSIC)*10:10;
        if(mAudioValue > 150)
            mAudioValue = 150;        
        // Capped at 256, the same cap the brightness callback applies to seekbar progress.
        int LumValue = BrightControl.GetLightness(mContext);
        if(LumValue > 256)
            LumValue = 256;
        int decoderID = SetupMgr.getInstance(mContext).decodeIsHardware() ? FullScreenSetupView.Hard_Decoder:FullScreenSetupView.Soft_Decoder;
        FSView.setInitValue(DefinitID,SwitchtoID, mAudioValue, LumValue, decoderID, mDefinCount);
        // showAtLocation with CENTER and zero offsets centres the popup in the window of the
        // anchor view found here.
        FSView.showAtLocation((View) findViewById(resID("zqm_roomVideoView_main", R.id.zqm_fss_Vol_Seekbar)),
            Gravity.CENTER, 0, 0);
    }
    
    /**
     * Looks a resource up by name through UZResourcesIDFinder; a result of 0 means not found, and
     * then the compiled R id passed in is used. strID, layoutID and drawableID apply the same rule
     * to strings, layouts and drawables.
     */
    private int resID(String resName, int resID) {
        int id = UZResourcesIDFinder.getResIdID(resName);
        return id != 0 ? id : resID;
    }
    
    private int strID(String resName, int resID) {
        int id = UZResourcesIDFinder.getResStringID(resName);
        return id != 0 ? id : resID;
    }
    
    private int layoutID(String resName, int resID) {
        int id = UZResourcesIDFinder.getResLayoutID(resName);
        return id != 0 ? id : resID;
    }
    
    private int drawableID(String resName, int resID) {
        int id = UZResourcesIDFinder.getResDrawableID(resName);
        return id != 0 ? id : resID;
    }
    
    /**
     * Registers the setup listener, reads the starting brightness and volume, and starts the play
     * clock at once with a one-second period. It runs from loadLayout before any child is looked
     * up, so early ticks may find timeView still null; the Period case checks for that.
     */
    private void initVolue(){
        SetupMgr.getInstance(mContext).RegisterSetupChangeNotify(mSetupNotify = new SetupMgr.OnSetupChangeNotify() {
            
            @Override
            public void OnSetupChanged(SetupMgr setupMgr,int NotifyCode) {
                // React only when the SetMgr_OnUZModule bit is clear and SetMgr_Barrage is set.
                // The barrage UI is updated on the UI thread, not in this callback's thread.
                if((NotifyCode&SetupMgr.SetMgr_OnUZModule)==0){
                    if((NotifyCode&SetupMgr.SetMgr_Barrage)!=0){
                        Message message = new Message();
                        message.what = HandlerMessageSetupBarrage;
                        TextHandler.sendMessage(message);
                    }
                }
            }
        });
        frameBaseBrigth = BrightControl.GetLightness(mContext);
        // Fallback ceiling when the audio service is unavailable; otherwise the stream's real
        // maximum replaces it.
        mAudioMaxValue = 100;
        mAudio = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if(mAudio != null){
            mAudioMaxValue = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Read as a raw stream step here; onScroll reloads it multiplied by 10 before showing
            // the volume bar.
            mAudioPreValue = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        mLigthMaxValue = 255;
        mLigthPreValue = frameBaseBrigth;
        // Passing true makes the timer thread a daemon.
        PeriodTime = new Timer(true);
        PeriodTime.schedule(PeriodTask, 0, 1000);
    }
    
    /**
     * Finds and wires every child in an order that matters: initVolue first so the clock and setup
     * listener exist, and initIsPadUi last because it uses selectHDView, avatarbar, avatarbar_top
     * and selectLineView without null checks. mDefinCount starts at 1, so the definition selector
     * stays hidden until more definitions are reported.
     */
    private void loadLayout() {
        mDefinCount = 1;
        initVolue();
        topToolbar = findViewById(resID("zqm_topToolbar", R.id.zqm_fss_text_Decoder));
        GradientDrawable.Orientation top_orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int[] top_colors = new int[] {Color.BLACK, Color.TRANSPARENT};
        // Gradient from opaque black at the top edge to transparent below it; the bottom toolbar
        // gets the mirror image, black at its bottom edge.
        GradientDrawable gradTop = new GradientDrawable(top_orientation, top_colors);
        topToolbar.setBackgroundDrawable(gradTop);
        
        bottomToolbar = findViewById(resID("zqm_bottomToolbar", R.id.zqm_VolumeSeekbar));
        GradientDrawable.Orientation bottom_orientation = GradientDrawable.Orientation.BOTTOM_TOP;
        int[] bottom_colors = new int[] {Color.BLACK, Color.TRANSPARENT};
        GradientDrawable gradBottom = new GradientDrawable(bottom_orientation, bottom_colors);
        bottomToolbar.setBackgroundDrawable(gradBottom);
        
        avatarbar = findViewById(resID("zqm_avatarbar", R.id.zqm_avatarName_top));
        avatarbar_top = findViewById(resID("zqm_avatarbar_top", R.id.zqm_LightSeekbarView));
        mLoadingView = findViewById(resID("zqm_loadingProgressIndicator", R.id.zqm_avatarTextbar_top));
        videoView = (StretchVideoView) findViewById(resID("zqm_roomVideoView", R.id.zqm_fss_text_Volume));
        
        // Error, prepare and touch handling all hang on the video view; when it is missing none of
        // them are set.
        if (videoView != null) {
            videoView.setBufferSize(100);
            videoView.setMediaBufferingIndicator(mLoadingView);
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Error code 200 picks one set of retry and final messages; every other code
                    // picks the other set. Both branches share tryCount and the same reconnect
                    // callback.
                    int errorKind = (what == 200)?1:2;
                    String Errormsg = "";
                    switch (errorKind) {
                        case 1:
                            // The first three errors retry; from then on only the final message
                            // is shown. onPrepared and FalsVideoPrepared reset the count to 0.
                            if (tryCount < 3) {
                                ++tryCount;
                                Errormsg = "视频流解析失败，正在重试，请确保网络质量";
                                if(mOnAgainConnectVedio != null){
                                    mOnAgainConnectVedio.AgainConnect();
                                }
                            } else if (tryCount >= 3) {
                                Errormsg = "视频流解析失败，请检查网络质量";
                            }
                            break;
                        case 2:
                            if (tryCount < 3) {
                                ++tryCount;
                                Errormsg = "视频流获取失败，正在重试，请确保网络已经连接";
                                if(mOnAgainConnectVedio != null){
                                    mOnAgainConnectVedio.AgainConnect();
                                }
                            } else if (tryCount >= 3) {
                                Errormsg = "视频流获取失败，请检查网络连接";
                            }
                            break;
                        default:
                            Errormsg = "视频流无法播放";
                            break;
                    }
                    if(Errormsg!=""){
                        // The toast shows the message chosen above, centred horizontally.
                        Toast toast = Toast.makeText(mContext, Errormsg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                    // Returning true reports the error to the player as handled.
                    return true;
                }
                
            });
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setPlaybackSpeed(1.0f);
                    // A good prepare clears the retry count and the clock, so later errors get
                    // three fresh retries.
                    tryCount = 0;
                    videoView.start();
                    // Phones start the 800 ms auto-hide; pads instead fit the video to this view's
                    // width.
                    if(!zhanqiMD.isPad){
                        DelayeHide();
                    }
                    timeCount = 0;
                    if(zhanqiMD.isPad) {
                        setVideoLayoutFromWH(getWidth(), getHeight());
                    }
                    // Gestures on the video reach the detector only from this point on.
                    videoView.setOnTouchListener(mTouchListener);
                    if (screenSwitchView != null){
                        screenSwitchView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Entering full screen sets the flag before asking the host to
                                // turn to landscape, then reloads the barrage settings and, on
                                // pads, asks the host to hide the chat panel.
                                if(isFullScreen == false) {
                                    isFullScreen = true;
                                    if(mOnsetScreenRotation != null) {
                                        mOnsetScreenRotation.OnsetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    if(marqueeView != null) {
                                        marqueeView.initSettingData();
                                    }
                                    if(zhanqiMD.isPad && mOnHideChatForPad!=null){
                                        mOnHideChatForPad.onHideChatForPad();
                                    }
                                } else {
                                    isFullScreen = false;
                                    if(mOnsetScreenRotation != null) {
                                        // isFullScreen is already false here, so on pads
                                        // hideVideoToolBarGroup returns at once, while on phones
                                        // the toolbars are set to GONE before the turn to
                                        // portrait.
                                        ForceHideToolBarGroup();
                                        mOnsetScreenRotation.OnsetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    }
                                    if(zhanqiMD.isPad && mOnShowChatForPad!=null){
                                        mOnShowChatForPad.onShowChatForPad();
                                    }
                                }
                            }
                        });
                        screenSwitchView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The hover effect only changes the background; returning false
                                // lets the click listener still see the touch.
                                ImageViewHoverEffect(screenSwitchView,event);
                                return false;
                            }
                        });
                    }
                }
            });
        }
        
        // The barrage starts hidden; surfaceCreated, the barrage setting or a rotation to
        // landscape shows it.
        marqueeView = (MarqueeView) findViewById(resID("zqm_TextMarqueeView", R.id.zqm_fss_VolumeSeekbar));
        if (marqueeView != null) {
            marqueeView.setMulticolor(false);
            marqueeView.setVisibility(INVISIBLE);
            marqueeView.setVisible(false);
            marqueeView.setOnGetTextCallback(new MarqueeView.OnGetTextCallback() {
                // Barrage text comes from the host; null is returned while no callback is set.
                public String onGetText() {
                    return mgetMarqueeTextcallback != null ? mgetMarqueeTextcallback.onGetMarqueeText() : null;
                }
            });
            marqueeView.setOnGetSystemMessage(new MarqueeView.OnGetSystemMessage() {
                @Override
                public String onGetText() {
                    return mMarqueeSystemTextcallback != null ? mMarqueeSystemTextcallback.onGetMarqueeSysMessage() : null;
                }
            });
            if (videoView != null) {
                // Ties the barrage to the video surface: each new surface starts a BarrageThread
                // and each destroyed one stops it.
                videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    public void surfaceCreated(SurfaceHolder holder) {
                        marqueeView.setVisibility(VISIBLE);
                        // A surface made again after surfaceDestroyed starts the play clock again.
                        if (marquee != null) {
                            // The cancelled timer cannot be reused, so a new daemon timer is made;
                            // PeriodTask is wrapped because a TimerTask cannot be scheduled twice.
                            // On the first surface marquee is still null and the timer from
                            // initVolue keeps running.
                            PeriodTime = new Timer(true);
                            PeriodTime.schedule(new TimerTask() {
                                public void run() {
                                    PeriodTask.run();
                                }
                            }, 0, 1000);
                        }
                        // A fresh thread each time, since a Thread cannot be started a second
                        // time.
                        marquee = new BarrageThread();
                        marquee.start();
                    }
                    
                    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                            int height) {
                        
                    }
                    
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        if (marquee != null) {
                            // Clearing isRun ends the loop; interrupt wakes it from sleep so it
                            // checks the flag without waiting.
                            marquee.isRun = false;
                            marquee.interrupt();
                        }
                        // Cancelling PeriodTime stops the play clock until a new surface is
                        // created.
                        PeriodTime.cancel();
                        marqueeView.setVisibility(INVISIBLE);
                    }
                });
            }
        }
        
        VolumeSeekbarView = findViewById(resID("zqm_VolumeSeekbarView", R.id.zqm_fss_LightSeekbar));
        LightSeekbarView = findViewById(resID("zqm_LightSeekbarView", R.id.zqm_fss_text_Volume_Indic));
        LightSeekbar = (VerticalSeekBar) findViewById(resID("zqm_LightSeekbar", R.id.zqm_fss_text_Light));
        VolumeSeekbar = (VerticalSeekBar) findViewById(resID("zqm_VolumeSeekbar", R.id.zqm_fss_Veo_DecoderButton));
        LightImageView = (ImageView)findViewById(resID("zqm_LightImageView", R.id.zqm_fss_Lgt_Seekbar));
        VolumeImageView = (ImageView)findViewById(resID("zqm_VolumeImageView", R.id.zqm_fss_text_Light_Indic));
        // Both adjustment bars start hidden; the swipe gestures show them.
        HideVolumeSeekbar();
        HideLightSeekbar();
        avatarImage = (ImageView) findViewById(resID("zqm_avatarImage", R.id.zqm_avatarOnline_top));
        avatarNickname = (TextView) findViewById(resID("zqm_avatarName", R.id.zqm_videoTimeBar));
        avatarOnlinecount = (TextView) findViewById(resID("zqm_avatarOnline", R.id.zqm_stopView));
        
        avatarImage_top = (ImageView)findViewById(resID("zqm_avatarImage_top", R.id.zqm_LightImageView));
        avatarName_top = (TextView) findViewById(resID("zqm_avatarName_top", R.id.zqm_VolumeSeekbarView));
        avatarOnline_top = (TextView) findViewById(resID("zqm_avatarOnline_top", R.id.zqm_VolumeImageView));
        
        backView = (ImageView) findViewById(resID("zqm_backView", R.id.zqm_fss_HardDecBnt));
        if (backView != null){
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In full screen back leaves full screen through the switch button's own
                    // handler; otherwise the host's onBack runs.
                    if(isFullScreen) {
                        if (screenSwitchView != null) {
                            screenSwitchView.performClick();
                        }
                    } else{
                        if(mOnBackCallback != null) {
                            mOnBackCallback.onBack();
                        }
                    }
                }
            });
            backView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageViewHoverEffect(backView,event);
                    return false;
                }
            });
        }
        chatImeView = (ImageView) findViewById(resID("zqm_chatImeView", R.id.zqm_SelectLineView));
        if (chatImeView != null) {
            chatImeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnShowOrHideInputWin != null) {
                        // Opens the input window and toggles the toolbars in the same click.
                        mOnShowOrHideInputWin.ShowOrHideInputWin(true);
                    }
                    showOrHideVideoVideoToolBarGroup();
                }
            });
            chatImeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageViewHoverEffect(chatImeView,event);
                    return false;
                }
            });
        }
        titleTextView = (TextView) findViewById(resID("zqm_titleTextView", R.id.zqm_fss_SoftDecBnt));
        setupView = (ImageView) findViewById(resID("zqm_setupView", R.id.zqm_SelectHDView));
        if (setupView != null) {
            setupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Configuration config = getResources().getConfiguration();
                    // Landscape shows the popup and toggles the toolbars; portrait asks the host
                    // for its "settings" window instead.
                    if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ShowFullScreenSetupView();
                        showOrHideVideoVideoToolBarGroup();
                    } else {
                        if(mOnOpenJsWindow != null){
                            mOnOpenJsWindow.OpenWindow("settings");
                        }
                    }
                }
            });
            setupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageViewHoverEffect(setupView,event);
                    return false;
                }
            });
        }
        selectLineView = (LineMenuView) findViewById(resID("zqm_SelectLineView", R.id.zqm_roomVideoView_main));
        if (selectLineView != null) {
            selectLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLineView.MenuPopup();
                }
            });
            // A new line is stored and reported with notify type 1, then the definition selector
            // is shown or hidden by mDefinCount. selectHDView is looked up after this listener is
            // set, which works because the listener runs only on a later change.
            selectLineView.setOnCurrentLineChange(new LineMenuView.OnCurrentLineChange() {
                @Override
                public void LineChangeTo(int LineNo) {
                    mLineNo = LineNo;
                    if(mOnSwitchVideoLine != null){
                        mOnSwitchVideoLine.NotifyVideoLineChanged(1, mLineNo);
                    }
                    if (selectHDView != null) {
                        if(mDefinCount>1){
                            selectHDView.setVisibility(VISIBLE);
                        }else{
                            selectHDView.setVisibility(GONE);
                        }
                    }
                }
            });
            selectLineView.setOnMenuPopupStateChange(new LineMenuView.OnMenuPopupStateChange() {
                @Override
                public void MenuState(int State) {
                    // When the line menu opens (state 1) an open definition popup is dismissed
                    // first, so the two menus do not stay open together.
                    LinemenuState = State;
                    if(LinemenuState == 1){
                        if(menuState==1){
                            if (selectHDView != null) {
                                pop.dismiss();  
                                menuState = 2;                           
                            }
                        }
                    }
                }
            });
        }
        selectHDView = (TextView) findViewById(resID("zqm_SelectHDView", R.id.zqm_roomVideoView));
        if (selectHDView != null) {
            // The tag keeps the selector's original background so ACTION_UP can restore it after
            // the press highlight, and it holds the current definition index for
            // buildSelectHDMenu.
            CodeRateIndexObject crio = new CodeRateIndexObject();
            crio.image = selectHDView.getBackground();
            selectHDView.setTag(crio);
            selectHDView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN closes the line menu, highlights the selector and toggles the
                    // popup: an open one is dismissed, a closed one is built anew. Returning true
                    // for every action keeps the following events coming, so ACTION_UP arrives to
                    // restore the background.
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(LinemenuState == 1){
                            if (selectLineView != null) {
                                selectLineView.ClosePopupMenu();
                            }
                        }
                        selectHDView.setBackgroundColor(Color.LTGRAY);
                        if (menuState == 1) {
                            if(pop != null && pop.isShowing()){
                                menuState = 2;
                            }
                            pop.dismiss();
                        } else {
                            buildSelectHDMenu();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    {
                        CodeRateIndexObject crio= (CodeRateIndexObject) selectHDView.getTag();
                        selectHDView.setBackgroundDrawable(crio.image);
                        break;
                    }
                    default:
                        break;
                    }
                    return true;
                }
            });
        }
        followView = (ImageView) findViewById(resID("zqm_followView", R.id.zqm_TextMarqueeView));
        if (followView != null) {
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is not changed here; it follows the host's later call to
                    // setFollowFlag.
                    if (mOnSetFollowEvent != null){
                        mOnSetFollowEvent.SetFollowState(!CurrentFollowing);
                    }
                }
            });
            followView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageViewHoverEffect(followView,event);
                    return false;
                }
            });
        }
        shareView = (ImageView) findViewById(resID("zqm_shareView", R.id.zqm_followView));
        if (shareView != null) {
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnOpenJsWindow!= null){
                        // Phones and pads open differently named share windows; ShareViewIsOpened
                        // is reported only when a window was requested.
                        if(zhanqiMD.isPad == false){
                            mOnOpenJsWindow.OpenWindow("ShareFrame");
                        }else{
                            mOnOpenJsWindow.OpenWindow("share");
                        }
                        if(mOnShareViewOpen != null){
                            mOnShareViewOpen.ShareViewIsOpened();
                        }
                    }
                }
            });
            shareView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ImageViewHoverEffect(shareView,event);
                    return false;
                }
            });
        }
        // The share button starts hidden; OnLayoutParamsChangeed shows it in portrait.
        shareView.setVisibility(View.GONE);
        stopImage = (ImageView) findViewById(resID("zqm_stopView", R.id.zqm_backView));
        if (stopImage != null) {
            stopImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles pause: pausing turns the barrage's visible flag off and shows the
                    // play icon, resuming does the reverse. videoIsPause also stops the play clock
                    // from counting.
                    if (videoView != null) {
                        if (videoIsPause == false) {
                            videoView.pause();
                            videoIsPause = true;
                            if (marqueeView != null && marqueeView.getVisible()) {
                                marqueeView.setVisible(false);
                            }
                            stopImage.setImageResource(drawableID("movie_play2x",R.drawable.mo_alipay_dialog_cut_line));
                        } else {
                            videoView.start();
                            videoIsPause = false;
                            if (marqueeView != null && !marqueeView.getVisible()) {
                                marqueeView.setVisible(true);
                            }
                            stopImage.setImageResource(drawableID("movie_pause2x",R.drawable.mo_alipay_dialog_button_submit));
                        }
                    }
                }
            });
        }
        timeView = (TextView) findViewById(resID("zqm_timeView", R.id.zqm_titleTextView));
        if (timeView != null) {
            // Cleared until the first clock tick writes a time.
            timeView.setText("");
        }
        marqueeSetView = (ImageView) findViewById(resID("zqm_marqueeSetView", R.id.zqm_avatarbar_top));
        if (marqueeSetView != null) {
            marqueeSetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only writes the setting to memory; the barrage and this icon
                    // change in the HandlerMessageSetupBarrage case, which runs when the listener
                    // from initVolue reports a barrage change.
                    if(SetupMgr.getInstance(mContext).barrageIsClosed()){
                        Logger.e("弹幕即时开关:设置弹幕到开");
                        SetupMgr.getInstance(mContext).WriteSettingToMemory("barrage",1.0f);
                    }else{
                        Logger.e("弹幕即时开关:设置弹幕到关");
                        SetupMgr.getInstance(mContext).WriteSettingToMemory("barrage",0.0f);
                    }
                }
            });
            // Sets the icon to match the stored setting at start.
            if(SetupMgr.getInstance(mContext).barrageIsClosed()){
                Logger.e("初始化弹幕即时开关:到关");
                marqueeSetView.setImageResource(drawableID("movie_subtitle_off2x",R.drawable.mo_alipay_refresh));
            }else{
                Logger.e("初始化弹幕即时开关:到开");
                marqueeSetView.setImageResource(drawableID("movie_subtitle_on2x",R.drawable.mo_alipay_refresh_button));
            }
        }
        // Found last, just before initIsPadUi; its click and touch listeners are added only once
        // the video is prepared.
        screenSwitchView = (ImageView) findViewById(resID("zqm_fullscreenView", R.id.zqm_avatarImage_top));
        initIsPadUi(zhanqiMD.isPad);
    }
    
    /**
     * The outer container becomes GONE but the bar and its icon only INVISIBLE; onDown and
     * onScroll test the bars for INVISIBLE to know they are hidden. HideLightSeekbar follows the
     * same rule.
     */
    public void HideVolumeSeekbar(){
        if(VolumeSeekbarView != null){
            VolumeSeekbarView.setVisibility(GONE);
        }
        if(VolumeSeekbar != null){
            VolumeSeekbar.setVisibility(INVISIBLE);
        }
        if(VolumeImageView != null){
            VolumeImageView.setVisibility(INVISIBLE);
        }
    }
    
    public void HideLightSeekbar(){
        if(LightSeekbarView != null){
            LightSeekbarView.setVisibility(GONE);
        }
        if(LightSeekbar != null){
            LightSeekbar.setVisibility(INVISIBLE);
        }
        if(LightImageView != null){
            LightImageView.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * Reverses HideVolumeSeekbar by making all three parts VISIBLE; ShowLightSeekbar does the same
     * for brightness.
     */
    public void ShowVolumeSeekbar(){
        if(VolumeSeekbarView != null){
            VolumeSeekbarView.setVisibility(VISIBLE);
        }
        if(VolumeSeekbar != null){
            VolumeSeekbar.setVisibility(VISIBLE);
        }
        if(VolumeImageView != null){
            VolumeImageView.setVisibility(VISIBLE);
        }
    }
    
    public void ShowLightSeekbar(){
        if(LightSeekbarView != null){
            LightSeekbarView.setVisibility(VISIBLE);
        }
        if(LightSeekbar != null){
            LightSeekbar.setVisibility(VISIBLE);
        }
        if(LightImageView != null){
            LightImageView.setVisibility(VISIBLE);
        }
    }
    
    /**
     * Caps used by onMeasure; a 0 in either turns the cap off.
     */
    public void setReqWidthHeigth(int w, int h) {
        reqWidth = w;
        reqHeight = h;
    }
    
    /**
     * Inflates the definition menu, shades the row of the current definition, hides the third row
     * for two definitions and shows the menu under the selector. Its height is the selector's
     * height times mDefinCount, e.g. 40 px and 3 definitions give 120 px. Picking a different row
     * pauses the video, updates the tag and label, tells the host with the current line and stores
     * the choice; picking the current row only closes the menu.
     */
    public void buildSelectHDMenu() {
        View layout = LayoutInflater.from(mContext).inflate(layoutID(
                "menu_layout", R.layout.menu_layout), this, false);
        TextView SHDView = (TextView)layout.findViewById(resID("defin_SHD_text", R.id.defin_SHD_text));
        TextView HHDView = (TextView)layout.findViewById(resID("defin_HHD_text", R.id.defin_HHD_text));
        TextView DHDView = (TextView)layout.findViewById(resID("defin_DHD_text", R.id.defin_DHD_text));
        if (SHDView != null || HHDView != null|| DHDView != null) {
            CodeRateIndexObject Buttoncrio= (CodeRateIndexObject) selectHDView.getTag();
            // 0xee000000 is black at alpha 0xee, about 93 percent opaque, and marks the current
            // row.
            switch(Buttoncrio.index){
            case 0:
                SHDView.setBackgroundColor(0xee000000);
                break;
            case 1:
                HHDView.setBackgroundColor(0xee000000);
                break;
            case 2:
                DHDView.setBackgroundColor(0xee000000);
                break;
            default:
                break;
            }
            // With two definitions the third row is hidden, and a popup two rows high leaves it
            // out.
            switch(mDefinCount){
            case 2:
                View defin_DHD = layout.findViewById(resID("defin_DHD", R.id.defin_DHD));
                if(defin_DHD != null){
                    defin_DHD.setVisibility(INVISIBLE);
                }
                break;
            default:
                break;
            }
            pop = new PopupWindow(layout, selectHDView.getWidth(),selectHDView.getHeight() * mDefinCount);
            pop.showAsDropDown(selectHDView);
            // Marks the popup open so taps, rotations and the line menu know to dismiss it.
            menuState = 1;
            SHDView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    menuState = 2;
                    CodeRateIndexObject Buttoncrio= (CodeRateIndexObject) selectHDView.getTag();
                    if(Buttoncrio.index != 0){
                        videoView.pause();
                        Buttoncrio.index = 0;
                        selectHDView.setText(getResources().getString(strID("zqm_SuperHD", R.string.zqm_prompt)));
                        selectHDView.setTag(Buttoncrio);
                        if (mOnSwitchCodeRate != null){
                            mOnSwitchCodeRate.setCodeRateTo(0, mLineNo);
                            SetupMgr.getInstance(mContext).WriteSettingToMemory("definition",0.0f);
                            // If the user had paused, clicking the stop button resumes playback,
                            // clears videoIsPause and restores the pause icon.
                            if(videoIsPause){
                                if(stopImage != null){
                                    stopImage.performClick();
                                }
                            }
                        }
                    }
                }
            });
            HHDView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    menuState = 2;
                    CodeRateIndexObject Buttoncrio= (CodeRateIndexObject) selectHDView.getTag();
                    if(Buttoncrio.index != 1){
                        videoView.pause();
                        Buttoncrio.index = 1;
                        selectHDView.setText(getResources().getString(strID("zqm_HighHD", R.string.zqm_complete)));
                        selectHDView.setTag(Buttoncrio);
                        if (mOnSwitchCodeRate != null) {
                            mOnSwitchCodeRate.setCodeRateTo(1, mLineNo);
                            SetupMgr.getInstance(mContext).WriteSettingToMemory("definition",1.0f);
                            if(videoIsPause){
                                if(stopImage != null){
                                    stopImage.performClick();
                                }
                            }
                        }
                    }
                }
            });
            DHDView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pop.dismiss();
                    menuState = 2;
                    CodeRateIndexObject Buttoncrio= (CodeRateIndexObject) selectHDView.getTag();
                    if(Buttoncrio.index != 2){
                        videoView.pause();
                        Buttoncrio.index = 2;
                        selectHDView.setText(getResources().getString(strID("zqm_generHD", R.string.zqm_exit)));
                        selectHDView.setTag(Buttoncrio);
                        if (mOnSwitchCodeRate != null) {
                            mOnSwitchCodeRate.setCodeRateTo(2, mLineNo);
                            SetupMgr.getInstance(mContext).WriteSettingToMemory("definition",2.0f);
                            if(videoIsPause){
                                if(stopImage != null){
                                    stopImage.performClick();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The clamp applies only when both requested sizes are non-zero and not in full screen. The
        // clamped size is passed on to the video view before the normal RelativeLayout measure runs.
        if(reqWidth != 0 && reqHeight != 0){
            // For example, with caps of 640 by 360, a 1080 by 1920 offer and no full screen, 640
            // by 360 is recorded and passed to the video view; in full screen the offered size is
            // kept.
            if(w > reqWidth && !isFullScreen){
                w = reqWidth;
            }
            if(h > reqHeight && !isFullScreen){
                h = reqHeight;
            }
            setMeasuredDimension(w, h);            
            if(videoView != null){
                videoView.setReqWidthHeigth(w, h);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is done with: the settings no longer reach it and the auto-hide timer's thread
        // ends.
        SetupMgr.getInstance(mContext).UnregisterSetupChangeNotify(mSetupNotify);
        DelayeHide_5sTimer.cancel();
    }
    
    /**
     * Passes straight to videoView, which must have been found in the layout; setVideoURI and
     * setVideoQuality do the same.
     */
    public void setHardwareDecoder(boolean hardware) {
        videoView.setHardwareDecoder(hardware);
    }
    
    public void setVideoURI(Uri uri, Map<String,String> headers) {
        videoView.setVideoURI(uri, headers);
    }
    
    public void setVideoQuality(int quality){
        videoView.setVideoQuality(quality);
    }
    public void setTitleText(String text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }
    }
    
    /**
     * Pads show the image in the top avatar bar, phones in the lower one; nothing is loaded when
     * avatarImage is missing, even on pads.
     */
    public void setAvatarDrawableURL(String url) {
        if (avatarImage != null) {
            if(zhanqiMD.isPad) {
                setRoundImage(avatarImage_top, url);
            }else{
                setRoundImage(avatarImage, url);
            }
        }
    }
    
    /**
     * Both name labels are set, so whichever avatar bar is visible is current; setFollowCount does
     * the same for the count.
     */
    public void setNickname(String text) {
        if (avatarNickname != null) {
            avatarNickname.setText(text);
        }
        if (avatarName_top != null) {
            avatarName_top.setText(text);
        }
    }
    public void setFollowCount(int count) {
        if (avatarOnlinecount != null) {
            avatarOnlinecount.setText(Integer.toString(count));
        }
        if (avatarOnline_top != null) {
            avatarOnline_top.setText(Integer.toString(count));
        }
    }
    
    public void setFollowFlag(boolean IsFollow) {
        CurrentFollowing = IsFollow;
        if(CurrentFollowing){
            // Only the icon reflects the state here; followView must exist.
            followView.setImageResource(drawableID("movie_follow2x",R.drawable.mo_alipay_dialog_button_colorlist));
        }else{
            followView.setImageResource(drawableID("movie_unfollow2x",R.drawable.mo_alipay_refresh_push));
        }
    }
    
    public void setDefinition(int defin) {
        if(selectHDView != null){
            String Text = (String) selectHDView.getText();
            // Values 0 to 2 choose a label and CurrentDefinition; any other value keeps the
            // current text and definition. The tag is updated in every case, so buildSelectHDMenu
            // shades the matching row, e.g. setDefinition(2) shades the third.
            switch (defin) {
            case 0:
                Text = getResources().getString(strID("zqm_SuperHD",R.string.zqm_prompt));
                CurrentDefinition = 0;
                break;
            case 1:
                Text = getResources().getString(strID("zqm_HighHD",R.string.zqm_complete));
                CurrentDefinition = 1;
                break;
            case 2:
                Text = getResources().getString(strID("zqm_generHD",R.string.zqm_exit));
                CurrentDefinition = 2;
                break;
            default:
                break;
            }
            CodeRateIndexObject crio = (CodeRateIndexObject) selectHDView.getTag();
            if(crio != null){
                crio.index = CurrentDefinition;
                crio.label = Text;
                selectHDView.setTag(crio);
            }
            selectHDView.setText(Text);
        }
    }
    
    /**
     * Turns a bit mask into line names: each set bit i from 0 to 8 gives the prefix text, a space
     * and i. For 5 (binary 101) the names end in 0 and 2. Higher bits are ignored and 0 returns
     * null. The names are joined with | and split again; the bar is escaped because split takes a
     * regex.
     */
    private String[] converBitToLineName(int bit){
        String Text = getResources().getString(strID("zqm_LineTextName",R.string.zqm_browser_exitdialog_app_text))+" ";
        String[] ret= null;
        if(bit != 0){
            int mask = 1;
            String tmpStr = "";
            for(int i=0;i<9;i++){
                if((bit&mask)!=0){
                    if(tmpStr == ""){
                        tmpStr += Text+i;
                    }else{
                        tmpStr += "|"+Text+i;
                    }
                }
                mask <<= 1;
            }
            ret = tmpStr.split("\\|");
        }
        return ret;
    }
    
    /**
     * A mask of 0 leaves the current names and line number unchanged.
     */
    public void setCdnsLineInfo(int LineBit,int LineNo) {
        if(LineBit != 0){
            mLineName = converBitToLineName(LineBit);
            mLineNo = LineNo;
            if(selectLineView != null) {
                selectLineView.setLineInfo(mLineName,mLineNo);
            }
        }
    }
    
    public void setDefinCount(int count) {
        mDefinCount = count;
    }
    
    /**
     * Posted to the UI thread, so it can be called from another thread; the selector shows only
     * when more than one definition exists.
     */
    public void showSelectHDView() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (selectHDView != null && mDefinCount > 1) {
                    selectHDView.setVisibility(VISIBLE);
                }
            }
        });
    }
    
    /**
     * In full screen it leaves full screen through the switch button; otherwise it acts as back.
     * Nothing happens while the switch button is missing.
     */
    public void setScreenToVertical() {
        if(screenSwitchView != null){
            if(isFullScreen) {
                screenSwitchView.performClick();
            } else{
                if(mOnBackCallback != null) {
                    mOnBackCallback.onBack();
                }
            }
        }
    }
    
    /**
     * Repeats onPrepared's work except setting speed and starting playback: it clears retries and
     * the clock, starts auto-hide on phones, fits the video on pads and attaches the gesture and
     * switch listeners. Each call replaces the switch button's listeners.
     */
    public void FalsVideoPrepared(){
            tryCount = 0;
            if(!zhanqiMD.isPad){
                DelayeHide();
            }
            timeCount = 0;
            if(zhanqiMD.isPad) {
                setVideoLayoutFromWH(getWidth(), getHeight());
            }
            videoView.setOnTouchListener(mTouchListener);
            if (screenSwitchView != null){
                screenSwitchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isFullScreen == false) {
                            isFullScreen = true;
                            if(mOnsetScreenRotation != null) {
                                mOnsetScreenRotation.OnsetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            if(marqueeView != null) {
                                marqueeView.initSettingData();
                            }
                            if(zhanqiMD.isPad && mOnHideChatForPad!=null){
                                mOnHideChatForPad.onHideChatForPad();
                            }
                        } else {
                            isFullScreen = false;
                            if(mOnsetScreenRotation != null) {
                                ForceHideToolBarGroup();
                                mOnsetScreenRotation.OnsetScreenRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            if(zhanqiMD.isPad && mOnShowChatForPad!=null){
                                mOnShowChatForPad.onShowChatForPad();
                            }
                        }
                    }
                });
                screenSwitchView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ImageViewHoverEffect(screenSwitchView,event);
                        return false;
                    }
                });
            }
    }
    
    /**
     * Each setter stores one host callback, replacing any earlier one; every use checks for null,
     * so passing null turns that notification off.
     */
    public void setOnGetMarqueeTextCallback(OnGetMarqueeTextCallback cb) {
        mgetMarqueeTextcallback = cb;
    }
    
    public void setOnGetMarqueeSystemTextCallback(OnGetMarqueeSystemTextCallback cb) {
        mMarqueeSystemTextcallback = cb;
    }
    
    public void setOnBackCallback(OnBackCallback cb) {
        mOnBackCallback = cb;
    }
    
    public void setOnSetScreenRotation(OnSetScreenRotation cb) {
        mOnsetScreenRotation = cb;
    }
   
    public void setOnSetFollowEvent(OnSetFollowEvent cb) {
        mOnSetFollowEvent = cb;
    }
    
    public void setOnOpenJsWindow(OnOpenJsWindow cb) {
        mOnOpenJsWindow = cb;
    }
   
    /**
     * The callback gets true when the toolbars hide in full screen and false when they show there.
     */
    public void setOnSetFullFlags(OnSetFullFlags cb) {
        mOnSetFullFlags = cb;
    }
    
    public void setOnSwitchCodeRate(OnSwitchCodeRate cb) {
        mOnSwitchCodeRate = cb;
    }
   
    public void setOnShareViewOpen(OnShareViewOpen cb) {
        mOnShareViewOpen = cb;
    }
    
    public void setOnAgainConnectVedio(OnAgainConnectVedio cb) {
        mOnAgainConnectVedio = cb;
    }
   
    public void setOnShowOrHideInputWin(OnShowOrHideInputWin cb) {
        mOnShowOrHideInputWin = cb;
    }
    
    public void setOnDecoderCodeChange(OnDecoderCodeChange cb) {
        mOnDecoderCodeChange = cb;
    }
   
    public void setOnSwitchVideoLine(OnSwitchVideoLine cb) {
        mOnSwitchVideoLine = cb;
    }
    
    public void setOnHideChatForPad(OnHideChatForPad cb) {
        mOnHideChatForPad = cb;
    }
    
    public void setOnShowChatForPad(OnShowChatForPad cb) {
        mOnShowChatForPad = cb;
    }
    
    /**
     * Turns touches on the video into controls: taps toggle the toolbars and close menus, a double
     * tap switches full screen, and in full screen a vertical drag on the left half sets
     * brightness and on the right half volume.
     */
    class OnVideoViewTouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            Logger.e(String.format("onDown, x=%f, y=%f", e.getX(), e.getY()));
            // When either bar is hidden, a new touch first clears both flags, then arms inTouch
            // after 300 ms unless the finger has already lifted; onScroll changes nothing before
            // that, so a quick flick adjusts nothing.
            if(LightSeekbar != null && VolumeSeekbar != null){
                if(LightSeekbar.getVisibility() == INVISIBLE || VolumeSeekbar.getVisibility() == INVISIBLE){
                    alreadyUp = false;
                    inTouch = false;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (alreadyUp == false) {
                                inTouch = true;
                            }
                        }
                    }, 300);
                }
            }
            // Returning true lets the detector go on to report scrolls and taps for this touch.
            return true;
        }
        
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap works like the switch button; nothing happens before that button's
            // listener is attached at prepare.
            if (screenSwitchView != null) {
                screenSwitchView.performClick();
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Logger.e(String.format("onShowPress, x=%f, y=%f", e.getX(), e.getY()));
           
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Logger.e(String.format("onLongPress, x=%f, y=%f", e.getX(), e.getY()));
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any open line or definition menu is closed first.
            if(LinemenuState == 1){
                if (selectLineView != null) {
                    selectLineView.ClosePopupMenu();
                }
            }
            if(menuState==1){
                pop.dismiss();  
                menuState = 2;                           
            }
            if(LightSeekbar != null && VolumeSeekbar != null){
                // With a bar showing, the tap hides both bars instead; otherwise it toggles the
                // toolbars when it falls between the top toolbar's bottom and the bottom toolbar's
                // top.
                if (LightSeekbar.getVisibility() == VISIBLE|| VolumeSeekbar.getVisibility() == VISIBLE) {
                    HideVolumeSeekbar();
                    HideLightSeekbar();
                } else {
                    if (bottomToolbar != null && topToolbar != null ){
                        if (e.getY() < bottomToolbar.getTop() && e.getY() > topToolbar.getBottom()) {
                            showOrHideVideoVideoToolBarGroup();
                        }
                    }
                }
            }else{
                if (bottomToolbar != null && topToolbar != null ){
                    if (e.getY() < bottomToolbar.getTop() && e.getY() > topToolbar.getBottom()) {
                        showOrHideVideoVideoToolBarGroup();
                    }
                }
            }
            if (mOnShowOrHideInputWin != null) {
                // In landscape a tap on the video also asks the host to close the input window.
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mOnShowOrHideInputWin.ShowOrHideInputWin(false);
                }
            }
            // Marks the touch as ended, which keeps the pending 300 ms task from arming inTouch.
            alreadyUp = true;
            inTouch = false;
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            Logger.e(String.format("onScroll, x1=%f, y1=%f, x2=%f, y2=%f, dx=%f, dy=%f", e1.getX(), e1.getY(),
                    e2.getX(), e2.getY(), dx, dy));
            /* 计算音量和亮度 */             
            WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);             
            int windowWidth = windowManager.getDefaultDisplay().getWidth();
            Message message = new Message();
            if(isFullScreen){           
                float screen_x = e2.getX();
                if(inTouch){
                    // Left of the middle is brightness: on a 1920 px wide display, x = 500 gives
                    // 960 - 500 > 0.
                    if (windowWidth / 2 - screen_x > 0) {
                        if(LightSeekbar != null && VolumeSeekbar != null){
                            // Shows the brightness bar loaded with the current value and hides the
                            // volume bar if it was up; a hidden volume bar is first resynced from
                            // the system volume.
                            if(VolumeSeekbar.getVisibility() == INVISIBLE){
                                if(mAudio != null){
                                    mAudioPreValue=mAudio.getStreamVolume(AudioManager.STREAM_MUSIC)*10;
                                }
                                mAudioPreValue = mAudioPreValue > VolumeSeekbar.getMax() ? VolumeSeekbar.getMax()
                                        : mAudioPreValue;
                                VolumeSeekbar.setProgress((int) mAudioPreValue);
                            }else{
                                HideVolumeSeekbar();
                            }
                            if(LightSeekbar.getVisibility() == INVISIBLE){
                                mLigthPreValue = mLigthPreValue > LightSeekbar.getMax() ? LightSeekbar.getMax()
                                        : mLigthPreValue;
                                LightSeekbar.setProgress(mLigthPreValue);
                                ShowLightSeekbar();
                            }
                        }
                        // dy is the distance since the previous scroll event, positive when the
                        // finger moves up, and a third of it is applied: a 30 px upward drag adds
                        // 10. A downward drag is clamped at 0, an upward one at mLigthMaxValue.
                        if (0 > dy) {
                            adjustValue = mLigthPreValue + dy / 3;
                            if (adjustValue <= 0) {
                                adjustValue = 0;
                            }
                        } else {
                            adjustValue = mLigthPreValue + dy / 3;
                            if (adjustValue >= mLigthMaxValue) {
                                adjustValue = mLigthMaxValue;
                            }
                        }
                        mLigthPreValue = (int)adjustValue;                    
                        if(LightSeekbar != null){
                            // Also capped at the bar's own maximum before the bar and the system
                            // brightness are updated.
                            mLigthPreValue = mLigthPreValue > LightSeekbar.getMax() ? LightSeekbar.getMax()
                                    : mLigthPreValue;
                            LightSeekbar.setProgress(mLigthPreValue);
                        }                    
                        message.what = HandlerMessageLight;
                        TextHandler.sendMessage(message);
                    }else{
                        // Mirror of the left half, for volume.
                        if(LightSeekbar != null && VolumeSeekbar != null){
                            if(VolumeSeekbar.getVisibility() == INVISIBLE){
                                if(mAudio != null){
                                    mAudioPreValue=mAudio.getStreamVolume(AudioManager.STREAM_MUSIC)*10;
                                }
                                mAudioPreValue = mAudioPreValue > VolumeSeekbar.getMax() ? VolumeSeekbar.getMax()
                                        : mAudioPreValue;
                                VolumeSeekbar.setProgress((int) mAudioPreValue);
                                ShowVolumeSeekbar();
                            }
                            if(LightSeekbar.getVisibility() == INVISIBLE){
                                mLigthPreValue = mLigthPreValue > LightSeekbar.getMax() ? LightSeekbar.getMax()
                                        : mLigthPreValue;
                                LightSeekbar.setProgress(mLigthPreValue);
                            }else{
                                HideLightSeekbar();
                            }
                        }
                        if (0 > dy) {
                            adjustValue = mAudioPreValue + dy / 3;
                            if (adjustValue <= 0) {
                                adjustValue = 0;
                            }
                        } else {
                            // The ceiling is the stream maximum times 10, e.g. 150 for a 15-step
                            // stream; a 30 px upward drag raises 70 to 80, which the handler sends
                            // as step 8.
                            adjustValue = mAudioPreValue + dy / 3;
                            if (adjustValue >= mAudioMaxValue * 10) {
                                adjustValue = mAudioMaxValue * 10;
                            }
                        }
                        mAudioPreValue =  adjustValue;
                        if(VolumeSeekbar != null){
                            mAudioPreValue = mAudioPreValue > VolumeSeekbar.getMax() ? VolumeSeekbar.getMax()
                                    : mAudioPreValue;
                            VolumeSeekbar.setProgress((int) mAudioPreValue);
                        }
                        message.what = HandlerMessageVolume;
                        TextHandler.sendMessage(message);
                    }
                }
            }
            // Returning false leaves the scroll unconsumed.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
        
    }
    
    /**
     * Supplies the barrage text that the marquee asks for.
     */
    public interface OnGetMarqueeTextCallback {
        public String onGetMarqueeText();
    }
    
    public interface OnGetMarqueeSystemTextCallback {
        public String onGetMarqueeSysMessage();
    }
    
    public interface OnBackCallback{
        public void onBack();
    }
    
    /**
     * Rotation is an ActivityInfo screen orientation: landscape on entering full screen, portrait
     * on leaving it.
     */
    public interface OnSetScreenRotation{
        public void OnsetScreenRotation(int Rotation);
    }
    
    /**
     * follow is the requested new state, the opposite of CurrentFollowing.
     */
    public interface OnSetFollowEvent{
        public void SetFollowState(boolean follow);
    }
    
    /**
     * windowName is "settings", "ShareFrame" or "share" as called in this view.
     */
    public interface OnOpenJsWindow{
        public void OpenWindow(String windowName);
    }
    
    public interface OnSetFullFlags{
        public void setFullFlags(boolean full);
    }
    
    /**
     * definition is 0 to 2 and lineNo the line in use.
     */
    public interface OnSwitchCodeRate{
        public void setCodeRateTo(int definition, int lineNo);
    }
    
    public interface OnShareViewOpen{
        public void ShareViewIsOpened();
    }
    
    /**
     * Called on each of the first three playback errors after the retry count was last reset.
     */
    public interface OnAgainConnectVedio{
        public void AgainConnect();
    }
    
    /**
     * true comes from the chat button, false from a landscape tap on the video.
     */
    public interface OnShowOrHideInputWin{
        public void ShowOrHideInputWin(boolean show);
    }

    /**
     * hardware is the value read back from SetupMgr after the write.
     */
    public interface OnDecoderCodeChange{
        public void NotifyDecoderCodeChanged(boolean hardware,int lineNo);
    }
    
    public interface OnSwitchVideoLine{
        /**
         * notifyType is 1 for a change picked in the line menu.
         */
        public void NotifyVideoLineChanged(int notifyType,int lineNo);
    }
    
    public interface OnHideChatForPad{
        public void onHideChatForPad();
    }
    
    public interface OnShowChatForPad{
        public void onShowChatForPad();
    }

    /**
     * 设置头像为圆形
     *
     * @param iview
     * @param url
     */
    private void setRoundImage(final ImageView iview,String url){
        // The callback replaces the loaded image with a round version sized to the view.
        UrlImageViewHelper.setUrlDrawable(iview,url,new UrlImageViewCallback() {
            @Override
            public void onLoaded(final ImageView imageView, final Bitmap loadedBitmap, final String url, final boolean loadedFromCache) {
                // The output bitmap takes the view's current size, so the view must already be
                // laid out; Bitmap.createBitmap rejects a zero width or height. An image that comes
                // before that (from the cache) is rounded once the view is laid out.
                if(loadedBitmap != null && (imageView.getWidth() == 0 || imageView.getHeight() == 0)) {
                    imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                            v.removeOnLayoutChangeListener(this);
                            onLoaded(imageView, loadedBitmap, url, loadedFromCache);
                        }
                    });
                } else if(loadedBitmap != null) {
                    // The result is a white disc the view's width across, with the image scaled to
                    // that width less 4 px on both axes, cut to a circle and centred. For a 100 by
                    // 100 view and a 200 by 150 image the scales are 0.48 and 0.64, giving 96 by
                    // 96 drawn at offset 2, so a 2 px white ring remains.
                    Bitmap bmp = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas bmpCanvas = new Canvas(bmp);
                    //绘制
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    bmpCanvas.drawCircle(bmp.getWidth()/2, bmp.getWidth()/2, bmp.getWidth()/2, paint);
                    //缩放图片
                    Matrix matrix = new Matrix();
                    float w = ((float)((imageView.getWidth()) - 4)) / loadedBitmap.getWidth();
                    float h = ((float)((imageView.getWidth()) - 4)) / loadedBitmap.getHeight();
                    matrix.postScale(w,h);
                    Bitmap bitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, loadedBitmap.getWidth(),loadedBitmap.getHeight(),matrix, true);
                    Bitmap newbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas newbitmapCanvas = new Canvas(newbitmap);
                    paint.reset();
                    paint.setAntiAlias(true);
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    float rad = bitmap.getWidth()/2;
                    newbitmapCanvas.drawCircle(rad, rad, rad ,paint);
                    // SRC_IN keeps the image's pixels only where the circle was just drawn, which
                    // cuts the square to a round shape.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    newbitmapCanvas.drawBitmap(bitmap, rect, rect, paint);
                    //准备输出图片
                    int tmpLeft = (imageView.getWidth() - bitmap.getWidth())/2;
                    int tmpTop =  (imageView.getHeight() - bitmap.getHeight())/2;
                    Rect destrect = new Rect(tmpLeft, tmpTop, bitmap.getWidth() + tmpLeft, bitmap.getHeight() + tmpTop);
                    paint.reset();
                    paint.setAntiAlias(true);
                    bmpCanvas.drawBitmap(newbitmap, rect, destrect, paint);
                    imageView.setImageBitmap(bmp);
                    // The same round bitmap is also put into avatarImage_top.
                    if(avatarImage_top != null){
                        avatarImage_top.setImageBitmap(bmp);
                    }
                }
            }
        });
    }
    
    /**
     * Holds params handed in by the host and returns them through getOriginalLayoutParams; this
     * class reads them nowhere else.
     */
    public void saveOriginalLayoutParams(RelativeLayout.LayoutParams params){
        mOriginalLayoutParams = params;
    }
    
    public RelativeLayout.LayoutParams getOriginalLayoutParams(){
        return mOriginalLayoutParams;
    }
    
    /**
     * The pad portrait branch of OnPadLayoutParamsChangeed reapplies what is saved here, so this
     * must have run first.
     */
    public void saveVideoOriginalLayoutParams(){
        mVideoOriginalLayoutParams = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
    }
    
    public RelativeLayout.LayoutParams getVideoOriginalLayoutParams(){
        return mVideoOriginalLayoutParams;
    }
    
    /**
     * Fits the video to parentWidth keeping its aspect ratio, centred vertically on the display: a
     * 1280 px parent and a 640 by 360 video give ratio 2 and height 720, and on an 800 px display
     * the top and bottom margins are 40. parentHeight is only logged. Nothing happens until
     * videoView reports itself valid.
     */
    public void setVideoLayoutFromWH(final int parentWidth, final int parentHeight){
        if ((videoView != null) && videoView.isValid()) {
            final int mVideoWidth = videoView.getVideoWidth();
            final int mVideoHeight = videoView.getVideoHeight();
            float ratio = ((float)parentWidth) / mVideoWidth;
            final int realHeight = (int)(mVideoHeight * ratio + 0.5f);
            
            WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);             
            final int mHeight = windowManager.getDefaultDisplay().getHeight();
            
            String formatStr = "此窗口, 宽=%d, 高=%d; 视频宽:%d, 视频高:%d; 视频显示, 宽=%d, 高=%d.";
            Logger.e(String.format(formatStr, parentWidth, parentHeight, mVideoWidth, mVideoHeight, parentWidth, realHeight));
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, (mHeight - realHeight)/2, 0, (mHeight - realHeight)/2);
            params.width = parentWidth;
            params.height = realHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(params);
        }
    }
    
    /**
     * Pad rotation handling. Landscape fits the video to the display, pins a 65 dp bottom bar (98
     * px at density 1.5) and shows the landscape controls, the line selector only for a non-zero
     * line and the definition selector only for more than one definition. Portrait closes both
     * menus, hides the landscape controls and restores the saved video layout.
     */
    public void OnPadLayoutParamsChangeed(int Rotation) {
        if (Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            /* 计算视频尺寸 */
            WindowManager windowManager = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);             
            final int mWidth = windowManager.getDefaultDisplay().getWidth();
            final int mHeight = windowManager.getDefaultDisplay().getHeight();
            setVideoLayoutFromWH(mWidth, mHeight);
            
            float scale = getResources().getDisplayMetrics().density;
            int height = (int) (65 * scale + 0.5f);
            final RelativeLayout.LayoutParams VBparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            VBparams.setMargins(0, 0, 0, 0); 
            VBparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            VBparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomToolbar.setLayoutParams(VBparams);
            
            if (titleTextView != null) {
                titleTextView.setVisibility(INVISIBLE);
            }
            if (avatarbar != null) {
                avatarbar.setVisibility(INVISIBLE);
            }
            if (avatarbar_top != null) {
                avatarbar_top.setVisibility(VISIBLE);
            }
            if(selectLineView != null){
                if(mLineNo != 0) 
                    selectLineView.setVisibility(VISIBLE);
            }
            if (selectHDView != null) {
                if(mDefinCount > 1)
                    selectHDView.setVisibility(VISIBLE);
            }
            screenSwitchView.setImageResource(drawableID("full_screen_big", R.drawable.full_screen_big));
            // The barrage and its icon follow the stored setting.
            if(SetupMgr.getInstance(mContext).barrageIsClosed()){
                marqueeView.setVisibility(INVISIBLE);
                marqueeView.setVisible(false);
                marqueeSetView.setImageResource(drawableID("movie_subtitle_off2x",R.drawable.mo_alipay_refresh));
            }else{
                marqueeView.setVisibility(VISIBLE);
                marqueeView.setVisible(true);
                marqueeSetView.setImageResource(drawableID("movie_subtitle_on2x",R.drawable.mo_alipay_refresh_button));
            }
            chatImeView.setVisibility(VISIBLE);
            marqueeSetView.setVisibility(VISIBLE);
            stopImage.setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);

            HideVolumeSeekbar();
            HideLightSeekbar();
        } else {
            if(LinemenuState == 1){
                if (selectLineView != null) {
                    selectLineView.ClosePopupMenu();
                }
            }
            if(menuState==1){
                pop.dismiss();  
                menuState = 2;                           
            }
            if (setupView != null) {
                setupView.setVisibility(VISIBLE);
            }
            screenSwitchView.setImageResource(drawableID("full_screen_sml", R.drawable.full_screen_sml));
            marqueeView.setVisibility(INVISIBLE);
            marqueeView.setVisible(false);
            chatImeView.setVisibility(INVISIBLE);
            marqueeSetView.setVisibility(INVISIBLE);
            shareView.setVisibility(View.GONE);
            stopImage.setVisibility(INVISIBLE);
            timeView.setVisibility(INVISIBLE);

            HideVolumeSeekbar();
            HideLightSeekbar();
            videoView.setLayoutParams(getVideoOriginalLayoutParams());
        }
    }
    
    /**
     * Phone rotation handling: landscape lets the video fill the parent and shows the full-screen
     * controls, while portrait brings back the title, the lower avatar bar and the share button
     * and removes both selectors with GONE.
     */
    public void OnLayoutParamsChangeed(int Rotation) {
        if (Rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0); 
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoView.setLayoutParams(params);
 
            float scale = getResources().getDisplayMetrics().density;
            int height = (int) (65 * scale + 0.5f);
            final RelativeLayout.LayoutParams VBparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            VBparams.setMargins(0, 0, 0, 0); 
            VBparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            VBparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bottomToolbar.setLayoutParams(VBparams);
            
            if (titleTextView != null) {
                titleTextView.setVisibility(INVISIBLE);
            }
            if (avatarbar != null) {
                avatarbar.setVisibility(INVISIBLE);
            }
            if (avatarbar_top != null) {
                avatarbar_top.setVisibility(VISIBLE);
            }
            if(selectLineView != null){
                if(mLineNo != 0) 
                    selectLineView.setVisibility(VISIBLE);
            }
            if (selectHDView != null) {
                if(mDefinCount > 1)
                    selectHDView.setVisibility(VISIBLE);
            }
            screenSwitchView.setImageResource(drawableID("full_screen_big", R.drawable.full_screen_big));
            if(SetupMgr.getInstance(mContext).barrageIsClosed()){
                marqueeView.setVisibility(INVISIBLE);
                marqueeView.setVisible(false);
                marqueeSetView.setImageResource(drawableID("movie_subtitle_off2x",R.drawable.mo_alipay_refresh));
            }else{
                marqueeView.setVisibility(VISIBLE);
                marqueeView.setVisible(true);
                marqueeSetView.setImageResource(drawableID("movie_subtitle_on2x",R.drawable.mo_alipay_refresh_button));
            }
            chatImeView.setVisibility(VISIBLE);
            marqueeSetView.setVisibility(VISIBLE);
            stopImage.setVisibility(VISIBLE);
            timeView.setVisibility(VISIBLE);
            shareView.setVisibility(INVISIBLE);
            HideVolumeSeekbar();
            HideLightSeekbar();
        } else {
            if(LinemenuState == 1){
                if (selectLineView != null) {
                    selectLineView.ClosePopupMenu();
                }
            }
            if(menuState==1){
                pop.dismiss();  
                menuState = 2;                           
            }
            if (avatarbar_top != null) {
                avatarbar_top.setVisibility(INVISIBLE);
            }
            if (avatarbar != null) {
                avatarbar.setVisibility(VISIBLE);
            }
            if (titleTextView != null) {
                titleTextView.setVisibility(VISIBLE);
            }
            if (setupView != null) {
                setupView.setVisibility(VISIBLE);
            }
            screenSwitchView.setImageResource(drawableID("full_screen_sml", R.drawable.full_screen_sml));
            marqueeView.setVisibility(INVISIBLE);
            marqueeView.setVisible(false);
            chatImeView.setVisibility(INVISIBLE);
            marqueeSetView.setVisibility(INVISIBLE);
            shareView.setVisibility(VISIBLE);
            stopImage.setVisibility(INVISIBLE);
            timeView.setVisibility(INVISIBLE);
            selectLineView.setVisibility(GONE);
            selectHDView.setVisibility(GONE);
            HideVolumeSeekbar();
            HideLightSeekbar();
        }
    }

    /**
     * Hides the toolbars 800 ms later if the bottom toolbar is still showing then.
     * removeCallbacksAndMessages(null) drops any earlier pending hide, so repeated calls leave
     * one. Nothing is posted when the toolbar is already hidden.
     */
    private void DelayeHide() {
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (bottomToolbar.getVisibility() == VISIBLE) {
                    hideVideoToolBarGroup();
                }
            }
        };
        if (bottomToolbar.getVisibility() == VISIBLE) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(hideRunnable, 800);
        }
    }
    
    /**
     * Moves view vertically by end minus start. With duration 0 the animation ends at once, and
     * onAnimationEnd clears it and moves the view for real, e.g. start 0 and end -80 put it 80 px
     * higher. A move upward (start greater than end) also sets the view to GONE.
     */
    public void slideview(final View view, final float start,
            final float end) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
        animation.setInterpolator(new LinearInterpolator());
        boolean isShow = false;
        if(start > end) {
            isShow = false;
            animation.setDuration(0);
            animation.setStartOffset(0);
        } else {
            isShow = true;
            animation.setDuration(0);
            animation.setStartOffset(0);
        }
        final boolean toShow = isShow;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                int left = view.getLeft();
                int top = view.getTop() + (int) (end - start);
                int width = view.getWidth();
                int height = view.getHeight();
                view.clearAnimation();
                // Below 13 the view is laid out again at the new place; otherwise setX and setY
                // move it.
                if(RoomVideoView.this.androidVersion < 13){
                    view.layout(left, top, left + width, top + height);
                }else{
                    view.setX(left);
                    view.setY(top);
                }
                if(!toShow) {
                    view.setVisibility(GONE);
                }
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Runs on the auto-hide timer's thread; it fires only in full screen or on phones and hands
     * the hide to TextHandler.
     */
    private class DelayeHide_5s extends TimerTask{
        public void run() {
            if(isFullScreen || !zhanqiMD.isPad){
                Message message = new Message();
                message.what = HandlerMessageDelayeHide_5s_Event;
                TextHandler.sendMessage(message);
            }
        }
    }

    /**
     * Shows the toolbars. In full screen it tells the host, swaps to the top avatar bar and slides
     * the top toolbar (on phones also the top avatar bar) by AnimationHeigth; otherwise it picks
     * the avatar bar by device and puts the top toolbar back at 0,0. The 5 second auto-hide then
     * restarts on a new Timer, since a cancelled one takes no tasks.
     */
    private void showVideoToolBarGroup() {
        if(isFullScreen) {
            if(mOnSetFullFlags != null)
                mOnSetFullFlags.setFullFlags(false);
            if (topToolbar != null) {
                topToolbar.setVisibility(View.VISIBLE);
            }
            if (bottomToolbar != null) {
                bottomToolbar.setVisibility(View.VISIBLE);
            }
            if (avatarbar != null) {
                avatarbar.setVisibility(View.INVISIBLE);
            }
            if (avatarbar_top != null) {
                avatarbar_top.setVisibility(View.VISIBLE);
            }
            if (topToolbar != null)
                slideview(topToolbar, 0,AnimationHeigth);
            if(!zhanqiMD.isPad)
                if (avatarbar_top != null)
                    slideview(avatarbar_top, 0,AnimationHeigth);
        } else {
            if (topToolbar != null) {
                topToolbar.setVisibility(View.VISIBLE);
            }
            if (bottomToolbar != null) {
                bottomToolbar.setVisibility(View.VISIBLE);
            }
            if (avatarbar != null) {
                if(zhanqiMD.isPad){
                    avatarbar.setVisibility(View.GONE);
                }else{
                    avatarbar.setVisibility(View.VISIBLE);
                }
            }
            if (avatarbar_top != null) {
                if(zhanqiMD.isPad){
                    avatarbar_top.setVisibility(View.VISIBLE);
                }else{
                    avatarbar_top.setVisibility(View.INVISIBLE);
                }
            }
            if(topToolbar != null) {
                if(androidVersion < 13){
                    topToolbar.layout(0, 0, topToolbar.getWidth(), topToolbar.getHeight());
                }else{                
                    topToolbar.setX(0);
                    topToolbar.setY(0);
                }
            }
        }
        DelayeHide_5sTimer.cancel();
        DelayeHide_5sTimer = new Timer();
        DelayeHide_5sTimer.schedule(new DelayeHide_5s(), 5000);
    }
    
    /**
     * Closes both menus first so that hideVideoToolBarGroup, which declines while a menu is open,
     * goes ahead.
     */
    private void ForceHideToolBarGroup() {
        if(LinemenuState == 1){
            if (selectLineView != null) {
                selectLineView.ClosePopupMenu();
            }
        }
        if(menuState!=2){
            pop.dismiss();  
            menuState = 2;                           
        }
        hideVideoToolBarGroup();
    }
    
    /**
     * Does nothing while either menu is open, and on pads it keeps the toolbars outside full
     * screen. Otherwise it drops the pending auto-hide and sets the bottom toolbar to GONE; in
     * full screen it tells the host and slides the top bars up by AnimationHeigth, elsewhere the
     * top toolbar and avatar bar become GONE.
     */
    private void hideVideoToolBarGroup() {
        if(LinemenuState == 2 && menuState == 2){
            if(!isFullScreen && zhanqiMD.isPad){
                return ;
            }
            DelayeHide_5sTimer.cancel();
            DelayeHide_5sTimer = new Timer();
            if(isFullScreen) {
                if(mOnSetFullFlags != null)
                    mOnSetFullFlags.setFullFlags(true);
            }
            if (topToolbar != null) {
                if(!isFullScreen){
                    topToolbar.setVisibility(View.GONE);
                }
                else{
                    slideview(topToolbar, 0, -AnimationHeigth);
                }
            }
            if (bottomToolbar != null) {
                bottomToolbar.setVisibility(View.GONE);
            }
            if(isFullScreen) {
                if(!zhanqiMD.isPad && avatarbar_top != null)
                    slideview(avatarbar_top, 0, -AnimationHeigth);
            }else{
                if (avatarbar != null)
                    avatarbar.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Decides from the bottom toolbar, else the top toolbar, else the avatar bar for the current
     * orientation; the first that exists says whether to show or hide.
     */
    public void showOrHideVideoVideoToolBarGroup() {
        if(bottomToolbar != null){
            if(bottomToolbar.getVisibility() != VISIBLE) {
                showVideoToolBarGroup();
            } else {
                hideVideoToolBarGroup();
            }
        } else if(topToolbar != null){
            if(topToolbar.getVisibility() != VISIBLE) {
                showVideoToolBarGroup();
            } else {
                hideVideoToolBarGroup();
            }
        } else {
            Configuration config = getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(avatarbar_top != null){
                    if(avatarbar_top.getVisibility() != VISIBLE) {
                        showVideoToolBarGroup();
                    } else {
                        hideVideoToolBarGroup();
                    }
                }
            }else{
                if(avatarbar != null){
                    if(avatarbar.getVisibility() != VISIBLE) {
                        showVideoToolBarGroup();
                    } else {
                        hideVideoToolBarGroup();
                    }
                }
            }
        }
    }
    
    /**
     * Tag of the definition selector: index is the chosen definition from 0 to 2, label its text
     * and image the selector's original background.
     */
    class CodeRateIndexObject{
        public int index = 0;
        public String label = "超清";
        public Drawable  image = null;
        public boolean isSelected = false;
    }
        
    /**
     * Press feedback for the icon buttons. ACTION_UP sets 0xffffff, whose alpha byte is 0, so the
     * background becomes fully transparent.
     */
    private void ImageViewHoverEffect(ImageView view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            view.setBackgroundColor(0xaa000000);
            view.setBackgroundResource(drawableID("radiate", R.drawable.movie_pause2x));
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_UP:
            view.setBackgroundColor(0xffffff); break;
        default:
            break;
        }
    }
    
    /**
     * Requests a barrage redraw about every 5 ms until isRun is cleared; each request is a
     * HandlerMessageRender message, so only TextHandler touches marqueeView.
     */
    class BarrageThread extends Thread{
        public boolean isRun = false;
        private int thPriority = android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY;
        public BarrageThread(){
            isRun = true;
        }
        private void Render(){
            if(isRun){
                Message message = new Message();
                message.what = HandlerMessageRender;
                TextHandler.sendMessage(message);
            }
        }
        @Override
        public void run() {
            // Process.setThreadPriority takes a niceness value: urgent display is more favourable
            // than the default of 0.
            android.os.Process.setThreadPriority(thPriority);
            int waitspace = 5;
            while(isRun){
                Render();
                try {
                    sleep(waitspace);
                } catch (InterruptedException e) {
                    // An interrupt only logs; the loop then re-checks isRun, so stopping depends
                    // on the flag being cleared first, as surfaceDestroyed does.
                    Logger.e("BarrageThread sleep:" + e.getMessage());
                }
            }        
        }
    }

    /**
     * Pads hide the definition selector and use the top avatar bar; phones hide both selectors. It
     * expects all four views to exist in the layout.
     */
    private void initIsPadUi(Boolean isPad) {
        if(isPad){
            selectHDView.setVisibility(GONE);
            avatarbar_top.setVisibility(VISIBLE);
            avatarbar.setVisibility(GONE);
        } else {
            selectLineView.setVisibility(INVISIBLE);
            selectHDView.setVisibility(GONE);
        }
    }
}
