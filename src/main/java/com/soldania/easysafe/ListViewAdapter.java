/*
 * Adapts entry titles to list rows. Each row shows a round letter badge, the title, the password
 * masked under an eye toggle, and a color taken from parallel lists at the same position. A
 * search-mode flag swaps the badge color, password text and eye icon. filter rebuilds the title
 * list, the one given to the ArrayAdapter, from a snapshot of all titles taken at construction.
 */
package com.soldania.easysafe;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ListViewAdapter extends ArrayAdapter<String> {
    /**
     * The same list object passed to super, so clearing or refilling it changes what the adapter
     * shows.
     */
    private List<String> mTitleList;
    private List<String> mPasswordList;
    private List<Integer> mColorList;
    /**
     * Copy of every title at construction; filter reads from it, so titles removed from mTitleList
     * can come back.
     */
    private ArrayList<String> mArrayList;
    private Context mActivity;
    /**
     * Stays false for the first constructor, giving per-entry colors and passwords.
     */
    private boolean fromSearch;

    ListViewAdapter(Context context, int resource, List<String> title, List<String> password, List<Integer> color) {
        super(context, resource, R.id.item_title, title);
        mActivity = context;
        mTitleList = title;
        mPasswordList = password;
        mColorList = color;

        mArrayList = new ArrayList<>();
        mArrayList.addAll(mTitleList);
    }

    /**
     * fromSearch true is search mode: every badge uses colorPrimary, the password line shows a
     * clipboard notice, and the eye icon is hidden.
     */
    ListViewAdapter(Context context, int resource, List<String> title, List<String> password, List<Integer> color, boolean fromSearch) {
        super(context, resource, R.id.item_title, title);
        mActivity = context;
        mTitleList = title;
        mPasswordList = password;
        mColorList = color;
        this.fromSearch = fromSearch;

        mArrayList = new ArrayList<>();
        mArrayList.addAll(mTitleList);
    }

    @Override
    public int getCount() {
        // Count and items come from mTitleList, so after filter only matching titles are shown.
        return mTitleList.size();
    }

    @Override
    public String getItem(int position) {
        return mTitleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when filtering moves a title.
        return position;
    }

    /**
     * Caches the row's child views in the view's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder
    {
        private ImageView imageView, eyeView;
        private TextView textView1, textView2;
        private RelativeLayout eyeViewLayout;

        ViewHolder(View view)
        {
            imageView = view.findViewById(R.id.item_letter);
            textView1 = view.findViewById(R.id.item_title);
            textView2 = view.findViewById(R.id.item_password);
            eyeView = view.findViewById(R.id.item_eye);
            eyeViewLayout = view.findViewById(R.id.item_eye_layout);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A one-element array so the click listeners can flip it; it starts true to match the
        // checked state given to the icon below, and each bind gets a fresh one.
        final boolean[] checked = {true};
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (view == null) {
            view = inflater.inflate(R.layout.listview_adapter_layout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Needs a non-empty title, since charAt(0) throws on an empty string; the edit screen
        // refuses to save an empty title.
        String letter = String.valueOf(getItem(position).charAt(0));
        Integer color;
        // In search mode no color or password is read at this position, only the title.
        if(fromSearch) {
            color = mActivity.getResources().getColor(R.color.colorPrimary);
        } else {
            color = mColorList.get(position);
        }
        TextDrawable textDrawable = TextDrawable.builder()
                .buildRound(letter, color);

        holder.textView1.setText(mTitleList.get(position));
        if (fromSearch) {
            holder.textView2.setText(mActivity.getString(R.string.auto_clear_clipboard));
            holder.eyeView.setVisibility(View.GONE);
        } else {
            holder.textView2.setText(mPasswordList.get(position));
        }
        // Every bind resets a password row to hidden, since recycled views would otherwise keep the
        // previous row's visibility and icon. The search notice stays readable.
        if (!fromSearch) holder.textView2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        holder.imageView.setImageDrawable(textDrawable);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            holder.eyeView.setImageResource(R.drawable.ic_visibility);
        } else {
            // Above Lollipop the checked state goes with a masked password, as ic_visibility does
            // on Lollipop.
            int[] state = {android.R.attr.state_checked};
            holder.eyeView.setImageState(state , true);
        }

        final ViewHolder finalHolder = holder;
        // Listeners are set on every bind, replacing the ones from the row this view showed
        // before, so each refers to the current holder and flag.
        holder.eyeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.textView2.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    finalHolder.textView2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        finalHolder.eyeView.setImageResource(R.drawable.ic_visibility);
                    } else {
                        int[] state;
                        // checked[0] ^= true flips the flag and yields its new value. After a bind
                        // it is true, so the first tap shows the password and sets false, giving
                        // -state_checked, and a second tap masks it again with +state_checked.
                        state = new int[] {((checked[0] ^= true) ? 1 : -1) * android.R.attr.state_checked};
                        finalHolder.eyeView.setImageState(state, true);
                    }
                } else {
                    finalHolder.textView2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        finalHolder.eyeView.setImageResource(R.drawable.ic_visibility_off);
                    } else {
                        int[] state;
                        state = new int[] {((checked[0] ^= true) ? 1 : -1) * android.R.attr.state_checked};
                        finalHolder.eyeView.setImageState(state, true);
                    }
                }
            }
        });
        // The surrounding layout runs the same toggle as the icon, so a tap anywhere in it shows
        // or masks the password.
        holder.eyeViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.textView2.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    finalHolder.textView2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        finalHolder.eyeView.setImageResource(R.drawable.ic_visibility);
                    } else {
                        int[] state;
                        state = new int[] {((checked[0] ^= true) ? 1 : -1) * android.R.attr.state_checked};
                        finalHolder.eyeView.setImageState(state, true);
                    }
                } else {
                    finalHolder.textView2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                        finalHolder.eyeView.setImageResource(R.drawable.ic_visibility_off);
                    } else {
                        int[] state;
                        state = new int[] {((checked[0] ^= true) ? 1 : -1) * android.R.attr.state_checked};
                        finalHolder.eyeView.setImageState(state, true);
                    }
                }
            }
        });

        return view;
    }

    // Keeps only the titles containing the given text, ignoring case
    void filter(String charText) {
        // Both sides are lower-cased with the default locale, so "mail" matches "Gmail" and
        // "MAIL".
        charText = charText.toLowerCase(Locale.getDefault());
        // Cleared first so the list is rebuilt from the snapshot, not narrowed from an earlier
        // filter's result.
        mTitleList.clear();
        // Empty text restores every title in the snapshot's order.
        if (charText.length() == 0) {
            mTitleList.addAll(mArrayList);
        } else {
            for (String wp : mArrayList) {
                if (wp.toLowerCase(Locale.getDefault()).contains(charText)) {
                    mTitleList.add(wp);
                }
            }
        }
        // Tells the list view to redraw from the rebuilt titles.
        notifyDataSetChanged();
    }
}
