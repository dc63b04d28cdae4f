/*
 * Shows a fixed string array in a list, one alert_list_item row per string. Row views are reused
 * through a ViewHolder stored in each view's tag.
 */
package com.pritaren.galileo.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritaren.game.R;

public class TextListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String[] items;

    static class ViewHolder{
        TextView textView;

    }

    public TextListAdapter(Context context, String[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields an empty string rather than throwing.
        if(position < items.length)
            return items[position];
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null){
            // parent supplies the layout params, and false leaves attaching the row to the list
            // itself.
            convertView = inflater.inflate(R.layout.alert_list_item,parent,false);
            viewHolder = new ViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.text_view);
            convertView.setTag(viewHolder);
        }
        else{
            // A recycled row already carries the ViewHolder set when it was inflated, so
            // findViewById is not repeated.
            viewHolder =(ViewHolder) convertView.getTag();
        }
        // Out-of-range positions show empty text, so a recycled row never keeps a stale string.
        if(position < items.length)
            viewHolder.textView.setText(items[position]);
        else
            viewHolder.textView.setText("");
        return convertView;
    }
}
