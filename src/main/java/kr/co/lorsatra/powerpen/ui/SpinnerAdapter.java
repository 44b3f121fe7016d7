package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The settings spinners' adapter: one row layout for the items and the drop-down list.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
	public SpinnerAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> items) {
		super(context, resource, textViewResourceId, items);
	}
}
