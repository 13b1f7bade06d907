/*
 * Collects a recurring leave request in one of three modes (a single day, chosen weekdays, or
 * chosen days of the month) together with a start time, an end time and a written reason, and
 * posts it to the server. onCreateView inflates the layout once, wires the clickable views to
 * onClick and calls initTimerPicker, which fills the two time labels and builds the two pickers.
 * onClick keeps the shared selection state: the mode string, the weekday list, the month-day list
 * and the all-day toggle. On submit, it validates that state and hands a type code and rule string
 * to netPost. netPost sends the request on a worker thread and returns to the UI thread to open
 * the leave list or show the server's message.
 */
package com.mivanor.hours.ui.my.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.huangyou.baselib.bean.ResponseBean;
import com.huangyou.baselib.net.ApiException;
import com.mivanor.datepicker.CustomDatePicker1;
import com.mivanor.datepicker.DateFormatUtils;
import com.mivanor.entity.GridInfo;
import com.mivanor.entity.Leave;
import com.mivanor.entity.LoginInfo;
import com.mivanor.hours.R;
import com.mivanor.hours.adapter.GridViewMonthAdpter;
import com.mivanor.hours.ui.QingjiaListActivity;
import com.mivanor.util.LoaddataFromServer_hy;
import com.mivanor.util.NetUtils;
import com.mivanor.util.UrlUtil;
import com.mivanor.util.UserManage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the single click listener for its mode tabs, weekday labels, time rows,
 * all-day button and submit button, dispatching on the view id in onClick.
 */
