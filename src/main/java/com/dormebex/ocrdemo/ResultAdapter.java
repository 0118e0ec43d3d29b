package com.dormebex.ocrdemo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ResultAdapter extends ArrayAdapter<ResultItem> {
    public ResultAdapter(Context context, ArrayList<ResultItem> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        ResultItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflating with attachToRoot false lets the ListView attach the row itself. Attaching
            // it here would throw an exception.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_result, parent, false);
        }
        // Lookup view for data population
        TextView key = convertView.findViewById(R.id.txt_key);
        // Every lookup runs again each time a row is bound. Recycled views are reused, but the
        // view references are not cached.
        TextView value1 = convertView.findViewById(R.id.txt_value1);
        TextView value2 = convertView.findViewById(R.id.txt_value2);
        TextView field1 = convertView.findViewById(R.id.txt_field1);
        TextView field2 = convertView.findViewById(R.id.txt_field2);
        ImageView imageView = convertView.findViewById(R.id.img_result);
        // Populate the data into the template view using the data object
        key.setText(item.key);
        value1.setText(item.value1);
        value2.setText(item.value2);
        field1.setText(item.field1);
        field2.setText(item.field2);
        // Both branches set visibility, because a recycled row can still hold the image state of
        // an earlier item.
        if(item.bitmap != null){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(item.bitmap);
        }else
            imageView.setVisibility(View.GONE);
        // Return the completed view to render on screen
        return convertView;
    }
}
