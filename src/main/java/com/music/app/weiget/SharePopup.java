/*
 * Bottom-anchored share sheet that lists seven share targets in a grid and reports the tapped
 * position to a listener. The names and imgs arrays run in parallel, indexed by grid position, and
 * ShareAdapter reads both, so an entry must be added to each at the same index. A tap on any grid
 * item or on cancel dismisses the sheet; only grid taps reach the listener.
 */
package com.music.app.weiget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.app.utils.Constants;
import com.wellavex.xueshenggongkaike.R;

/**
 * 分享信息弹窗
 */
public class SharePopup extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {
	
	private String[] names = {"新浪微博","QQ空间","QQ","微信好友","微信朋友圈","微信收藏","在浏览器中打开"};
	private int[] imgs = {R.drawable.share_sina,R.drawable.share_qzone,R.drawable.share_qq,R.drawable.share_wechat,R.drawable.share_wechat_moments,R.drawable.share_wechat_favorite,R.drawable.share_explorer};
	private OnShareItemClickListener listener;//按钮点击监听
	/**
	 * Kept for inflation and for the screen width, since the inner adapter also inflates with it.
	 */
	private Context context;
	
	public SharePopup(Context context) {
		super(context,R.style.CustomProgressDialog);
		this.context = context;
		setCanceledOnTouchOutside(false);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int width = Constants.getScreenWidth(context);
		
		View layout = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
		//取消
		layout.findViewById(R.id.share_popup_cancel).setOnClickListener(this);
		//选择项
		GridView gridView = (GridView)layout.findViewById(R.id.share_popup_grid);
		gridView.setOnItemClickListener(this);
		ShareAdapter adapter = new ShareAdapter();
		gridView.setAdapter(adapter);
		
		//底部弹出
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Setting gravity on the window attributes makes the sheet sit at the bottom edge,
		// spanning the full screen width given below.
		params.gravity = Gravity.BOTTOM;
		
		setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		dismiss();
		if(listener != null){
			// The value passed is the index into names, for example 3 for the fourth entry, and
			// not a resource id.
			listener.onShareItemClick(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_popup_cancel:
			dismiss();
			break;
		}
	}
	
	/**
	 * 点击监听
	 */
	public void setOnShareItemClickListener(OnShareItemClickListener listener){
		this.listener = listener;
	}
	
	public interface OnShareItemClickListener{
		public void onShareItemClick(int dialogID);
	}
	
	/**
	 * 分享适配
	 */
	class ShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count follows names; imgs must have at least as many entries, or getView throws.
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, and convertView is not used.
			View view = LayoutInflater.from(context).inflate(R.layout.share_item, null);
			ImageView img = (ImageView)view.findViewById(R.id.share_item_img);
			TextView name = (TextView)view.findViewById(R.id.share_item_name);
			name.setText(names[position]);
			img.setImageResource(imgs[position]);
			return view;
		}
	}
}
