/*
 * Shows one leave request read from the launching Intent, with no editing and no network calls.
 * Integer extras choose the displayed text. "qingjiatype" 1 to 4 picks the leave kind and, for 3
 * and 4, shows the beizhull row with the repeat rule taken from "qingjiarule". "ispizhun" 1 to 3
 * picks the approval status. Both title buttons close the screen.
 */
package com.mivanor.hours.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanor.hours.R;

public class QinajiaDetailActivity extends Activity implements View.OnClickListener{

    ImageButton title_left_img_btn;
    TextView title_text;
    Button title_left_btn;

    TextView begintime;
    TextView endtime;
    TextView qingjiatype;
    TextView qingjiarule;
    TextView qingjiareason;
    TextView ispizhun;
    /**
     * Weekday labels indexed by day number minus 1, so weekly rule values must be 1 to 7. Any
     * other number throws ArrayIndexOutOfBoundsException.
     */
    String week[]={"周一","周二","周三","周四","周五","周六","周日"};
    RelativeLayout beizhull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qinajia_detail);
        title_left_img_btn= (ImageButton) findViewById(R.id.title_left_img_btn);
        title_text= (TextView) findViewById(R.id.title_text);
        title_left_btn= (Button) findViewById(R.id.title_left_btn);
        title_text.setText("请假详情");

        title_left_img_btn.setVisibility(View.VISIBLE);
        title_left_img_btn.setOnClickListener(this);
        title_left_btn.setOnClickListener(this);

        begintime= (TextView) findViewById(R.id.begintime);
        endtime= (TextView) findViewById(R.id.endtime);

        qingjiatype= (TextView) findViewById(R.id.qingjiatype);
        qingjiarule= (TextView) findViewById(R.id.qingjiarule);
        qingjiareason= (TextView) findViewById(R.id.qingjiareason);
        ispizhun= (TextView) findViewById(R.id.ispizhun);
        beizhull= (RelativeLayout) findViewById(R.id.beizhull);

        Intent intent=getIntent();
        if (intent!=null){
            String begin=intent.getStringExtra("begintime");
            String end=intent.getStringExtra("endtime");
            // Missing integer extras default to 0, which matches no branch below, so the type
            // label, rule row and status keep their layout defaults.
            int typeCode=intent.getIntExtra("qingjiatype",0);
            String rule=intent.getStringExtra("qingjiarule");
            String reason=intent.getStringExtra("qingjiareason");
            int approvalCode=intent.getIntExtra("ispizhun",0);

            begintime.setText(begin);
            endtime.setText(end);
            // Types 1 and 2 hide the rule row because they carry no repeat rule.
            if (typeCode==1){
                beizhull.setVisibility(View.GONE);
                qingjiatype.setText("单次");
            }else if (typeCode==2){
                beizhull.setVisibility(View.GONE);
                qingjiatype.setText("天");
            }else if (typeCode==3){
                beizhull.setVisibility(View.VISIBLE);

                qingjiatype.setText("周");
                // For weekly leave, rule must be a non-null comma list of day numbers. "1,3,5"
                // becomes "周一,周三,周五", with a comma after every label except the last.
                String getrule[]=rule.split(",");
                StringBuilder sb=new StringBuilder();
                for (int i = 0; i < getrule.length; i++) {
                    if (i==(getrule.length-1))
                    sb.append(week[Integer.parseInt(getrule[i])-1]);
                    else
                        sb.append(week[Integer.parseInt(getrule[i])-1]+",");
                }
                qingjiarule.setText(sb.toString());
                // One text line for every five entries by integer division, and never fewer than
                // one: 3 entries give 1 line, 7 give 1, and 10 give 2.
                int lineCount=getrule.length/5;
                if (lineCount==0)
                    qingjiarule.setLines(1);
                else
                    qingjiarule.setLines(lineCount);
            }else if (typeCode==4){
                beizhull.setVisibility(View.VISIBLE);

                qingjiatype.setText("月");
                // For monthly leave, each number gets the 号 suffix, so "1,15" becomes "1号,15号".
                // rule must not be null here either.
                String getrule[]=rule.split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < getrule.length; i++) {
                    if (i==(getrule.length-1))
                        sb.append(getrule[i]+"号");
                    else
                        sb.append(getrule[i]+"号"+",");
                }
                qingjiarule.setText(sb.toString());
                // Uses the same line rule as the weekly case: 12 days give 12/5 = 2 lines.
                int lineCount=getrule.length/5;
                if (lineCount==0)
                    qingjiarule.setLines(1);
                else
                    qingjiarule.setLines(lineCount);
            }

            qingjiareason.setText(reason);
            // Approval codes 1, 2 and 3 show "待批准", "已批准" and "未批准". Any other value leaves the
            // status view as the layout set it.
            if (approvalCode==1){
                ispizhun.setText("待批准");
            }else if (approvalCode==2){
                ispizhun.setText("已批准");
            }else if (approvalCode==3){
                ispizhun.setText("未批准");
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Both the image button and the text button in the title bar just close the activity.
        // title_left_btn gets the listener, but its visibility is left to the layout.
        if (view.getId()==R.id.title_left_img_btn){
            finish();
        }else if (view.getId()==R.id.title_left_btn){
            finish();
        }
    }
}