public class ZhouqiFragment extends Fragment implements
        View.OnClickListener {
    /**
     * 显示选中结果的文本框
     **/
    private TextView mTvSelectedTimestart;
    private TextView mTvSelectedTimeend;

    /**
     * 时间日期选择器对象
     **/
    private CustomDatePicker1 mTimerPickerstart, mTimerPickerend;

    /**
     * Root view kept across onCreateView calls; while it is non-null the inflate and wiring steps
     * are skipped and the same view is returned, so the 30 grid cells are not added twice.
     */
    View mView;
    LoginInfo loginInfo;
    Button submit, button_quan;
    LinearLayout weekll, ll_date, ll_time;
    EditText edit_test;
    /**
     * Sign flags: index1 to index7 track Monday to Sunday and button_label tracks the all-day
     * toggle; each starts at 1 (off), onClick negates it, and a negative value means on.
     */
    int index1 = 1, index2 = 1, index3 = 1, index4 = 1, index5 = 1, index6 = 1, index7 = 1,
            button_label = 1;
    private TextView day, week, month;
    TextView monday, tuesday, wensday, thursday, friday, saturday, sunday;
    GridViewMonthAdpter gridViewMonthAdpter;
    GridView monthview;
    /**
     * Backing data for the month grid, filled with 30 unselected entries in onCreateView; the cell
     * at position p stands for day p + 1.
     */
    List<GridInfo> gridInfos = new ArrayList<GridInfo>();
    private int label = 0;
    /**
     * Month days chosen in the grid, as 1-based numbers in tap order; submit sorts them ascending
     * before joining them into the month rule.
     */
    List<Integer> list = new ArrayList<Integer>();
    /**
     * Current mode, one of "day", "week" or "month"; the tabs set it, initTimerPicker uses it to
     * choose the picker start, and submit uses it to pick the validation path and type code.
     */
    String type = "day";
    /**
     * Weekdays chosen, 1 for Monday through 7 for Sunday, in the order they were switched on.
     */
    List<Integer> numlist = new ArrayList<>();

    /**
     * Created afresh in netPost for each request and dismissed in each branch that handles the
     * reply or a JSON parse error.
     */
    ProgressDialog dialog;

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.zhouqilayout, null);
            // Signed-in user's info, passed to LoaddataFromServer_hy with each submit request.
            loginInfo = UserManage.getInstance().getLoginUserInfo();

            ll_date = (LinearLayout) mView.findViewById(R.id.ll_date);
            ll_date.setOnClickListener(this);
            mTvSelectedTimestart = (TextView) mView.findViewById(R.id.tv_selected_start);
            ll_time = (LinearLayout) mView.findViewById(R.id.ll_time);
            ll_time.setOnClickListener(this);
            mTvSelectedTimeend = (TextView) mView.findViewById(R.id.tv_selected_end);


            // Must run after both time labels are found, because initTimerPicker writes their
            // starting text straight away.
            initTimerPicker();

            submit = (Button) mView.findViewById(R.id.submit);
            day = (TextView) mView.findViewById(R.id.day);
            week = (TextView) mView.findViewById(R.id.week);
            month = (TextView) mView.findViewById(R.id.month);
            monthview = (GridView) mView.findViewById(R.id.monthview);
            // Thirty cells, one for each day from 1 to 30, shown through GridViewMonthAdpter.
            for (int i = 0; i < 30; i++) {
                GridInfo gridInfo = new GridInfo();
                gridInfo.setSelected(false);
                gridInfos.add(gridInfo);
            }
            gridViewMonthAdpter = new GridViewMonthAdpter(getActivity(), gridInfos);
            monthview.setAdapter(gridViewMonthAdpter);
            gridViewMonthAdpter.notifyDataSetChanged();
            monthview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Every tap first marks the cell and appends its day, so the list briefly
                    // holds a duplicate when that day was already chosen.
                    gridInfos.get(position).setSelected(true);
                    list.add(position + 1);

                    // a day tapped a second time is deselected and removed from the list
                    if (list.size() > 0) {
                        // The loop checks every entry but the just-added last one, and list.get(a)
                        // is unboxed against the int so the match is by value. Example: list [3,
                        // 8], tap day 3 gives [3, 8, 3]; at a = 0 it matches, clears the cell,
                        // drops the trailing 3, then drops index 0, leaving [8].
                        for (int a = 0; a < list.size() - 1; a++) {
                            if (list.get(a) == position + 1) {
                                gridInfos.get(position).setSelected(false);
                                list.remove(list.size() - 1);
                                list.remove(a);
                            }
                        }
                    }


                    gridViewMonthAdpter.notifyDataSetChanged();

                }
            });
            monday = (TextView) mView.findViewById(R.id.monday);
            tuesday = (TextView) mView.findViewById(R.id.tusday);
            wensday = (TextView) mView.findViewById(R.id.wesday);
            thursday = (TextView) mView.findViewById(R.id.thursday);
            friday = (TextView) mView.findViewById(R.id.friday);
            saturday = (TextView) mView.findViewById(R.id.saturday);
            sunday = (TextView) mView.findViewById(R.id.sunday);
            weekll = (LinearLayout) mView.findViewById(R.id.weekll);
            edit_test = (EditText) mView.findViewById(R.id.edit_test);
            button_quan = (Button) mView.findViewById(R.id.button_quan);
            submit.setOnClickListener(this);
            day.setOnClickListener(this);
            week.setOnClickListener(this);
            month.setOnClickListener(this);
            monday.setOnClickListener(this);
            tuesday.setOnClickListener(this);
            wensday.setOnClickListener(this);
            thursday.setOnClickListener(this);
            friday.setOnClickListener(this);
            saturday.setOnClickListener(this);
            sunday.setOnClickListener(this);
            button_quan.setOnClickListener(this);

        }
        return mView;
    }

    /**
     * Sends one leave request with the given type code (2 day, 3 week, 4 month, as passed from
     * onClick) and rule text. Without a network it only shows a short toast; otherwise it shows a
     * progress dialog and posts on a new thread, reading the time labels and reason text there.
     */
    private void netPost(final int type, final String rule) {
        if (NetUtils.isOpenNetwork(getActivity())) {
            dialog = new ProgressDialog(getActivity());
            dialog.show();
            dialog.setMessage("正在加载中...");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Leave leave = new Leave();
                    leave.setType(type);
                    leave.setBeginTime(mTvSelectedTimestart.getText().toString());
                    leave.setEndTime(mTvSelectedTimeend.getText().toString());
                    leave.setRule(rule);
                    leave.setReason(edit_test.getText().toString());
                    leave.setPageNo(1);
                    leave.setPageSize(10);
                    Gson gson = new Gson();
                    String requestJson = gson.toJson(leave);
                    // The body is the Leave object serialized to JSON by Gson, posted to the
                    // qingjiasubmit URL along with the stored login info.
                    LoaddataFromServer_hy loadServer = new LoaddataFromServer_hy(UrlUtil
                            .qingjiasubmit(), requestJson, loginInfo);
                    try {
                        String backJsonStr = loadServer.HttpPostMethord1();
                        Log.w("backzhouqi==", backJsonStr);
                        // The reply must be a JSON object with an int code and a string msg;
                        // non-JSON text or a missing field throws JSONException and ends in the
                        // generic failure toast below.
                        JSONObject jsonObject = new JSONObject(backJsonStr);
                        int code = jsonObject.getInt("code");
                        final String msg = jsonObject.getString("msg");
                        // On success, the leave list screen is opened and the host activity is
                        // finished. This runs on the UI thread because it starts and finishes
                        // activities.
                        if (code == ResponseBean.CODE_SUCCESS) {
                            dialog.dismiss();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getActivity(), QingjiaListActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                    Toast.makeText(getActivity(), "请假成功", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (code == ApiException.CODE_TOKEN_EXPIRED) {
                            // An expired token hands control to the loader's Exit with the current
                            // activity.
                            dialog.dismiss();
                            new LoaddataFromServer_hy().Exit(getActivity());
                        } else {

                            // Any other code shows the server's msg text, which is why msg is
                            // final for use in this inner Runnable.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), "请求失败，请重试", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }).start();
        } else {
            // No dialog is created on this path, so there is nothing to dismiss.
            Toast.makeText(getActivity(), "当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 初始化时间选择器
     */
    private void initTimerPicker() {
        // In day mode the pickers open from the current time; in week and month mode they use a
        // fixed start string in the same yyyy-MM-dd HH:mm form.
        String beginTime;
        if (type.equals("day")) {
            beginTime = DateFormatUtils.long2Str(System.currentTimeMillis(), true);
        } else {
            beginTime = "2021-10-17 00:00";
        }
        // Keeps the text from the last space to the end, so "yyyy-MM-dd HH:mm" yields the time
        // part with its leading space, e.g. " 09:30".
        String beginTimestr = beginTime.substring(beginTime.lastIndexOf(" "), beginTime.length());

        // While the all-day toggle is on (button_label negative), the labels are forced to the
        // full-day span of 00:00 and 23:59 instead.
        mTvSelectedTimestart.setText(button_label < 0 ? "00:00" : beginTimestr);
        mTvSelectedTimeend.setText(button_label < 0 ? "23:59" : beginTimestr);
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        String endTime = "2021-10-17 23:59";
        // Both pickers get the same begin and end strings. Each callback formats the chosen
        // timestamp and shows only the part after the last space, e.g. "09:30", in its own label.
        mTimerPickerstart = new CustomDatePicker1(getActivity(), new CustomDatePicker1.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {

                String now = DateFormatUtils.long2Str(timestamp, true);
                String nowstr = now.substring(now.lastIndexOf(" ") + 1, now.length());
                mTvSelectedTimestart.setText(nowstr);
            }

        }, beginTime, endTime);
        // 允许点击屏幕或物理返回键关闭
        mTimerPickerstart.setCancelable(true);
        // 允许显示时和分
        mTimerPickerstart.setCanShowPreciseTime(true);
        // 允许循环滚动
        mTimerPickerstart.setScrollLoop(true);
        // 允许滚动动画
        mTimerPickerstart.setCanShowAnim(true);

        // End-time picker, built the same way as the start picker but writing to the end label.
        mTimerPickerend = new CustomDatePicker1(getActivity(), new CustomDatePicker1.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                String now = DateFormatUtils.long2Str(timestamp, true);
                String nowstr = now.substring(now.lastIndexOf(" ") + 1, now.length());
                mTvSelectedTimeend.setText(nowstr);

            }
        }, beginTime, endTime);
        // 允许点击屏幕或物理返回键关闭
        mTimerPickerend.setCancelable(true);
        // 允许显示时和分
        mTimerPickerend.setCanShowPreciseTime(true);
        // 允许循环滚动
        mTimerPickerend.setScrollLoop(true);
        // 允许滚动动画
        mTimerPickerend.setCanShowAnim(true);
    }

    /**
     * Parses both texts as HH:mm and returns 1 when the first is later, -1 when it is earlier and
     * 0 when they are equal; "08:00" against "17:30" gives -1. A parse failure is printed and also
     * yields 0, so submit rejects it like equal times.
     */
    private int compare_date(String DATE1, String DATE2) {
        DateFormat df = new SimpleDateFormat("HH:mm");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                System.out.println("dt1 在dt2前");
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Single handler for every wired view. The mode tabs switch the visible selector, the weekday
     * labels and all-day button flip sign flags, the time rows open pickers, and submit validates
     * and posts.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.day:
                type = "day";
                day.setBackgroundColor(getResources().getColor(R.color.buttoncolor));
                week.setBackgroundColor(Color.TRANSPARENT);
                month.setBackgroundColor(Color.TRANSPARENT);
                weekll.setVisibility(View.GONE);
                monthview.setVisibility(View.GONE);
                button_quan.setVisibility(View.GONE);
                // Switching mode resets both shown times through initTimerPicker (to 00:00–23:59 while
                // the all-day toggle is on) and rebuilds the pickers. Chosen weekdays, month days and
                // the all-day toggle are kept.
                initTimerPicker();
                break;
            case R.id.week:
                // Week mode shows the weekday row and all-day button and hides the month grid,
                // then resets the times the same way as day mode.
                type = "week";
                day.setBackgroundColor(Color.TRANSPARENT);
                week.setBackgroundColor(getResources().getColor(R.color.buttoncolor));
                month.setBackgroundColor(Color.TRANSPARENT);
                weekll.setVisibility(View.VISIBLE);
                monthview.setVisibility(View.GONE);
                button_quan.setVisibility(View.VISIBLE);
                initTimerPicker();
                break;
            case R.id.month:
                // Month mode shows the day grid and all-day button instead of the weekday row.
                type = "month";
                day.setBackgroundColor(Color.TRANSPARENT);
                week.setBackgroundColor(Color.TRANSPARENT);
                month.setBackgroundColor(getResources().getColor(R.color.buttoncolor));
                weekll.setVisibility(View.GONE);
                monthview.setVisibility(View.VISIBLE);
                button_quan.setVisibility(View.VISIBLE);
                initTimerPicker();
                break;

            case R.id.monday:
                // Negating the flag toggles the day. Going from 1 to -1 adds Monday as 1 to
                // numlist and highlights it; going back to 1 removes it and clears the background.
                index1 = -index1;
                if (index1 < 0) {
                    numlist.add(1);
                    monday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    monday.setBackgroundResource(0);
                    // Integer.valueOf makes this remove(Object), deleting the value 1; a plain int
                    // would be taken as an index.
                    numlist.remove(Integer.valueOf(1));
                }
                break;

            case R.id.tusday:
                // Tuesday to Sunday repeat the Monday pattern with day numbers 2 to 7.
                index2 = -index2;
                if (index2 < 0) {
                    numlist.add(2);
                    tuesday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    tuesday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(2));
                }
                break;
            case R.id.wesday:
                index3 = -index3;
                if (index3 < 0) {
                    numlist.add(3);
                    wensday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    wensday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(3));
                }
                break;
            case R.id.thursday:
                index4 = -index4;
                if (index4 < 0) {
                    numlist.add(4);
                    thursday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    thursday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(4));
                }
                break;
            case R.id.friday:
                index5 = -index5;
                if (index5 < 0) {
                    numlist.add(5);
                    friday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    friday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(5));
                }

                break;
            case R.id.saturday:
                index6 = -index6;
                if (index6 < 0) {
                    numlist.add(6);
                    saturday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    saturday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(6));
                }
                break;

            case R.id.sunday:
                index7 = -index7;
                if (index7 < 0) {
                    numlist.add(7);
                    sunday.setBackgroundResource(R.color.buttoncolor);
                } else {
                    sunday.setBackgroundResource(0);
                    numlist.remove(Integer.valueOf(7));
                }
                break;
            case R.id.ll_date:
                // Each picker opens on the text its label currently shows.
                mTimerPickerstart.show(mTvSelectedTimestart.getText().toString());
                break;
            case R.id.ll_time:
                mTimerPickerend.show(mTvSelectedTimeend.getText().toString());
                break;
            case R.id.button_quan:
                // Turning the toggle on sets the full-day span and disables both time rows so they
                // no longer open pickers. Turning it off re-enables the rows but leaves the labels
                // at 00:00 and 23:59 until a new time is picked.
                button_label = -button_label;
                if (button_label < 0) {
                    button_quan.setBackgroundResource(R.color.buttoncolor);
                    mTvSelectedTimestart.setText("00:00");
                    mTvSelectedTimeend.setText("23:59");
                    ll_date.setEnabled(false);
                    ll_time.setEnabled(false);
                } else {
                    button_quan.setBackgroundResource(R.drawable.bian_maincolor);
                    ll_date.setEnabled(true);
                    ll_time.setEnabled(true);
                }
                break;
            case R.id.submit:
                // Submit needs the start strictly before the end. Equal times, a later start or an
                // unparsable label all fall to the interval error toast at the end. This local
                // label shadows the field of the same name.
                int label = compare_date(mTvSelectedTimestart.getText().toString(),
                        mTvSelectedTimeend.getText().toString());
                Log.w("label==", "" + label);
                if (label == -1) {

                    // Day mode needs only a non-empty reason and posts type 2 with an empty rule.
                    if (type.equals("day")) {

                        if (!edit_test.getText().toString().equals("")) {
                            StringBuilder xingqiri = new StringBuilder();
                            for (int a = 0; a < numlist.size(); a++) {
                                if (a == numlist.size() - 1) {
                                    xingqiri.append(numlist.get(a));
                                } else {
                                    xingqiri.append(numlist.get(a) + ",");
                                }
                            }
                            netPost(2, "");




                        } else {
                            Toast.makeText(getActivity(), "请假事由不能为空", Toast.LENGTH_LONG).show();
                        }

                    } else if (type.equals("month")) {

                        // Month mode needs at least one chosen day and a reason. The days are
                        // sorted ascending and comma-joined, e.g. taps on 20, 5 and 12 give the
                        // rule "5,12,20", posted as type 4.
                        if (list.size() > 0) {
                            Collections.sort(list);

                            if (!edit_test.getText().toString().equals("")) {

                                StringBuilder xingqiri = new StringBuilder();
                                for (int a = 0; a < numlist.size(); a++) {
                                    if (a == numlist.size() - 1) {
                                        xingqiri.append(numlist.get(a));
                                    } else {
                                        xingqiri.append(numlist.get(a) + ",");
                                    }
                                }
                                StringBuilder shijian = new StringBuilder();
                                for (int a = 0; a < list.size(); a++) {
                                    if (list.size() - 1 == a) {
                                        shijian.append(list.get(a));
                                    } else {
                                        shijian.append(list.get(a) + ",");
                                    }
                                }
                                netPost(4, shijian.toString());


                            } else {
                                Toast.makeText(getActivity(), "请假事由不能为空", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "请选择日期", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        // Any type other than day or month takes the week path. It needs at least
                        // one weekday and a reason, and joins the weekdays in the order they were
                        // switched on: Wednesday then Monday gives "3,1", posted as type 3.
                        if (numlist.size() > 0) {

                            if (!edit_test.getText().toString().equals("")) {
                                StringBuilder xingqiri = new StringBuilder();
                                // Commas go only between items: the entry at the last index is
                                // appended bare, so one weekday gives just "5".
                                for (int a = 0; a < numlist.size(); a++) {
                                    if (a == numlist.size() - 1) {
                                        xingqiri.append(numlist.get(a));
                                    } else {
                                        xingqiri.append(numlist.get(a) + ",");
                                    }
                                }
                                netPost(3, xingqiri.toString());

                            } else {
                                Toast.makeText(getActivity(), "请假事由不能为空", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "请选择日期", Toast.LENGTH_LONG).show();
                        }
                    }


                } else {

                    Toast.makeText(getActivity(), "时间间隔错误，请重新选择", Toast.LENGTH_LONG).show();

                }

                break;
        }


    }
}
