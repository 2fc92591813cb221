/*
 * Turns emoticon text codes into inline images. The constructor loads the code strings from a
 * string-array resource and pairs each one, by index, with a drawable id in two parallel tables:
 * one for the default images and one for the alternate images. It then compiles a single
 * alternation regex over all the codes. replace and replaceRev scan a text with that shared
 * pattern and draw an ImageSpan over each match; they differ only in which map supplies the
 * drawable. The static helpers look up resource ids by name through UZResourcesIDFinder and fall
 * back to the compiled R id.
 */
package com.dorrobex.battlestandard;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.teltaria.zhanqiAndroidPad.R;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both id tables hold 31 entries (codes 0 to 30) and are filled once, when the class loads,
 * through drawableID. Position i in either table belongs to position i of the text array, so the
 * resource array must list its codes in that same order.
 */
public class SmileyParser {
	/**  
     * 定义了1个数组，保存了默认图片对应的资源ID  
     */  
	public static final int DEFAULT_SMILEY_RES_IDS[] = {
		drawableID("emotion_0", R.drawable.emotion_0),
		drawableID("emotion_1", R.drawable.emotion_1),
		drawableID("emotion_2", R.drawable.emotion_2),
		drawableID("emotion_3", R.drawable.emotion_3),
		drawableID("emotion_4", R.drawable.emotion_4),
		drawableID("emotion_5", R.drawable.emotion_5),
		drawableID("emotion_6", R.drawable.emotion_6),
		drawableID("emotion_7", R.drawable.emotion_7),
		drawableID("emotion_8", R.drawable.emotion_8),
		drawableID("emotion_9", R.drawable.emotion_9),
		drawableID("emotion_10", R.drawable.emotion_10),
		drawableID("emotion_11", R.drawable.emotion_11),
		drawableID("emotion_12", R.drawable.emotion_12),
		drawableID("emotion_13", R.drawable.emotion_13),
		drawableID("emotion_14", R.drawable.emotion_14),
		drawableID("emotion_15", R.drawable.emotion_15),
		drawableID("emotion_16", R.drawable.emotion_16),
		drawableID("emotion_17", R.drawable.emotion_17),
		drawableID("emotion_18", R.drawable.emotion_18),
		drawableID("emotion_19", R.drawable.emotion_19),
		drawableID("emotion_20", R.drawable.emotion_20),
		drawableID("emotion_21", R.drawable.emotion_21),
		drawableID("emotion_22", R.drawable.emotion_22),
		drawableID("emotion_23", R.drawable.emotion_23),
		drawableID("emotion_24", R.drawable.emotion_24),
		drawableID("emotion_25", R.drawable.emotion_25),
		drawableID("emotion_26", R.drawable.emotion_26),
		drawableID("emotion_27", R.drawable.emotion_27),
		drawableID("emotion_28", R.drawable.emotion_28),
		drawableID("emotion_29", R.drawable.emotion_29),
		drawableID("emotion_30", R.drawable.emotion_30),
	};            
	/**  
     * 定义了1个数组，保存了备用图片对应的资源ID  
     */
	public static final int DEFAULT_SMILEY_RESREV_IDS[] = {
		drawableID("emotion_0x27", R.drawable.emotion_0x27),
		drawableID("emotion_1x27", R.drawable.emotion_1x27),
		drawableID("emotion_2x27", R.drawable.emotion_2x27),
		drawableID("emotion_3x27", R.drawable.emotion_3x27),
		drawableID("emotion_4x27", R.drawable.emotion_4x27),
		drawableID("emotion_5x27", R.drawable.emotion_5x27),
		drawableID("emotion_6x27", R.drawable.emotion_6x27),
		drawableID("emotion_7x27", R.drawable.emotion_7x27),
		drawableID("emotion_8x27", R.drawable.emotion_8x27),
		drawableID("emotion_9x27", R.drawable.emotion_9x27),
		drawableID("emotion_10x27", R.drawable.emotion_10x27),
		drawableID("emotion_11x27", R.drawable.emotion_11x27),
		drawableID("emotion_12x27", R.drawable.emotion_12x27),
		drawableID("emotion_13x27", R.drawable.emotion_13x27),
		drawableID("emotion_14x27", R.drawable.emotion_14x27),
		drawableID("emotion_15x27", R.drawable.emotion_15x27),
		drawableID("emotion_16x27", R.drawable.emotion_16x27),
		drawableID("emotion_17x27", R.drawable.emotion_17x27),
		drawableID("emotion_18x27", R.drawable.emotion_18x27),
		drawableID("emotion_19x27", R.drawable.emotion_19x27),
		drawableID("emotion_20x27", R.drawable.emotion_20x27),
		drawableID("emotion_21x27", R.drawable.emotion_21x27),
		drawableID("emotion_22x27", R.drawable.emotion_22x27),
		drawableID("emotion_23x27", R.drawable.emotion_23x27),
		drawableID("emotion_24x27", R.drawable.emotion_24x27),
		drawableID("emotion_25x27", R.drawable.emotion_25x27),
		drawableID("emotion_26x27", R.drawable.emotion_26x27),
		drawableID("emotion_27x27", R.drawable.emotion_27x27),
		drawableID("emotion_28x27", R.drawable.emotion_28x27),
		drawableID("emotion_29x27", R.drawable.emotion_29x27),
		drawableID("emotion_30x27", R.drawable.emotion_30x27),
	};                    
	/**  
     * 和图片对应的文字内容  
     */   
	public static String[] mSmileyTexts;
	/**  
     * 文字内容数组的资源ID  
     */   
	public final static int DEFAULT_SMILEY_TEXTS = arrayID("default_smiley_texts", R.array.default_smiley_texts);
	/**  
     * 哈希表，保存内容文字和资源ID的映射关系，方便快速进行ID查询  
     */    
	public HashMap<String, Integer> mSmileyToRes;
	/**  
     * 哈希表，保存内容文字和备用资源ID的映射关系，方便快速进行ID查询  
     */    
	public HashMap<String, Integer> mSmileyToResRev;
	/**  
     * 正则表达式模式  
     */  
	public Pattern mPattern;
	/**  
     * 上下文，获取资源用  
     */  
	private Context mContext;

