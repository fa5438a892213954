/*
 * Supplies a list adapter that keeps its own copy of the data and splits row building into three
 * steps: inflate, look up the holder, bind. getView reuses a recycled view when one is passed in
 * and otherwise inflates the layout. The holder is created once per view and kept in the view's
 * tag, so subclasses use createViewHolder for one-time setup and bindView for per-position
 * content.
 */
package com.wellavex.xueshenggongkaike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected int mLayoutId;
	protected List<T> mListDatas;
	protected LayoutInflater mInflater;

	public BaseCommonAdapter(Context context, int layoutId, List<T> array) {
		// The data is copied into a new ArrayList, so later adds or removes on the caller's list
		// don't reach mListDatas. A null array leaves the copy empty.
		mListDatas = new ArrayList<T>();
		mContext = context;
		// With a null context mInflater stays null and createView throws, so rows can only be
		// built when a real context was given.
		if (context != null)
			mInflater = LayoutInflater.from(context);
		mLayoutId = layoutId;
		mListDatas.clear();
		if (array != null)
			mListDatas.addAll(array);
	}

	public void refill(List<T> aArray) {
		mListDatas.clear();
		mListDatas.addAll(aArray);
		this.notifyDataSetChanged();
	}

	public void addList(List<T> aArray) {
		if (mListDatas == null) {
			mListDatas = new ArrayList<T>();
		}
		mListDatas.addAll(aArray);
		this.notifyDataSetChanged();
	}

	/**
	 * Doesn't call notifyDataSetChanged, so the caller must call it before the list next draws.
	 */
	public void clearList() {
		mListDatas.clear();
	}

	@Override
	public int getCount() {
		return mListDatas == null ? 0 : mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so the same id can refer to a different element after the
		// data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView; 
		if (view == null) {
			view = createView(position);
		}

		// reuse or create the holder stored in the view's tag
		final Object holder = getViewHolder(view, getItem(position));
		// bind
		bindView(holder, position, view);
		return view;
	}

	protected View createView(int position) {
		return mInflater.inflate(mLayoutId, null);
	}

	protected Object getViewHolder(View view, Object asset) {
		Object holder = view.getTag();
		if (holder == null) {
			holder = createViewHolder(view, asset);
			view.setTag(holder);
		} else {
			holder = view.getTag();
		}
		return holder;
	}

	protected abstract void bindView(Object viewHolder, int position, View view);

	protected abstract Object createViewHolder(View view, Object aItem);
}
