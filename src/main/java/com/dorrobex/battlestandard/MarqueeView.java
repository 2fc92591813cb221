/*
 * Draws scrolling comment text across the screen as a TextView subclass, moving rows of
 * pre-rendered bitmaps from right to left on each onDraw call. Text comes from two callbacks set
 * by the caller: one feeds a yellow system row at index 0, the other feeds the ordinary rows,
 * whose strings may start with an #AARRGGBB colour prefix. initSettingData reads opacity, font
 * level and position from SetupMgr. It also registers a listener that freezes the view, applies
 * the changed settings and unfreezes it. ScreenRowList is the shared state, guarded by lock
 * between onDraw and setMarqueeTextFreeze; freezing empties it, so later frames rebuild it with
 * the current settings.
 */
package com.dorrobex.battlestandard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DrawAllocation")
public class MarqueeView extends TextView {
    // region Members
    private int mAlpha = 0xFF;
    /**
     * Guards ScreenRowList: onDraw walks and edits the list while holding this, and
     * setMarqueeTextFreeze swaps in a fresh list under it.
     */
    private Object lock = new Object();
    /**
     * While true, onDraw returns at once, drawing nothing and leaving the rows untouched.
     */
    private boolean mfreeze = false;
    private float mfontsize;
    /**
     * Position index 0, 1 or 2 picks the row origin and the row cap; any other value gets the same
     * layout as 0.
     */
    private int mMarqePos = 1;
    private int ViewWidth = 0;
    private int ViewHeight = 0;
    private boolean Visible = true;
    private boolean Multicolor = true;
    /**
     * Row pitch in pixels, reset on every frame in onDraw to twice the view's text size.
     */
    private int roespace = 0;
    private int beginOrgn = 0;
    /**
     * Row cap: onDraw adds rows only while the count is below this minus one, and trims rows from
     * the end once the count reaches this.
     */
    private int MaxRowGlobal = 7;

    private WindowManager windowManager = null;
    /**
     * One inner list per screen row, with index 0 as the system row; each holds that row's
     * TextInfo items from left to right.
     */
    private List<ArrayList<TextInfo>> ScreenRowList = new ArrayList<>();

    private OnGetTextCallback mgetTextcallback = null;
    private OnGetSystemMessage mSystemMessageCallback = null;
    private SetupMgr.OnSetupChangeNotify mSetupNotify = null;
    // endregion

