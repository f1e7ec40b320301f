package com.obroto.iliferobot.activity;

import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.base.BackBaseActivity;

import org.json.JSONObject;

/**
 * Remaining life of the robot's consumables (roller brush, side brush, filter) with a care tip.
 */
public class ConsumesActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_top_title;
    @BindView(R.id.tv_roll)
    TextView tv_roll;
    @BindView(R.id.tv_1)
    TextView tv_tips;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consumes;
    }

    @Override
    public void initView() {
        tv_top_title.setText(R.string.title_consumes);
        loadConsumes();
    }

    /**
     * Reads the consumables' remaining life from the robot: the roller brush into tv_roll, the
     * others with the care tip into tv_1.
     */
    void loadConsumes() {
        RobotCommand.send(this, RobotCommand.CONSUMABLES, null, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject left) {
                tv_roll.setText(getString(R.string.consumes_roll_left, left.optInt("rollBrush")));
                tv_tips.setText(getString(R.string.consumes_others, left.optInt("sideBrush"), left.optInt("filter"))
                        + "\n" + getString(R.string.consumes_tip));
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(ConsumesActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