	/**
	 * Order matters here: the text array must be filled before the maps and the pattern are built,
	 * because all three read it.
	 */
	public SmileyParser(Context context) {
		mContext = context;
		String[] smile = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
		// mSmileyTexts is static, so every instance shares it and each constructor call replaces
		// it with a new copy.
		mSmileyTexts = new String[smile.length];
		for (int i = 0; i < mSmileyTexts.length; i++) {
			mSmileyTexts[i] = smile[i];
		}
		// 建立文字对应资源的哈希表  
		mSmileyToRes = buildSmileyToRes();   
		mSmileyToResRev = buildSmileyToResRev();
		// 创建正则表达式规则  
		mPattern = buildPattern();    
	}

	/** 
	 * 建立文字对应资源的哈希表，方便替换时进行查询  
	 */

	private HashMap<String, Integer> buildSmileyToRes() {
		// Throws unless exactly 31 texts were loaded. This also keeps an empty text array from
		// reaching buildPattern, where it would produce the pattern ")", which Pattern.compile
		// rejects.
		if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// If a text appears twice, only its last id is kept, because put overwrites.
			smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
		}
		return smileyToRes;
	}

	/** 
	 * 建立文字对应备用资源的哈希表，方便替换时进行查询  
	 */

	private HashMap<String, Integer> buildSmileyToResRev() {
		if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
			throw new IllegalStateException("Smiley resource ID/text mismatch");
		}

		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
		for (int i = 0; i < mSmileyTexts.length; i++) {
			// Uses the same index pairing as buildSmileyToRes, but with the alternate drawables.
			smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RESREV_IDS[i]);
		}
		return smileyToRes;
	}

	/** 
	 * 通过文字内容建立1个正则表达式模式对象  
	 */   
	private Pattern buildPattern() {
		// The capacity is only a starting size; the builder grows as needed.
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		patternString.append('(');
		for (String s : mSmileyTexts) {    
			// 将文字作为字面量加入，避免其中的特殊符号被当作正则语法
			patternString.append(Pattern.quote(s));  
            // Example: the texts a and b give (\Qa\E|\Qb\E|, and the final bar is then swapped for
            // a closing parenthesis.
            patternString.append('|');
		}  
        //将上面生成的字符串patternString末尾多余的“|”替换为“)”  
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		// At each position the alternation tries codes in array order. If a code is a prefix of a
		// later code, the shorter one wins: with ab listed before ab2, the text ab2 matches only
		// ab.
		return Pattern.compile(patternString.toString());   
	}

	/**  
     * 将文本中的相应符号转换成表情。  
     */   
	public CharSequence replace(CharSequence text) {
		// Null or empty input is returned as it is, without building anything.
		if(text==null || "".equals(text.toString())){
			return text;
		}
		// The builder copies the text. The codes stay in it, and the ImageSpan only draws over
		// them.
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// 查找特定字符串  
		Matcher matcher = mPattern.matcher(text);
		// Each find starts after the previous match, so matches never overlap.
		while (matcher.find()) {
			// Every match is one of the texts used to build both the pattern and the map, so the
			// lookup finds an id, which is unboxed to int.
			int resId = mSmileyToRes.get(matcher.group()); 
			// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either edge of a code stays
			// outside its image span.
			builder.setSpan(new ImageSpan(mContext, resId),matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**  
     * 将文本中的相应符号转换成备用表情。  
     */   
	public CharSequence replaceRev(CharSequence text) {
		if(text==null || "".equals(text.toString())){
			return text;
		}
	
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// 查找特定字符串  
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// The only difference from replace: the alternate drawable table supplies the image.
			int resId = mSmileyToResRev.get(matcher.group()); 
			builder.setSpan(new ImageSpan(mContext, resId),matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	//取得drawable资源ID
	public static int drawableID(String resName,int resID){
		// Looks the drawable up by name first. A result of 0 means the name was not found, so the
		// id compiled into R is used instead. The helpers below apply the same rule to other
		// resource types.
		int resourceID = UZResourcesIDFinder.getResDrawableID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
	
	//取得array资源ID
	public static int arrayID(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResArrayID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
	
	//取得Id资源ID
	public static int resID(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResIdID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
	
	//取得layout资源ID
		public static int layoutID(String resName,int resID){
			int resourceID = UZResourcesIDFinder.getResLayoutID(resName);
			if (resourceID != 0){
				return resourceID;
			} else {
				return resID;
			}
		}
	
	/**
	 * Returns the id of a bool resource, not its boolean value, with the same fallback.
	 */
	public static int resBoolean(String resName,int resID){
		int resourceID = UZResourcesIDFinder.getResBoolID(resName);
		if (resourceID != 0){
			return resourceID;
		} else {
			return resID;
		}
	}
}
