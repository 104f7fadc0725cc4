/*
 * Binds FollowersNumberBean items to item_follower rows: the nickname, the mobile value with every
 * "$" replaced by "@", and an admin label shown only when isAdmin is the string "1". addList swaps
 * in a whole new list and redraws every row. Each row view gets one click listener that reads
 * itemClickListener when tapped, so a listener set after rows exist still takes effect; it
 * receives the row view only, not a position.
 */
package com.brasavel.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.bean.FollowersNumberBean;
import com.wherecom.ika.R;

import java.util.List;

/**
 * Rows of a holder's followers: nickname, account ("$" shown as "@") and an admin mark. A tap on
 * a row hands the row's view to the OnItemClickListener.
 */
public class RecyclerViweAdapter extends RecyclerView.Adapter<RecyclerViweAdapter.FollowerHolder> {
    private final Context context;
    /**
     * May be null; getItemCount then reports 0, so no row is ever bound.
     */
    private List<FollowersNumberBean> list;
    private OnItemClickListener itemClickListener;

    public RecyclerViweAdapter(Context context, List<FollowersNumberBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Shows this list instead of the one before.
     */
    public void addList(List<FollowersNumberBean> list) {
        // The new list replaces the old one by reference rather than being appended;
        // notifyDataSetChanged rebinds all visible rows.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public FollowerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_follower, parent, false);
        // Made once per created view, not per bind, so recycled rows keep the same listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }
        });
        return new FollowerHolder(view);
    }

    @Override
    public void onBindViewHolder(FollowerHolder holder, int position) {
        FollowersNumberBean bean = list.get(position);
        holder.name.setText(bean.getNickName());
        // A null mobile shows empty text instead of failing on replace; "a$b" is shown as "a@b".
        holder.mobile.setText(bean.getMobile() == null ? "" : bean.getMobile().replace("$", "@"));
        // "1".equals also handles a null isAdmin, which hides the label; GONE also frees the
        // label's space.
        holder.admin.setVisibility("1".equals(bean.getIsAdmin()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    static class FollowerHolder extends RecyclerView.ViewHolder {
        final TextView name, mobile, admin;

        FollowerHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_follower_name);
            mobile = (TextView) view.findViewById(R.id.item_follower_mobile);
            admin = (TextView) view.findViewById(R.id.item_follower_admin);
        }
    }
}