    // region Constructor
    public MarqueeView(Context context) {
        super(context);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    // endregion

    // region Public Methods
    public void initSettingData(){
        windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        this.Visible = !SetupMgr.getInstance(getContext()).barrageIsClosed();
        this.mAlpha = SetupMgr.getInstance(getContext()).getBarrageAlpha();
        switch (SetupMgr.getInstance(getContext()).getBarrageFontLevel()) {
            case 0:// 最小
                // The level shifts the view's own text size by five pixels either way, so a text
                // size of 36 gives 31.5, 36.5 or 41.5.
                mfontsize = this.getTextSize() - 5 + 0.5f;
                break;
            case 1:// 正常
                mfontsize = this.getTextSize() + 0.5f;
                break;
            case 2:// 最大
                mfontsize = this.getTextSize() + 5 + 0.5f;
                break;
            default:
                mfontsize = this.getTextSize() + 0.5f;
                break;
        }

        mMarqePos = SetupMgr.getInstance(getContext()).getBarrageLocation();
        switch (mMarqePos) {
            case 0:
                beginOrgn = 0;
                MaxRowGlobal = 6;
                break;
            case 1:
                beginOrgn = 0;
                MaxRowGlobal = 4;
                break;
            case 2:
                // It starts rows at half the display height in landscape (the shorter side): full
                // screen turns the display only after this runs.
                beginOrgn = Math.min(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight())/2;
                MaxRowGlobal = 4;
                break;
            default:
                beginOrgn = 0;
                MaxRowGlobal = 6;
                break;
        }

        SetupMgr.getInstance(getContext()).UnregisterSetupChangeNotify(mSetupNotify);
        SetupMgr.getInstance(getContext()).RegisterSetupChangeNotify(mSetupNotify = new SetupMgr.OnSetupChangeNotify() {

			@Override
			public void OnSetupChanged(SetupMgr setupMgr, int NotifyCode) {
                if ((NotifyCode & SetupMgr.SetMgr_InMemory) == 0) {
                    // Freezing clears every row, so items whose bitmaps were drawn with the old
                    // alpha or size are dropped and rebuilt with the new values; the finally
                    // unfreezes even if a getter throws.
                    setMarqueeTextFreeze(true);
                    try {
                        if ((NotifyCode & SetupMgr.SetMgr_Opacity) != 0) {
                            setMarqueeTextAlpha(SetupMgr.getInstance(getContext()).getBarrageAlpha());
                        }
                        if ((NotifyCode & SetupMgr.SetMgr_Size) != 0) {
                            setMarqueeTextSize(SetupMgr.getInstance(getContext()).getBarrageFontLevel());
                        }
                        if ((NotifyCode & SetupMgr.SetMgr_Pos) != 0) {
                            setMarqueeTextPos(SetupMgr.getInstance(getContext()).getBarrageLocation());
                        }
                    } finally {
                        setMarqueeTextFreeze(false);
                    }
                }
			}
		});
    }

    public void setMarqueeTextPos(int pos){
        // This only acts on a change, and mMarqePos starts at 1. initSettingData sets the layout
        // and mMarqePos together.
        if(mMarqePos!=pos) {
            mMarqePos = pos;
            Log.v("MarqueeTrace", "位置qqq" + mMarqePos);
            switch (mMarqePos) {
                case 0:
                    beginOrgn = 0;
                    MaxRowGlobal = 6;
                    break;
                case 1:
                    beginOrgn = 0;
                    MaxRowGlobal = 4;
                    break;
                case 2:
                    beginOrgn = windowManager.getDefaultDisplay().getHeight()/2;
                    MaxRowGlobal = 4;
                    break;
                default:
                    beginOrgn = 0;
                    MaxRowGlobal = 6;
                    break;
            }
        }
    }

    /**
     * Clamps into 80..255, so 30 stores 80 and 300 stores 255; only TextInfo items built
     * afterwards use the new value.
     */
    public void setMarqueeTextAlpha(int alpha){
        if(alpha==mAlpha)
            return;
        if(alpha<80){
            mAlpha=80;
        }else if(alpha>255){
            mAlpha = 255;
        }else{
            mAlpha = alpha;
        }
    }

    /**
     * Same mapping as in initSettingData; bitmaps already on screen keep their old size until they
     * are rebuilt.
     */
    public void setMarqueeTextSize(int sizeIdx){
        switch (sizeIdx) {
            case 0:// 最小
                mfontsize = this.getTextSize() - 5 + 0.5f;
                break;
            case 1:// 正常
                mfontsize = this.getTextSize() + 0.5f;
                break;
            case 2:// 最大
                mfontsize = this.getTextSize() + 5 + 0.5f;
                break;
            default:
                mfontsize = this.getTextSize() + 0.5f;
                break;
        }
    }

    /**
     * Unfreezing keeps the emptied list, so the next frames start again from the system row.
     */
    public void setMarqueeTextFreeze(boolean freeze){
        mfreeze = freeze;
        if(mfreeze){
            synchronized (lock) {
                ScreenRowList=new ArrayList<ArrayList<TextInfo>>();
            }
        }
    }

    public interface OnGetSystemMessage{
        String onGetText();
    }

    public interface OnGetTextCallback{
        String onGetText();
    }

    /**
     * One message rendered once, at construction, into a bitmap using the view's typeface and the
     * current mfontsize and mAlpha.
     */
    class TextInfo {
        // region Members
        Object item;
        /**
         * Bitmap width in pixels, used to tell when the item has fully left the screen.
         */
        int itemLength;
        /**
         * Pixels scrolled so far from the right edge.
         */
        int itemPos;
        // endregion

        // region Constructor
        TextInfo(String Message, int color) {
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setAlpha(255);
            paint.setAntiAlias(true);
            paint.setTypeface(MarqueeView.this.getTypeface());
            float fontHeight = mfontsize;
            paint.setTextSize(fontHeight);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.getTextBounds(Message, 0, Message.length(), bounds);
            // The bitmap is six pixels wider than the text bounds and three pixels taller than the
            // font size, and the baseline sits at fontHeight - 2.
            Bitmap textbmp = Bitmap.createBitmap(bounds.width() + 6,
                    (int) fontHeight + 3, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(textbmp);
            paint.setFakeBoldText(true);
            // Addition binds tighter than &, so this is ((mAlpha << 24) + 0xFFFFFF) & color: the
            // RGB of color is kept and the alpha becomes mAlpha ANDed with the colour's alpha,
            // e.g. mAlpha 0x80 with opaque yellow 0xFFFFFF00 gives 0x80FFFF00.
            paint.setColor((mAlpha << 24) + 0xFFFFFF & color);
            canvas.drawText(Message, 0, fontHeight - 2, paint);
            this.item = textbmp;
            this.itemLength = bounds.right - bounds.left + 6;
            this.itemPos = 0;

        }

        // endregion
    }

    // endregion
    // region override

    @Override
    protected void onDraw(Canvas canvas) {
        // Each unfrozen call moves every item one step left, drops finished items, feeds rows that
        // have room, adds at most one new row and trims rows over the cap.
        if(mfreeze)
            return;
        synchronized (lock) {
            boolean lvisible = this.Visible;
            windowManager = (WindowManager) this.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            // With a text size of 30, row i is drawn at y = beginOrgn + 60 + 60*i + 3.
            roespace = (int)(this.getTextSize() * 2);
            // Scrolling spans the full display width, not the view's own width.
            ViewWidth = windowManager.getDefaultDisplay().getWidth();
            ViewHeight = windowManager.getDefaultDisplay().getHeight();
            boolean needshow = true;
            if(!needshow) {
                ViewWidth = ViewHeight;
                ViewHeight = windowManager.getDefaultDisplay().getHeight();
                if(lvisible)
                    lvisible = false;
            }
            // Row 0 carries system messages drawn in yellow. Rows from 1 up carry ordinary
            // messages.
            for (int i = 0; i < ScreenRowList.size(); i++) {
                int rowlastspace = 0;
                ArrayList<TextInfo> Rowlist = ScreenRowList.get(i);
                for (int j = 0; j < Rowlist.size(); j++) {
                    TextInfo textinfo = Rowlist.get(j);
                    // Integer division keeps this at zero for any sum under 8000, so the 5-pixel
                    // minimum usually applies; e.g. an item 300 wide on a 1920 display moves 5 per
                    // frame.
                    int step = (textinfo.itemLength + ViewWidth)/8000*20;
                    if(step < 5)
                        step = 5;
                    // Left edge for this frame, so a new item first appears at ViewWidth - 5.
                    int spos = ViewWidth - textinfo.itemPos - step;
                    textinfo.itemPos += step;
                    // Gap between the item's right edge and the display's right edge; it reaches
                    // ViewWidth once the right edge passes x = 0.
                    rowlastspace = ViewWidth
                            - (textinfo.itemLength + spos);
                    if (rowlastspace >= ViewWidth) {
                        // item has scrolled off screen: drop it and revisit the same index
                        textinfo.item = null;
                        Rowlist.remove(j);
                        rowlastspace = 0;
                        j--;
                    } else {
                        //draw this item
                        if(lvisible)
                            canvas.drawBitmap( (Bitmap)(textinfo.item),
                                    spos,
                                    beginOrgn+roespace+roespace* i + 3, null);

                        Rowlist.set(j, textinfo);
                    }

                }

                if(i==0){ // 系统弹幕
                    //get system message
                    if (rowlastspace >= 50 || (rowlastspace == 0 && Rowlist.size()==0)) {

                        if(mSystemMessageCallback!=null) {
                            String s = mSystemMessageCallback.onGetText();
                            if (s != null) {

                                // A null from the callback leaves the row as it is, and the
                                // callback is asked again on the next frame.
                                TextInfo textinfo = new TextInfo(s, Color.YELLOW);
                                Rowlist.add(textinfo);
                            }
                        }
                    }

                }
                else{ // 普通弹幕
                    //get new message
                    if (rowlastspace >= 50 || (rowlastspace == 0 && Rowlist.size()==0)) {

                        String s = null;
                        int col = Color.WHITE;
                        if (mgetTextcallback != null) {
                            s = mgetTextcallback.onGetText();
                            if (s != null) {
                                // An optional #AARRGGBB prefix sets the colour and is removed from
                                // the text, e.g. "#FFFF0000hi" draws "hi" in opaque red.
                                Pattern pattern = Pattern.compile("^#[0-9a-fA-F]{8}");
                                Matcher m = pattern.matcher(s);
                                if (m.find()) {
                                    String val = m.group();
                                    col = Color.parseColor(val);
                                    s = s.substring(val.length());
                                }
                            }
                        }
                        if (s != null) {

                            // With Multicolor off, every ordinary message is white whatever its
                            // prefix.
                            TextInfo textinfo = new TextInfo(s, !Multicolor?Color.WHITE:col);
                            Rowlist.add(textinfo);
                        }
                    }
                }
            }

            // Only one row is added per frame, and growth stops at MaxRowGlobal - 1 rows, e.g.
            // three rows, indices 0 to 2, for a cap of 4.
            if (ScreenRowList.size() < MaxRowGlobal - 1) {
                // The first row is always the system row, created even when no system message is
                // available.
                if(ScreenRowList.size()==0){
                    ArrayList<TextInfo> RowTextList = new ArrayList<TextInfo>();

                    //add system message
                    if(mSystemMessageCallback!=null) {
                        String s = mSystemMessageCallback.onGetText();
                        if (s != null) {
                            TextInfo textinfo = new TextInfo(s, Color.YELLOW);
                            RowTextList.add(textinfo);
                        }
                    }

                    ScreenRowList.add(RowTextList);

                }else {

                    String s = null;
                    int col = Color.WHITE;
                    if (mgetTextcallback != null) {
                        s = mgetTextcallback.onGetText();
                        if (s != null) {
                            Pattern pattern = Pattern.compile("^#[0-9a-fA-F]{8}");
                            Matcher m = pattern.matcher(s);
                            if (m.find()) {
                                String val = m.group();
                                col = Color.parseColor(val);
                                s = s.substring(val.length());
                            }
                        }
                    }else{
                        Logger.e(" s = mgetTextcallback.onGetText() == null - 2");
                    }

                    // A new ordinary row is created only when there is text, so a null from the
                    // callback leaves the row count unchanged.
                    if (s != null) {

                        TextInfo textinfo = new TextInfo(s, !Multicolor?Color.WHITE:col);
                        ArrayList<TextInfo> RowTextList = new ArrayList<TextInfo>();
                        RowTextList.add(textinfo);
                        ScreenRowList.add(RowTextList);
                    }
                }
            }
            // Rows over the cap, such as after a position change lowers it from 6 to 4 while five
            // rows exist, are removed from the end down to three, nulling each item's bitmap
            // reference first; a cap of 0 or less skips this.
            if ((ScreenRowList.size() >= MaxRowGlobal) && MaxRowGlobal>0) {

                while(ScreenRowList.size() >= MaxRowGlobal){
                    int delLine = ScreenRowList.size() - 1;
                    ArrayList<TextInfo> Rowlist = ScreenRowList.get(delLine);
                    if(Rowlist != null){
                        while(Rowlist.size()>0){
                            int delCell = Rowlist.size()-1;
                            TextInfo textinfo = Rowlist.get(delCell);
                            if(textinfo != null){
                                textinfo.item = null;
                            }
                            Rowlist.remove(delCell);
                        }
                    }
                    ScreenRowList.remove(delLine);
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops settings changes from reaching the view once it leaves the window; initSettingData
        // must run again to register a new listener.
        SetupMgr.getInstance(getContext()).UnregisterSetupChangeNotify(mSetupNotify);
    }

    @Override
    public boolean isFocused() {
        // Always reports the view as unfocused, whatever its real focus state.
        return false;
    }

    // endregion
    // region Events

    public void setOnGetTextCallback(OnGetTextCallback _cb) {mgetTextcallback = _cb;}

    /**
     * Read by onDraw whenever the system row has room; while this is null, row 0 stays empty.
     */
    public void setOnGetSystemMessage(OnGetSystemMessage _cb) {mSystemMessageCallback = _cb;}

    /**
     * Stops only the drawing: items still scroll and new text is still fetched while hidden.
     */
    public void setVisible(boolean _show) {this.Visible = _show;}

    /**
     * Affects only messages built after the change; bitmaps already on screen keep their colour.
     */
    public void setMulticolor(boolean isMulticolor) {this.Multicolor = isMulticolor;}

    // endregion

    // region Get Methods
    public boolean getVisible(){return Visible;}

    /**
     * Returns the alpha as stored, which stays within 80..255 when set through
     * setMarqueeTextAlpha.
     */
    public float getOpacity(){return mAlpha;}

    public float getfontSize(){return mfontsize;}

    public int getTextPosIndex(){return mMarqePos;}

    /**
     * Pixel y offset added to every row; it is non-zero only for position 2.
     */
    public int getTextPosOrigin(){return beginOrgn;}

    public int getTextMaxRow(){return MaxRowGlobal;}

    public boolean getMulticolor() {return this.Multicolor;}

    // endregion

}
