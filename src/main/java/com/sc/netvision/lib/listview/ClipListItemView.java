/*
 * Builds one clip row: a device icon on the left, an arrow icon on the right and, between them, a
 * column with the device name and channel on top and the clip time and duration below. The
 * constructor stores the two drawable ids and builds the widgets once. updateView then fills them
 * from a Data entry and can be called again on a recycled row. Data also holds sUrlClip and
 * bClipOnHMG, which the row does not display.
 */
package com.sc.netvision.lib.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sc.lib.ui.MyBoldBigTextView;
import com.sc.lib.ui.MyDefaultTextView;
import com.sc.netvision.lib.BaseUtils;
import com.sc.netvisionpro.compactii.R;

public class ClipListItemView extends LinearLayout {
	public static final class Data {
		public String sDevName;
		public String sClpTime;
		public String sClpDura;
		public String sUrlClip;
		public boolean bClipOnHMG;
		public int channelSeq;
		public Data() {
		}
		/**
		 * Copy constructor taking all six fields from d.
		 */
		public Data(Data d) {
			this.sDevName = d.sDevName;
			this.sClpTime = d.sClpTime;
			this.sClpDura = d.sClpDura;
			this.sUrlClip = d.sUrlClip;
			this.bClipOnHMG = d.bClipOnHMG;
			this.channelSeq = d.channelSeq;
		}
	}
	private int rDevice = 0;
	private int rArrow = 0;
	private ImageView ivDevIcon = null;
	private ImageView ivHasMore = null;
	private MyBoldBigTextView tvDevName = null;
	private MyDefaultTextView tvDevChannel = null;
	private MyDefaultTextView tvEvtTime = null;
	private MyDefaultTextView tvEvtDura = null;

	public ClipListItemView(Context context, int rDevice, int rArrow) {
		super(context);
		this.rDevice = rDevice;
		this.rArrow = rArrow;
		initialize(context);
	}
	private void initialize(Context context) {
		RelativeLayout home = new RelativeLayout(context);
		ivDevIcon = new ImageView(context);
		tvDevName = new MyBoldBigTextView(context);
		tvDevChannel = new MyDefaultTextView(context);
		tvEvtTime = new MyDefaultTextView(context);
		tvEvtDura = new MyDefaultTextView(context);
		ivHasMore = new ImageView(context);
		
		// The ids let the RelativeLayout rules below place the text column RIGHT_OF the icon and
		// LEFT_OF the arrow; they need only differ within this row.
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

		LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llDevChannel = new LinearLayout(context);
		llDevChannel.setOrientation(LinearLayout.HORIZONTAL);
		tvDevName.setEllipsize(TextUtils.TruncateAt.END);
		llDevChannel.addView(tvDevName);
		llDevChannel.addView(tvDevChannel);
		main.addView(llDevChannel, BaseUtils.lpFW);
		
		LinearLayout botm = new LinearLayout(context);
		botm.setOrientation(LinearLayout.HORIZONTAL);
		botm.addView(tvEvtTime, BaseUtils.lpWW);
		// The duration is right-aligned within its fill-width slot.
		tvEvtDura.setGravity(Gravity.RIGHT);
		tvEvtDura.setEllipsize(TextUtils.TruncateAt.END);
		botm.addView(tvEvtDura, BaseUtils.lpFW);
		main.addView(botm, BaseUtils.lpFW);
		
		RelativeLayout.LayoutParams rlMain = new RelativeLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With both side rules, the fill-width column stretches only across the space left between
		// the two icons.
		rlMain.addRule(RelativeLayout.LEFT_OF, ivHasMore.getId());
		rlMain.addRule(RelativeLayout.RIGHT_OF, ivDevIcon.getId());
		home.addView(main, rlMain);
		
		addView(home, BaseUtils.lpFF);
	}
	public void updateView(Data d) {
		tvDevName.setText(d.sDevName);
		// The label starts with three spaces to separate it from the device name.
		String channelNum = "   ";
		channelNum += getResources().getString(R.string.lv_dev_video_server_channel);
		// A channelSeq of 0 drops the label and leaves just the three spaces; otherwise, for
		// example, 2 gives three spaces, the channel label, a space and "2".
		if (d.channelSeq != 0)
			channelNum += " " + String.valueOf(d.channelSeq);
		else
			channelNum = "   ";
		tvDevChannel.setText(channelNum);
		tvEvtTime.setText(d.sClpTime);
		tvEvtDura.setText(d.sClpDura);
		// Icons are set on each update, so a reused row still shows this row's resources.
		ivDevIcon.setImageResource(rDevice);
		ivHasMore.setImageResource(rArrow);
	}
}
