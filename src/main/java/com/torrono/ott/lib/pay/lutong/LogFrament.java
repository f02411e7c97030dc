/*
 * Fragment that shows an in-memory list of log strings, newest first, with buttons to clear the
 * list or remove the most recently added entry. onCreateView creates the list and passes the same
 * reference to the inner LogAdapter, so each change edits that list and then calls
 * notifyDataSetChanged to redraw. onAttach stores the activity that serves as the adapter's
 * context, and Android attaches a fragment before it creates the view.
 */
package com.torrono.ott.lib.pay.lutong;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torrono.ott.lib.pay.interfaces.R;

import java.util.ArrayList;
import java.util.List;

public class LogFrament extends Fragment {
	
	private Activity mActivity;
	
	private ListView mLvLog;
	private LogAdapter mAdapter;
	private List<String> mList;
	private Button mBtnRemoveAllLog;
	private Button mBtnRemoveLastLog;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.remove_all_log) {
				removeAllLog();
			} else if (v.getId() == R.id.remove_last_log) {
				removeLastLog();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.log_fragment_layout, container, false);
		
		mLvLog = (ListView) view.findViewById(R.id.log_lv);
		mList = new ArrayList<>();
		mAdapter = new LogAdapter(mActivity, mList);
		mLvLog.setAdapter(mAdapter);
		
		mBtnRemoveAllLog = (Button) view.findViewById(R.id.remove_all_log);
		mBtnRemoveLastLog = (Button) view.findViewById(R.id.remove_last_log);
		mBtnRemoveAllLog.setOnClickListener(mOnClickListener);
		mBtnRemoveLastLog.setOnClickListener(mOnClickListener);
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	public void addLog(String log) {
		// Call only after onCreateView, because mList and mAdapter are null until then.
		mList.add(log);
		mAdapter.notifyDataSetChanged();
	}
	
	public void removeAllLog() {
		mList.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	public void removeLastLog() {
		if(mList.size() > 0) {
			// The last element is the newest log, which the adapter shows at the top.
			mList.remove(mList.size() - 1);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class LogAdapter extends BaseAdapter {
		
		private Context mContext;
		private List<String> mList;
		
		public LogAdapter(Context context, List<String> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				// Every row is a plain TextView, so a recycled convertView can safely be cast
				// back.
				view = new TextView(mContext);
				view.setPadding(10, 5, 5, 5);
			} else {
				view = convertView;
			}
			
			// 最新的日志显示在最上面
			int index = mList.size();
			// Reverses positions: with 3 logs, position 0 reads index 2 (the newest) and position
			// 2 reads index 0.
			String str = mList.get(index - 1 - position);
			// A null entry leaves a recycled view showing its previous text.
			if(str != null) {
				((TextView) view).setText(str);
			}
			
			return view;
		}
	}
}
