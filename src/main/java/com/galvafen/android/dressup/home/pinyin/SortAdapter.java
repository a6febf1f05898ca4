/*
 * List adapter for SortModel entries, each row built in code as a vertical pair of text views: a
 * grey letter header and the name. The header shows only when an entry's letters differ from the
 * previous entry's, so the list must already be sorted, for example with PinyinComparator, for
 * each letter to head one group.
 */
package com.galvafen.android.dressup.home.pinyin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvafen.android.dressup.PublicClass;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	private List<SortModel> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		// The list is held by reference; changes to it show after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			// 10 dp converted to pixels; the header uses half of it vertically.
			int padding = PublicClass.dip2px(mContext, 10);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setBackgroundColor(Color.rgb(234, 234, 234));
			viewHolder.tvLetter.setPadding(padding, padding / 2, padding, padding / 2);
			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setPadding(padding, padding, padding, padding);
			layout.addView(viewHolder.tvLetter);
			layout.addView(viewHolder.tvTitle);
			// The holder rides on the row's tag so recycled rows skip rebuilding and lookups.
			layout.setTag(viewHolder);
			view = layout;
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// 每组第一个品牌上方显示字母
		if (position == 0 || !model.getSortLetters().equals(list.get(position - 1).getSortLetters())) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(model.getSortLetters());
		} else {
			// GONE rather than INVISIBLE, so a recycled row that had a header gives back its
			// space.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(model.getName());
		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}
}
