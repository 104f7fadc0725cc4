/*
 * Binds SMSBean items to item_sms rows showing the message and String.valueOf of the date. The
 * list is held by reference and is never replaced here. A long press is always consumed, and the
 * listener, if set, gets the row view and the holder's current adapter position.
 */
package com.brasavel.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.bean.SMSBean;
import com.wherecom.ika.R;

import java.util.List;

/**
 * Rows of the SMS the watch received: text and date. A long press hands the row's view and its
 * position in the RecyclerView's adapter (which counts a refresh header row, if the list has one)
 * to the OnItemLongClickListener.
 */
public class SMSRecyclerViewAdapter extends RecyclerView.Adapter<SMSRecyclerViewAdapter.SMSHolder> {
    private final Context context;
    private final List<SMSBean> list;
    private OnItemLongClickListener longClickListener;

    public SMSRecyclerViewAdapter(Context context, List<SMSBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public SMSHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder is final so the listener below can read its position when pressed, not the
        // position it was first bound to.
        final SMSHolder holder = new SMSHolder(LayoutInflater.from(context).inflate(R.layout.item_sms, parent, false));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change
                    // is pending, and the listener then receives -1.
                    longClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even with no listener set, so no click
                // follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SMSHolder holder, int position) {
        SMSBean bean = list.get(position);
        holder.msg.setText(bean.getMsg());
        // Whatever getDate returns is shown as String.valueOf prints it, with no date formatting.
        holder.date.setText(String.valueOf(bean.getDate()));
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, as its size is read directly.
        return list.size();
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    static class SMSHolder extends RecyclerView.ViewHolder {
        final TextView msg, date;

        SMSHolder(View view) {
            super(view);
            msg = (TextView) view.findViewById(R.id.item_sms_msg);
            date = (TextView) view.findViewById(R.id.item_sms_date);
        }
    }
}
