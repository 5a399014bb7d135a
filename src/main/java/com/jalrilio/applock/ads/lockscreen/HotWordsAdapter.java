/*
 * Fills a caller-supplied card layout with hot words drawn at random from a BaseHotWord list, and
 * opens a link when one is tapped. notifyDatasetChanged draws ten distinct words. If all of the
 * first nine have images, it lays them out as three rows of three image tiles; otherwise it lays
 * out the first eight as four rows of two colored text chips. In search mode the tenth word
 * prefills a search box; otherwise the card title is shown. Every tap builds a URL from the search
 * format string or the word's own page link and passes it to openNews, which either starts a
 * viewer activity or sends a broadcast.
 */
package com.jalrilio.applock.ads.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.R;
import com.jalrilio.applock.util.LogWrapper;

import java.util.Random;

public class HotWordsAdapter {
	public static final int TYPE_NOSEARCH = 1;
	public static final int TYPE_SEARCH = 2;
	/**
	 * Background colors for text chips, chosen by index; index 0 is the default slot, the one that
	 * keeps the layout's text color and the only one getRandomNums may use more than once.
	 */
	private int[] mHotWordColor = {R.color.hot_word_text_bg_1,R.color.hot_word_text_bg_2,R.color.hot_word_text_bg_3,
			R.color.hot_word_text_bg_4,R.color.hot_word_text_bg_5,R.color.hot_word_text_bg_6};		
	private View mLayout;
	private LayoutInflater mInflater;
	private Context mContext;	
	private static final String TAG = "HotWordsAdapter";	
	private String TYPE_WEBPAGE = "webpage";
	/**
	 * Starts as TYPE_NOSEARCH; setType only takes effect at the next bind.
	 */
	private int mType = 1;
	/**
	 * Number of words displayed; one more than this is drawn so a tenth word can prefill the
	 * search box.
	 */
	private static final int HOT_WORD_SIZE = 9;
	private static final int HOT_WORD_TEXT_LEFT = 1;
	private static final int HOT_WORD_TEXT_RIGHT = 2;
	/**
	 * Used as a format string with the URL-encoded word as its single argument.
	 */
	private String mSearchUrl;
	/**
	 * Decides in openNews between opening the URL directly and broadcasting it.
	 */
	private boolean mIsFloatCurtain = false;

	public HotWordsAdapter(Context context,View layout,String url,boolean isFloatCurtain){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mSearchUrl = url;
		mIsFloatCurtain = isFloatCurtain;
	}
	public void setType(int type){
		mType = type;
	}
	
	/**
	 * Rebuilds the whole card; null data or a list that is too short shows the error row instead.
	 */
	public void notifyDatasetChanged(BaseHotWord mBaseHotWord){
		bindHotWord(mLayout, mBaseHotWord);
	}
	
