/*
 * Shows users as groups and each user's folders as children. Rows and counts come from the
 * caller's group list and from a map keyed by group name. The adapter keeps both collections by
 * reference, so what the caller or addChild changes shows up once the list view is notified. Ids
 * are plain positions and are declared unstable. Both row kinds reuse platform layouts that show
 * their text in text1.
 */
package com.ixdario.yunpan.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** Users as groups, their folders as children. */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater mInflater;
    /**
     * Held, not copied: the caller's later changes are seen on the next refresh.
     */
    private final List<String> mGroups;
    /**
     * Every group name needs an entry here, or getChildrenCount and getChild throw a
     * NullPointerException.
     */
    private final HashMap<String, List<String>> mChildren;

    public ExpandableListAdapter(Context context, List<String> groups, HashMap<String, List<String>> children) {
        mInflater = LayoutInflater.from(context);
        mGroups = groups;
        mChildren = children;
    }

    /** Appends a folder to the group unless the group lists it already. */
    public void addChild(int groupPosition, String child) {
        // Duplicates are matched by equals on the whole name, so adding the same folder twice
        // keeps one row. Nothing is notified here, so the caller refreshes the view.
        List<String> children = mChildren.get(mGroups.get(groupPosition));
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(mGroups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position ids; with hasStableIds false the view does not rely on them across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is acceptable only because ids are not stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Groups use the platform's expandable item layout and children the plain list item; both
        // keep their text in text1.
        return textRow(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View textRow(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and only the text is replaced.
        if (convertView == null) {
            convertView = mInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows must be selectable for child clicks to reach the list's listener.
        return true;
    }
}
