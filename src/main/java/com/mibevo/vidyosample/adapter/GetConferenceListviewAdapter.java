/*
 * Backs a conference list that shows every conference, only past ones, or those starting on one
 * day, depending on the mode string passed to the constructor. The constructor scans the list once
 * and records the mlist indices for the day and past filters. getCount and idx then turn row
 * positions into those indices, and checkedStateArray runs parallel to mlist so checkbox state
 * outlives view recycling. getView formats each row's date and its start and end times. remove
 * deletes a conference on the server through DeleteConferencelTask and drops it from the local
 * lists at once.
 */
package com.mibevo.vidyosample.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mibevo.vidyosample.R;
import com.mibevo.vidyosample.entities.GetConferenceList;
import com.mibevo.vidyosample.util.Configure;
import com.mibevo.vidyosample.util.HttpUtil;
import com.mibevo.vidyosample.util.SPUtils;
import com.widget.time.JudgeDate;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class GetConferenceListviewAdapter extends BaseAdapter {

	/**
	 * Holds one row's views; a fresh holder is built on every getView call instead of being kept
	 * in the row's tag.
	 */
	private class viewHodler {

		private TextView list_title;
		private TextView list_time;
		private TextView list_date;
		private CheckBox checkBox1;
	}

	Gson gsonRef  = new Gson();

	private LayoutInflater mInflater = null;
	private List<GetConferenceList> mlist = new ArrayList<GetConferenceList>();
	/**
	 * Holds one entry per mlist element at the same index, seeded from isChecked() and then
	 * changed by the row checkboxes, remove and setItemCheck.
	 */
	private ArrayList<Boolean> checkedStateArray = new ArrayList<Boolean>();
	private ProgressDialog progressDialog;
	private GetConferenceList getcl = new GetConferenceList();
	private String title = null;
	private String startDate = null;
	private String duration = null;
	private String confStartDate = null;
	private String startTime = null;
	private String endTime = null;
	private List<Integer> dayPositions = new ArrayList<Integer>();
	private List<Integer> pastPositions = new ArrayList<Integer>();
	private String spFileNames;

	public GetConferenceListviewAdapter(Context context,
			List<GetConferenceList> mlist, String content_txt) {
		context_text = content_txt;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mlist = mlist;
		SimpleDateFormat dffff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String current_time_a = JudgeDate.get_yyyyHHdd(dffff
				.format(new Date()));
		for (int i = 0; i < this.mlist.size(); i++) {
			checkedStateArray.add(this.mlist.get(i).isChecked());
			System.out
					.println("+=============================================================================+"
							+ this.mlist.get(i).getStartDate().toString()
									.substring(0, 8));
			// Start dates are parsed elsewhere as yyyyMMddHHmmss, so their first eight characters
			// are the day, and a mode string in yyyyMMdd form selects that day's conferences;
			// "all" and "current_day_before" can never equal an eight-character prefix.
			if (this.mlist.get(i).getStartDate().toString().substring(0, 8)
					.equals(context_text)) {
				dayPositions.add(i);
			}

			// String compareTo orders the digit strings character by character, so a start date
			// that sorts before the value derived from the current time is recorded as past.
			int resust_compare = this.mlist.get(i).getStartDate().toString()
					.compareTo(current_time_a);
			if (resust_compare < 0) {
				pastPositions.add(i);
			}

		}
	}

	/**
	 * Returns the live list rather than a copy, indexed by mlist position, so callers see later
	 * checkbox changes.
	 */
	public ArrayList getCheckedStateArray() {
		return checkedStateArray;
	}

	@Override
	public int getCount() {
		if (context_text.equals("all")) {
			return mlist.size();
		} else if (context_text.equals("current_day_before")) {
			return pastPositions.size();
		} else {
			return dayPositions.size();
		}
	}

	// Maps a row position to its index in mlist: the filtered modes count only their own rows.
	private int idx(int position) {
		// For example, in a day-filter mode with dayPositions [2, 5], row 1 maps to mlist index 5.
		return context_text.equals("all") ? position : (context_text.equals("current_day_before") ? pastPositions : dayPositions).get(position);
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(idx(position));
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	/**
	 * index addresses mlist and checkedStateArray directly. The server delete runs asynchronously,
	 * and the local row is removed straight away without waiting for its result.
	 */
	public void remove(int index){
		System.out.println("+=index=="+index);
		System.out.println("+===a============="+String.valueOf(checkedStateArray.get(index)));
		System.out.println("+===a============="+mlist.get(index).getId());
		String id=mlist.get(index).getId().toString();
		String userId =mlist.get(index).getUserId().toString();
		Log.e("+====会议ID======",id);
		Log.e("+====登录用户ID======",userId);
		DeleteConferencelTask deleteTask_refs = new DeleteConferencelTask(mContext);
		deleteTask_refs.execute(id, userId);
		
		this.mlist.remove(index);
		this.checkedStateArray.remove(index);
		GetConferenceListviewAdapter.this.notifyDataSetChanged();
	}
	
	
	
	/**
	 * index is in mlist space, as with remove; the refresh redraws the rows so their checkboxes
	 * show the new value.
	 */
	public void setItemCheck(int index, boolean setCheckedValue) {
		checkedStateArray.set(index, setCheckedValue);
		GetConferenceListviewAdapter.this.notifyDataSetChanged();

	}

	private String context_text;
	private Context mContext;
	private int currentIndex;
	private int hehe;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.activity_current_conference_adapter, null);
		}
		this.currentIndex = position;
		
		viewHodler hodler = new viewHodler();
		hodler.list_title = (TextView) convertView
				.findViewById(R.id.list_title);
		hodler.list_time = (TextView) convertView.findViewById(R.id.list_time);
		hodler.list_date = (TextView) convertView.findViewById(R.id.list_date);
		hodler.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
		// The listener is attached before setChecked below. On a recycled view, the programmatic
		// setChecked therefore fires this row's listener and writes the same value back into this
		// row's slot, not into the slot of the row the view showed before.
		hodler.checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						Log.v("!", "set value=" + isChecked);
						checkedStateArray.set(idx(position), isChecked);
					}
				});

		// title, startDate and the time fields are adapter-wide fields, overwritten for each row
		// as it is bound.
		title = mlist.get(idx(position)).getTitle().toString();
		startDate = mlist.get(idx(position)).getStartDate().toString();
		duration = mlist.get(idx(position)).getDuration().toString();

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String kaishishijian = Configure.getYearMonthDayHourMinuteSecond(sdf
					.parse(startDate).getTime() + 8 * 3600 * 1000);
			String statetieme = JudgeDate.get_yyyyHHdd(kaishishijian)
					+ JudgeDate.get_HHmm(kaishishijian);
			Date dateand = new SimpleDateFormat("yyyyMMddHHmm")
					.parse(statetieme);
			confStartDate = JudgeDate.dateFormatTo(dateand, "yyyy/MM/dd");
			startTime = JudgeDate.dateFormatTo(dateand, "HH:mm");
			
			String time = ""+JudgeDate.dateFormatTo(dateand, "HH时mm分");
			// The end time is the start time in seconds plus the duration, added as seconds. A
			// 09:30 start gives 9*3600 + 30*60 = 34200, and a duration of 5400 passes 39600 to
			// secToTime.
			int s =  Integer.parseInt(time.substring(0,time.indexOf("时"))) * 3600;
             s+= Integer.parseInt(time.substring(time.indexOf("时")+1,time.indexOf("分"))) * 60;
			endTime =JudgeDate.secToTime(s+Integer.parseInt(duration));


		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Every bound row rewrites the whole mlist as JSON under the key "entity", so the stored
		// copy matches the list as it stood at the last getView call.
		SPUtils spUtils = new SPUtils(mContext, spFileNames);
		try {
			String value = gsonRef.toJson(this.mlist);
			spUtils.save("entity", value);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// In a day-filter mode the row is filled only here, and only when its formatted date
		// equals today's; the two mode checks below fill the row regardless of date.
		if (confStartDate.equals(JudgeDate.dateFormatTo(new Date(), "yyyy/MM/dd"))) {
			hodler.list_title.setText(title);
			hodler.list_time.setText(confStartDate);
			hodler.list_date.setText(startTime + "-" + endTime);
			hodler.checkBox1.setChecked(checkedStateArray.get(idx(position)));
			convertView.findViewById(R.id.LinearLayout_11).setVisibility(View.VISIBLE);

		}

		if (context_text.equals("all")) {
			hodler.list_title.setText(title);
			hodler.list_time.setText(confStartDate);
			hodler.list_date.setText(startTime + "-" + endTime);
			hodler.checkBox1.setChecked(checkedStateArray.get(idx(position)));
			convertView.findViewById(R.id.LinearLayout_11)
					.setVisibility(View.VISIBLE);
			

		}
		if (context_text.equals("current_day_before")) {
			hodler.list_title.setText(title);
			hodler.list_time.setText(confStartDate);
			hodler.list_date.setText(startTime + "-" + endTime);
			hodler.checkBox1.setChecked(checkedStateArray.get(idx(position)));
			convertView.findViewById(R.id.LinearLayout_11)
					.setVisibility(View.VISIBLE);
		
		}


		return convertView;
	}
	
	

	/**
	 * The constructor creates and shows the progress dialog on the thread that builds the task,
	 * and the dialog uses the adapter's mContext. doInBackground posts the delete request, and
	 * onPostExecute closes the dialog.
	 */
	public class DeleteConferencelTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pdialog;

		public DeleteConferencelTask(Context context) {
			pdialog = new ProgressDialog(mContext);
			Configure.showProgressDialog(pdialog);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String str_result = "";
			try {
				System.out
						.println("================params[0]====" + params[0]
								+ "=========" + params[1]);
				StringBuffer strxml = new StringBuffer();
				strxml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				strxml.append("<Request>\n");
				strxml.append("<DeleteConference>\n");
				strxml.append("<Conference>\n");
				// params[0] is the conference id and params[1] the user id, in the order remove
				// passes them to execute.
				strxml.append("<Id >").append(params[0]).append("</Id >\n");
				strxml.append("<UserId>").append(params[1]).append("</UserId>\n");
				strxml.append("</Conference>\n");
				strxml.append("</DeleteConference>\n");
				strxml.append("</Request>");
				Log.d("传递的stringxml参数", strxml.toString());
				// The server address comes from the login_serverAddress_sp preference; HttpUtil
				// combines it with the deleteConference action and the value from
				// getStringContent_getgmt to build the URL.
				String serverAdress_sp = mContext.getSharedPreferences(
						"login_serverAddress_sp", Context.MODE_PRIVATE)
						.getString("login_serverAddress_sp", "");
				String gmt = HttpUtil.getStringContent_getgmt();
				String url_login = HttpUtil.getUrl(serverAdress_sp,
						"deleteConference", gmt);
				str_result = HttpUtil.httppostUrl(strxml.toString(),
						url_login, mContext);
				System.out
						.println("++++++++++++++++++delete+++++++++++++==++?>>>>>>>>>>>>>>str_SSresult="
								+ str_result);
				

			} catch (ConnectTimeoutException ec) {
				// Toasts must be shown on the main thread
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "服务器响应超时!", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}

			// On any exception the result stays empty, so onPostExecute shows no failure toast;
			// only a literal "ERROR" reply triggers one.
			return str_result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String str_result) {
			Configure.exitProgressDialog(pdialog);
			if ("ERROR".equals(str_result)) {
				Toast.makeText(mContext, "删除会议失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(str_result);
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			System.out.println("" + values[0]);
			pdialog.setProgress(values[0]);
		}

	}
	
	private void initResult(String returnMessage, String mobile) {
	}
}