	private void bindHotWordImage(LinearLayout linearLayout,ImageView imageView
		,TextView textView, final HotWordInfo hotWord) {
		LogWrapper.d(TAG, "bindHotWordImage");		
		Glide.with(mContext).load(hotWord.getImageUrl()).into(imageView);
		textView.setText(hotWord.getTitle());		
		linearLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// A word typed as webpage that has its own link opens that link; any other word
				// opens a search for its title.
				String url = getSearchUrl(mSearchUrl,hotWord.getTitle());
				if(!TextUtils.isEmpty(hotWord.getWordUrl()) && hotWord.getType().equals(TYPE_WEBPAGE)){
					url = hotWord.getWordUrl();	
				}
				openNews(url,hotWord.getTitle());
			}
		});
	}
	
	private void bindHotWordText(RelativeLayout relativeLayout
		,TextView textView, final HotWordInfo hotWord,int leftOrRight,int position) {
		LogWrapper.d(TAG, "bindHotWordText");		
		textView.setText(hotWord.getTitle());		
		// Only the default color slot keeps the layout's text color; every other background gets
		// text_color_0. Rows are freshly inflated on each bind, so no color from an earlier bind
		// lingers.
		if (mHotWordColor[position] != R.color.hot_word_text_bg_1) {
			textView.setTextColor(mContext.getResources().getColor(
					R.color.text_color_0));				
		}
		relativeLayout.setBackgroundColor(mContext.getResources().getColor(mHotWordColor[position]));		
		// The weight is the reciprocal of the title length, so a 4-character title gets 0.25 and
		// an 8-character one 0.125; an empty title keeps 1.
		float weight = 1;
		if (hotWord.getTitle().length() > 0) {
			weight = (float) 1 / (float) hotWord.getTitle().length();
		}
		// Each chip takes half the margin on its inner side, so the two chips of a row are
		// separated by the full hot_word_margin while the outer edges get none.
		int margin = mContext.getResources().getDimensionPixelOffset(R.dimen.hot_word_margin)/2;		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
		params.weight = weight;
		if (leftOrRight == HOT_WORD_TEXT_LEFT) {
			params.setMargins(0, margin, margin, margin);
		} else {
			params.setMargins(margin, margin, 0, margin);
		}
		relativeLayout.setLayoutParams(params);
		
		relativeLayout.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Same URL choice as in bindHotWordImage.
				String url = getSearchUrl(mSearchUrl,hotWord.getTitle());
				if(!TextUtils.isEmpty(hotWord.getWordUrl()) && hotWord.getType().equals(TYPE_WEBPAGE)){
					url = hotWord.getWordUrl();	
				}
				openNews(url,hotWord.getTitle());
			}
		});		
	}
	private String getSearchUrl(String url,String text){
		// For example, a word containing spaces is percent-encoded before it is substituted into
		// the format.
		return String.format(url, Uri.encode(text));
	}
	
	private void bindHotWord(View itemView,BaseHotWord mBaseHotWord) {
		LogWrapper.d(TAG, "bindHotWord");			
		SparseArray<HotWordInfo> mHotWordInfo = null;
		String title = "";
		if(mBaseHotWord != null){
			mHotWordInfo = randomHotWordInfo(mBaseHotWord.getHotWordList());	
			title = mBaseHotWord.getCardTitle();
		}
		final View searchView = itemView.findViewById(R.id.solo_search_box);
		TextView textView = (TextView) itemView.findViewById(R.id.hot_word_card_title);
		LinearLayout mHotWordLayout = (LinearLayout) itemView.findViewById(R.id.hot_word_layout);
		// Clears rows from any earlier bind so that repeated calls do not stack them.
		mHotWordLayout.removeAllViews();
		if (mHotWordInfo != null) {
			// Each branch only makes its own view visible; the other view keeps whatever
			// visibility it already had.
			if (mType == TYPE_SEARCH) {
				searchView.setVisibility(View.VISIBLE);
				final EditText editText = (EditText) searchView.findViewById(R.id.solo_scene_search_edit);
				// The word after the displayed ones prefills the search box
				HotWordInfo hotWordInfo = mHotWordInfo.get(HOT_WORD_SIZE);
				editText.setText(hotWordInfo.getTitle());
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				    @Override
				    public boolean onEditorAction(TextView v, int actionId,
		                                          KeyEvent event) {
			            boolean mConsumed = false;
	                    // IME_NULL covers the hardware Enter key as well as the listed keyboard
	                    // actions; returning true stops any further handling of the key.
	                    if (actionId == EditorInfo.IME_NULL
	                            || actionId == EditorInfo.IME_ACTION_DONE
	                            || actionId == EditorInfo.IME_ACTION_NEXT) {
	                    	String url = getSearchUrl(mSearchUrl,editText.getText().toString());	
    						openNews(url,editText.getText().toString());    						
	                        mConsumed = true;
	                    }
	                    return mConsumed;
				    }
				});
				searchView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						String url = getSearchUrl(mSearchUrl,editText.getText().toString());	
						openNews(url,editText.getText().toString());
					}
				});				
			} else {
				textView.setVisibility(View.VISIBLE);
				textView.setText(title);				
			}
			boolean hasImage = hasImage(mHotWordInfo);
			if(hasImage) {
				// Row i takes words 3i, 3i+1 and 3i+2, so the three rows use words 0-2, 3-5 and
				// 6-8.
				for(int i=0;i<3;i++) {
					HotWordInfo hotWordOne = mHotWordInfo.get(i*3+0);
					HotWordInfo hotWordTwo = mHotWordInfo.get(i*3+1);
					HotWordInfo hotWordThree = mHotWordInfo.get(i*3+2);
					LinearLayout item = (LinearLayout)getItemView(R.layout.item_hot_word_image);
					LinearLayout layoutOne = (LinearLayout) item.findViewById(R.id.hot_word_layout_one);
					ImageView imageOne = (ImageView) item.findViewById(R.id.hot_word_image_one);
					TextView textOne = (TextView) item.findViewById(R.id.hot_word_title_one);
					bindHotWordImage(layoutOne,imageOne,textOne,hotWordOne);
					
					LinearLayout layoutTwo = (LinearLayout) item.findViewById(R.id.hot_word_layout_two);
					ImageView imageTwo = (ImageView) item.findViewById(R.id.hot_word_image_two);
					TextView textTwo = (TextView) item.findViewById(R.id.hot_word_title_two);
					bindHotWordImage(layoutTwo,imageTwo,textTwo,hotWordTwo);
					
					LinearLayout layoutThree = (LinearLayout) item.findViewById(R.id.hot_word_layout_three);
					ImageView imageThree = (ImageView) item.findViewById(R.id.hot_word_image_three);
					TextView textThree = (TextView) item.findViewById(R.id.hot_word_title_three);
					bindHotWordImage(layoutThree,imageThree,textThree,hotWordThree);
					
					mHotWordLayout.addView(item);
				}
			}else {
				// getRandomNums(7) returns eight color slots, one for each text chip.
				int[] index = getRandomNums(7);
				// i runs 0, 2, 4, 6, giving four rows of two; word 8 is not shown in text mode.
				for (int i = 0; (i + 2) <= HOT_WORD_SIZE; i += 2) {
					HotWordInfo hotWordOne = mHotWordInfo.get(i);
					HotWordInfo hotWordTwo = mHotWordInfo.get(i + 1);
					LinearLayout item = (LinearLayout)getItemView(R.layout.item_hot_word_text);
					RelativeLayout layoutOne = (RelativeLayout) item.findViewById(R.id.hot_word_layout_one);
					TextView textOne = (TextView) item.findViewById(R.id.hot_word_title_one);
					bindHotWordText(layoutOne,textOne,hotWordOne,HOT_WORD_TEXT_LEFT,index[i]);
					RelativeLayout layoutTwo = (RelativeLayout) item.findViewById(R.id.hot_word_layout_two);
					TextView textTwo = (TextView) item.findViewById(R.id.hot_word_title_two);
					bindHotWordText(layoutTwo,textTwo,hotWordTwo,HOT_WORD_TEXT_RIGHT,index[i+1]);
					mHotWordLayout.addView(item);
				}
			}
		}else {
			LogWrapper.d(TAG, "random HotWord Info == null");	
			// Both the search box and the title are hidden so only the error row remains.
			searchView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			LinearLayout item = (LinearLayout) getItemView(R.layout.item_hot_word_error);
			mHotWordLayout.addView(item);
		}
	}
	
	private SparseArray<HotWordInfo> randomHotWordInfo(SparseArray<HotWordInfo> hotWordInfo) {
		SparseArray<HotWordInfo> mHotWordInfo;
		// Fewer than ten words cannot fill nine slots plus the search prefill, so null is returned
		// and bindHotWord shows the error row.
		if (hotWordInfo == null || hotWordInfo.size() < HOT_WORD_SIZE + 1) {
			mHotWordInfo = null;
		} else {
			LogWrapper.d(TAG, "randomHotWordInfo, hotWordInfo.size() = "+hotWordInfo.size());
			mHotWordInfo = new SparseArray<HotWordInfo>();
			// Marks source positions already taken; the loop retries random picks until it hits an
			// unused one, which always ends because the source holds at least ten entries.
			boolean[] flag = new boolean[hotWordInfo.size()];
			for (int i = 0; i < HOT_WORD_SIZE+1; i++) {
				int index = 0;
				Random rd = new Random();
				index = rd.nextInt(hotWordInfo.size());
				while (flag[index]) {
					index = rd.nextInt(hotWordInfo.size());
				}
				flag[index] = true;
				// The result is keyed 0 to 9 in draw order.
				mHotWordInfo.append(i, hotWordInfo.get(index));
			}
		}
		return mHotWordInfo;
	}
	
	private boolean hasImage(SparseArray<HotWordInfo> hotWordInfo) {
		boolean hasImage = false;		
		// Only the nine displayed words are checked, so the tenth may lack an image; any word
		// without one sends the card to text mode.
		for(int i=0;i<HOT_WORD_SIZE;i++) {
			if(!hotWordInfo.get(i).getHasImage()) {
				hasImage = false;
				break;
			}
			hasImage = true;
		}
		return hasImage;
	}
	
	private void openNews(String url,String title) {
		// Direct path: opens the URL in whatever handles ACTION_VIEW; NEW_TASK lets this start
		// from a non-Activity context. Any failure, such as no handler being found, is printed and
		// the listener is skipped.
		if(mIsFloatCurtain){
			try {
				Uri uri = Uri.parse(url);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mContext.startActivity(intent);
		        if(mOnOpenNewsListener != null) {
		        	mOnOpenNewsListener.onOpenNews();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}else {
			// Broadcast path: passes the URL and title to a receiver; the listener is not called
			// on this path.
			Intent intent = new Intent("APPLOCK_ACTION_NEWS");
			intent.putExtra("EXTRA_ACTION_NEWS", 0);
			intent.putExtra("EXTRA_NEWS_URL", url);
			intent.putExtra("EXTRA_NEWS_TITLE", title);	
			mContext.sendBroadcast(intent);
		}
	}
	
	private View getItemView(int itemResId){
		// With a null parent, the row's root layout params come from addView rather than from the
		// XML.
		return mInflater.inflate(itemResId, null);
	}
	
	public interface OnOpenNewsListener {
		public void onOpenNews();
	}
	
	/**
	 * Called only after openNews has started a view activity successfully.
	 */
	private OnOpenNewsListener mOnOpenNewsListener;
	
    /**
     * Despite its name, this registers the OnOpenNewsListener.
     */
    public void setOnShowListener(OnOpenNewsListener listener) {
        mOnOpenNewsListener = listener;
    } 
	
    // For each pair, picks an unused non-default color and puts it randomly on one side, the default color on the other
    @SuppressLint("UseValueOf")
	private int[] getRandomNums(int n) {
		// The array has size n+1 and is filled in pairs at i and i+1; n=7 gives four pairs, drawn
		// from the five non-default slots.
		int[] randomNums = new int[n+1];
		int[] randomTwo = new int[2];
		boolean[] flag = new boolean[mHotWordColor.length];		
		for(int i=0;i+2<=n+1;){			
			int index = 0;
			Random rd = new Random();
			Integer k = new Integer(0);
			index = rd.nextInt(mHotWordColor.length);
			// Slot 0 is excluded here because it is added as the partner, and flag keeps each
			// non-default color to a single pair.
			while (index == 0 || flag[index]) {
				index = rd.nextInt(mHotWordColor.length);				
			}
			flag[index] = true;				
			randomTwo[0] = index;
			randomTwo[1] = 0;
			Random rt = new Random();
			// k chooses which side gets the color: with index 3, k=0 yields [3,0] and k=1 yields
			// [0,3].
			k = rt.nextInt(randomTwo.length);
			randomNums[i] = randomTwo[k];
			if(k == 0){
				randomNums[i+1] = randomTwo[k+1];
			}else{
				randomNums[i+1] = randomTwo[k-1];				
			}
			i = i+2;
		}
		return randomNums;
	}	
}
