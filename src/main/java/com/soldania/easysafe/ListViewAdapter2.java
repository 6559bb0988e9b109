/*
 * Locks the app's notes behind a master password and lists note titles with a search filter. The
 * adapter's note list keeps its original title, note and date lists in matching positions.
 * filter() narrows the visible titles to those containing the search text, ignoring case.
 * getView() finds each visible title in a saved copy of all titles and uses that position to read
 * its note and date.
 */
package com.soldania.easysafe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one row per title in mTitleList; rows show the title, note and created date.
 */
public class ListViewAdapter2 extends ArrayAdapter<String> {
    private Context mActivity;
    /**
     * The same list object passed to super, so the list ArrayAdapter holds changes whenever
     * filter() edits this one.
     */
    private List<String> mTitleList;
    /**
     * Indexed by the title's position in mArrayList, not by the visible row position.
     */
    private List<String> mNoteList;
    private List<String> mCreatedList;
    /**
     * Copy of every title taken at construction; filter() rebuilds mTitleList from it, so titles
     * added to the caller's list later are not seen.
     */
    private ArrayList<String> mArrayList;

    ListViewAdapter2(Context context, int layoutView , List<String> titleList,
                     List<String> noteList, List<String> createdList){
        // The built-in adapter is pointed at the title view inside each row, but getView() below
        // fills all three views itself.
        super(context, layoutView, R.id.item_note_title, titleList);
        mActivity = context;
        mTitleList = titleList;
        mNoteList = noteList;
        mCreatedList = createdList;
        mArrayList = new ArrayList<>();
        mArrayList.addAll(mTitleList);
    }

    @Override
    public int getCount() {
        // Counts only the titles that passed the last filter.
        return mTitleList.size();
    }

    @Override
    public String getItem(int position) {
        return mTitleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are visible positions, so the same note can have a different id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row reuses the ViewHolder stored in its tag, so the view lookups run only
        // when a row is first inflated.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.listview_adapter2_layout, parent, false);
            mViewHolder = new ViewHolder(view);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }

        // The note and date lists keep the positions of all titles, which filter() changes
        int index = mArrayList.indexOf(mTitleList.get(position));
        mViewHolder.textView1.setText(mTitleList.get(position));
        // With titles [A, B, C] filtered to [C], row 0 finds C at index 2 and shows note 2 and
        // date 2; if two titles are equal, indexOf returns the first, so both rows show the first
        // one's note.
        mViewHolder.textView2.setText(mNoteList.get(index));
        mViewHolder.textView3.setText(mCreatedList.get(index));

        return view;
    }

    void filter(String charText) {
        // Lower-casing both this text and each title in the default locale makes the match ignore
        // case, so "BA" matches "Bank" and "my bank".
        charText = charText.toLowerCase(Locale.getDefault());
        // Clears the caller's title list in place, because the adapter holds that same list
        // object.
        mTitleList.clear();
        // An empty search restores every title in its original order.
        if (charText.length() == 0) {
            mTitleList.addAll(mArrayList);
        } else {
            for (String wp : mArrayList) {
                if (wp.toLowerCase(Locale.getDefault()).contains(charText)) {
                    mTitleList.add(wp);
                }
            }
        }
        // Redraws the list so getCount() and getView() use the new contents of mTitleList.
        notifyDataSetChanged();
    }

    /**
     * Holds the three text views of an inflated row so they are looked up only once per row view.
     */
    private class ViewHolder {
        private TextView textView1, textView2, textView3;

        ViewHolder(View v) {
            textView1 = v.findViewById(R.id.item_note_title);
            textView2 = v.findViewById(R.id.item_note);
            textView3 = v.findViewById(R.id.item_created);
        }
    }
}
