/*
 * Looks up the eight shared title bar views once, by fixed resource IDs, and then reconfigures
 * them through preset methods. Each preset puts a back button on the left and then sets the title
 * and right-hand content. Callers build it after the layout containing the title bar has been set,
 * then call one preset and may also change the public view fields directly, as the hub activities
 * do.
 */
package com.solmeno.id.help;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmeno.id2ui.am.R;

/**
 * 页头辅助类：简化设置页面头部的操作
 *
 */
public class TitlebarHelp {
	/**标题栏按钮（titlebar左）*/
	public Button btTitlebarLeft;
	/**标题栏按钮（titlebar右）*/
	public Button btTitlebarRight;
	/**标题栏标题*/
	public TextView tvTitlebarName;
	/**页面顶部标题标识*/
	public ImageView ivIco;
	/**顶部左侧文本*/
	public TextView tvTitlebarLeft;
	/**顶部右侧文本*/
	public TextView tvTitlebarRight;
	/**顶部左侧图标*/
	public ImageView ivTitlebarLeft;
	/**顶部右侧图标*/
	public ImageView ivTitlebarRight;
	
	/**
	 * Source of resources for the back label, the padding dimension and the title strings; it
	 * comes from whichever view or activity built this object.
	 */
	private Context context;

	/**
	 * 构造函数：按钮资源初始化
	 * @param view：在activity中调用getWindow().getDecorView()对象。
	 */
	public TitlebarHelp (View view) {
		// Each lookup returns null when the ID is absent from the view tree, so the passed view
		// must already contain the title bar; the decor view covers the whole window once
		// setContentView has run.
		this.context = view.getContext();
		this.btTitlebarLeft = (Button)view.findViewById(R.id.bt_titlebar_left);
		this.btTitlebarRight = (Button)view.findViewById(R.id.bt_titlebar_right);
		this.tvTitlebarName = (TextView)view.findViewById(R.id.tv_titlebar_name);
		this.ivIco = (ImageView)view.findViewById(R.id.iv_titlebar_pic);
		this.tvTitlebarLeft = (TextView)view.findViewById(R.id.tv_titlebar_left);
		this.tvTitlebarRight = (TextView)view.findViewById(R.id.tv_titlebar_right);
		this.ivTitlebarLeft = (ImageView)view.findViewById(R.id.iv_titlebar_left);
		this.ivTitlebarRight = (ImageView)view.findViewById(R.id.iv_titlebar_right);
	}

	/**
	 * 构造函数：按钮资源初始化
	 * @param activity
	 */
	public TitlebarHelp (Activity activity) {
		// Activity lookups search the content set by setContentView, so this constructor must run
		// after it or all eight fields stay null.
		this.context = activity; 
		this.btTitlebarLeft = (Button)activity.findViewById(R.id.bt_titlebar_left);
		this.btTitlebarRight = (Button)activity.findViewById(R.id.bt_titlebar_right);
		this.tvTitlebarName = (TextView)activity.findViewById(R.id.tv_titlebar_name);
		this.ivIco = (ImageView)activity.findViewById(R.id.iv_titlebar_pic);
		this.tvTitlebarLeft = (TextView)activity.findViewById(R.id.tv_titlebar_left);
		this.tvTitlebarRight = (TextView)activity.findViewById(R.id.tv_titlebar_right);
		this.ivTitlebarLeft = (ImageView)activity.findViewById(R.id.iv_titlebar_left);
		this.ivTitlebarRight = (ImageView)activity.findViewById(R.id.iv_titlebar_right);
	}

	/**
	 * 页头左边显示返回按钮，标题和右边显示文本。
	 * @param titleNameRes：标题名称资源ID
	 * @param tvRightRes：右边文本资源ID
	 */
	public void setBackTvNameTvRight(int titleNameRes, int tvRightRes) {
		// Every preset repeats the same left-side setup: the back icon is drawn left of the button
		// text, padding is read from a dimension and truncated to whole pixels, the label is set
		// to back, and the separate left text view is hidden.
		this.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		this.btTitlebarLeft.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.titlebar_bt_padding));
		this.btTitlebarLeft.setText(context.getResources().getString(R.string.back));
		this.tvTitlebarLeft.setVisibility(View.GONE);

		this.tvTitlebarName.setText(context.getResources().getString(titleNameRes));
		this.ivIco.setVisibility(View.GONE);
		
		// Only the right text is set; the right button's visibility stays as the layout or an
		// earlier call left it.
		this.tvTitlebarRight.setText(tvRightRes);
	}

	/**
	 * 页头左边显示返回按钮，中间显示图标，右边显示文本。
	 * @param tvRightRes：右边文本资源ID
	 */
	public void setBackIvIcomTvRight(int tvRightRes) {
		this.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		this.btTitlebarLeft.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.titlebar_bt_padding));
		this.btTitlebarLeft.setText(context.getResources().getString(R.string.back));
		this.tvTitlebarLeft.setVisibility(View.GONE);
	
		// The title text is hidden and the center image is shown in its place; the image itself is
		// set through setIvIco.
		this.tvTitlebarName.setVisibility(View.GONE);
		this.ivIco.setVisibility(View.VISIBLE);
		
		this.tvTitlebarRight.setText(tvRightRes);
	}
	
	/**
	 * 页头左边显示返回按钮资源，标题显示文本，其他不显示
	 * @param titleNameRes：标题名称资源ID
	 */
	public void setBackTvname(int titleNameRes) {
		this.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		this.btTitlebarLeft.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.titlebar_bt_padding));
		this.btTitlebarLeft.setText(context.getResources().getString(R.string.back));
		this.tvTitlebarLeft.setVisibility(View.GONE);
	
		// The int overload of setText resolves the string resource itself, so the result matches
		// the String overload below that uses getString.
		this.tvTitlebarName.setText(titleNameRes);
		this.ivIco.setVisibility(View.GONE);
		
		// Both right-hand views are hidden, so the bar shows only the back button and the title.
		this.btTitlebarRight.setVisibility(View.GONE);
		this.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	/**
	 * 页头左边显示返回按钮资源，标题显示文本，其他不显示
	 * @param titleName：标题名称
	 */
	public void setBackTvname(String titleName) {
		this.btTitlebarLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
		this.btTitlebarLeft.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.titlebar_bt_padding));
		this.btTitlebarLeft.setText(context.getResources().getString(R.string.back));
		this.tvTitlebarLeft.setVisibility(View.GONE);
		
		this.tvTitlebarName.setText(titleName);
		this.ivIco.setVisibility(View.GONE);
		
		this.btTitlebarRight.setVisibility(View.GONE);
		this.tvTitlebarRight.setVisibility(View.GONE);
	}
	
	/**
	 * 标题名称显示
	 * @param titleName：标题名称
	 */
	public void setTitleName(String titleName) {
		// Changes only the title text and leaves visibility alone, so after setBackIvIcomTvRight
		// the new text stays hidden.
		this.tvTitlebarName.setText(titleName);
	}

	/**
	 * 页头中间的标题名称显示为图片
	 * @param res：图片资源ID
	 */
	public void setIvIco(int res) {
		// Sets the image without making it visible; setBackIvIcomTvRight is what shows it.
		this.ivIco.setImageResource(res);
	}
}
