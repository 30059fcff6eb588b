/*
 * Presents a list of history groups and their site items to an ExpandableListView, and deletes
 * from them. It keeps the caller's list object itself, so removals here change the same groups the
 * caller holds; each delete method then calls notifyDataSetChanged to redraw. Its row views only
 * inflate layouts and set no text, leaving binding to subclasses.
 */
package com.miverel.esafeme.browser.history;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.miverel.esafeme.browser.R;

import java.util.List;

public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

	private List<HistoryGroup> mCatList; // groupes de l'historique
	/**
	 * Public so subclasses can inflate their own rows.
	 */
	public LayoutInflater mInflater;
	public Activity mActivity;
	
	public HistoryExpandableAdapter(List<HistoryGroup> _catList, Activity _pActivity) {
		this.mCatList = _catList; 
		this.mActivity = _pActivity;
		this.mInflater = mActivity.getLayoutInflater();
	}
	
	@Override
	public Object getChild(int _groupPosition, int _childPosition) {
		return this.mCatList.get(_groupPosition).getItemList().get(_childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids come from hashCode values. Since hasStableIds returns true, these values must not
		// change while an item is shown.
		return mCatList.get(groupPosition).getItemList().get(childPosition).hashCode();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_history_children, parent, false);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.mCatList.get(groupPosition).getItemList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.mCatList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mCatList.size();
	}

	@Override
	public long getGroupId(int _groupPosition) {
		return this.mCatList.get(_groupPosition).hashCode();
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {	
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.activity_history_group, parent, false);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public void deleteChild(int groupPosition, int childPosition) {
		// Removes by position within the group, so later children shift down one index.
		this.mCatList.get(groupPosition).getItemList().remove(childPosition);
		notifyDataSetChanged();   
	}

	public void deleteGroup(int groupPosition) {
		this.mCatList.get(groupPosition).clearList();
		notifyDataSetChanged(); 
	}
	
	public void deleteAll() {
		// Empties each group's items but keeps the groups, so the headers stay visible.
		for (int i = 0; i<this.mCatList.size(); i++) {
			this.mCatList.get(i).clearList();
		}
		notifyDataSetChanged(); 
	}
}
