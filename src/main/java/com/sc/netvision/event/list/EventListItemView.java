/*
 * Lays out one event-list row with a RelativeLayout: a device icon pinned left, a "more" icon
 * pinned right, and a two-line text column stretched between them. The top line holds the device
 * name and channel, and the bottom line holds the event time and a right-aligned event type. Data
 * is the row's model, and its copy constructor lets a caller duplicate an entry field by field.
 * updateView takes a Data but changes nothing.
 */
package com.sc.netvision.event.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvision.lib.BaseUtils;
import com.sc.netvisionpro.compact.utils.Utils;

public class EventListItemView extends LinearLayout {

	private ImageView ivDevIcon = null;
	private ImageView ivHasMore = null;
	private MyBoldBigTextView tvDevName = null;
	private MyDefaultTextView tvDevChannel = null;
	private MyDefaultTextView tvEvtTime = null;
	private MyDefaultTextView tvEvtType = null;

	/**
	 * Plain event record with public fields; channelSeq starts at 0 and the strings start as null.
	 */
	public static final class Data {
		public String sDevName;
		public String sDevType;
		public String sEvtTime;
		public String sEvtType;
		public String sFullTime;
		public String sTimeZone;
		public String sStatus;
		public String sOLClips;
		public int channelSeq = 0;
		public Data()
		{
			
		}
		
		/**
		 * Field-by-field copy, so changing the copy's fields leaves the source's fields unchanged.
		 */
		public Data(Data d){
			sDevName= d.sDevName;
			sDevType = d.sDevType;
			sEvtTime = d.sEvtTime;
			sEvtType = d.sEvtType;
			sFullTime = d.sFullTime;
			sOLClips = d.sOLClips;
			sStatus= d.sStatus;
			channelSeq = d.channelSeq;
		}
	}

	public EventListItemView(Context context) {
		super(context);
		initialize(context);
	}

	public EventListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		// default UI objects
		// home
		RelativeLayout home = new RelativeLayout(context);
		ivDevIcon = new ImageView(context);
		tvDevName = new MyBoldBigTextView(context);
		tvDevChannel = new MyDefaultTextView(context);
		tvEvtTime = new MyDefaultTextView(context);
		tvEvtType = new MyDefaultTextView(context);
		ivHasMore = new ImageView(context);
		// IDs
		ivDevIcon.setId(1);
		ivHasMore.setId(2);

		RelativeLayout.LayoutParams rlDevIcon = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlDevIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlDevIcon.addRule(RelativeLayout.CENTER_VERTICAL);
		home.addView(ivDevIcon, rlDevIcon);

		RelativeLayout.LayoutParams rlHasMore = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rlHasMore.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlHasMore.addRule(RelativeLayout.CENTER_VERTICAL);
		home.addView(ivHasMore, rlHasMore);

		// main
		LinearLayout main = new LinearLayout(context);
		main.setOrientation(VERTICAL);

		LinearLayout llDevChannel = new LinearLayout(context);
		llDevChannel.setOrientation(HORIZONTAL);
		// A long device name is cut with an ellipsis at the end instead of pushing the channel
		// text off the row.
		tvDevName.setEllipsize(TextUtils.TruncateAt.END);
		llDevChannel.addView(tvDevName);
		llDevChannel.addView(tvDevChannel);
		main.addView(llDevChannel, BaseUtils.lpFW);

		// bottom
		LinearLayout botm = new LinearLayout(context);
		botm.setOrientation(HORIZONTAL);
		botm.addView(tvEvtTime, Utils.lpWW);
		// The type view takes the width left after the time and right-aligns its text, so time and
		// type sit at opposite ends of the bottom line.
		tvEvtType.setGravity(Gravity.RIGHT);
		tvEvtType.setEllipsize(TextUtils.TruncateAt.END);
		botm.addView(tvEvtType, Utils.lpFW);
		main.addView(botm, Utils.lpFW);

		RelativeLayout.LayoutParams rlMain = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The fill-parent width is bounded by the two icons, so the column fills only the space
		// between them.
		rlMain.addRule(RelativeLayout.LEFT_OF, ivHasMore.getId());
		rlMain.addRule(RelativeLayout.RIGHT_OF, ivDevIcon.getId());
		home.addView(main, rlMain);
		
		addView(home, Utils.lpFF);
	}// end initialize()

	public void updateView(Data d) {

	}

}// end EventListItemView
