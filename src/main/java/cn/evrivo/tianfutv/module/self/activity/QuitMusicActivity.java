/*
 * Lets the user pick a 15, 30, 45 or 60 minute stop timer for music, or cancel it, and shows the
 * remaining time. Taps go through click to select, which highlights the chosen image and sends the
 * choice to QuitMusicService as an Intent. TimeOut events from the default EventBus then drive
 * onMessage, which either resets the screen on a stop or calls update with the seconds left and
 * the chosen length. select works with indexes 0 to 3, while update matches minute values 15 to
 * 60.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.module.music.bean.TimeOut;
import cn.evrivo.tianfutv.module.service.QuitMusicService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 退听界面
 */
public class QuitMusicActivity extends RootActivity {
    @Bind(R.id.cancel)
    TextView mCancelTv;

    @Bind(R.id.time_15)
    ImageView mTime15;
    @Bind(R.id.time_30)
    ImageView mTime30;
    @Bind(R.id.time_45)
    ImageView mTime45;
    @Bind(R.id.time_60)
    ImageView mTime60;
    @Bind(R.id.time)
    TextView mTimeTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_out);
        // Views are bound before registering because onMessage writes to the bound fields as soon
        // as an event is delivered.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the minutes and seconds left. For example, 905 gives 905 / 60 = 15 and 905 % 60 = 5,
     * so the result is "15:05".
     */
    private String getTimeFormat(int now) {
        int m = now / 60;
        int s = now % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Delivered on the main thread because it changes views; priority 1 puts it ahead of
     * default-priority subscribers of the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onMessage(TimeOut timeOut) {
        if (timeOut.isStop()) {
            mTimeTv.setVisibility(View.INVISIBLE);
            mTimeTv.setText("");
            mCancelTv.setVisibility(View.INVISIBLE);

            mTime15.setBackgroundResource(R.mipmap.time_15_nar);
            mTime30.setBackgroundResource(R.mipmap.time_30_nar);
            mTime45.setBackgroundResource(R.mipmap.time_45_nar);
            mTime60.setBackgroundResource(R.mipmap.time_60_nar);
        } else {
            // Any type other than 15, 30, 45 or 60 leaves all four images unselected in update.
            update(timeOut.getCountDown(), timeOut.getType());
        }
    }

    @OnClick({R.id.back, R.id.cancel, R.id.time_15, R.id.time_30, R.id.time_45, R.id.time_60})
    public void click(View view) {
        // Indexes passed to select are -1 to cancel and 0 to 3 for 15 to 60 minutes; ids not
        // listed do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                select(-1);
                break;
            case R.id.time_15:
                select(0);
                break;
            case R.id.time_30:
                select(1);
                break;
            case R.id.time_45:
                select(2);
                break;
            case R.id.time_60:
                select(3);
                break;
        }
    }

    private void select(int n) {
        // The countdown text stays blank until the next TimeOut event fills it.
        mTimeTv.setText("");
        mTime15.setBackgroundResource(n == 0 ? R.mipmap.time_15_sel : R.mipmap.time_15_nar);
        mTime30.setBackgroundResource(n == 1 ? R.mipmap.time_30_sel : R.mipmap.time_30_nar);
        mTime45.setBackgroundResource(n == 2 ? R.mipmap.time_45_sel : R.mipmap.time_45_nar);
        mTime60.setBackgroundResource(n == 3 ? R.mipmap.time_60_sel : R.mipmap.time_60_nar);

        mTimeTv.setVisibility(n == -1 ? View.INVISIBLE : View.VISIBLE);
        mCancelTv.setVisibility(n != -1 ? View.VISIBLE : View.INVISIBLE);

        Intent service = new Intent(this, QuitMusicService.class);
        service.putExtra("type", n == -1 ? QuitMusicService.TYPE_STOP : QuitMusicService.TYPE_START);
        // Seconds to run: index 1 gives (1 + 1) * 15 * 60 = 1800, and cancel (-1) gives 0
        // alongside TYPE_STOP.
        service.putExtra("time", (n + 1) * 15 * 60);
        startService(service);
    }

    private void update(int time, int n) {
        mTime15.setBackgroundResource(n == 15 ? R.mipmap.time_15_sel : R.mipmap.time_15_nar);
        mTime30.setBackgroundResource(n == 30 ? R.mipmap.time_30_sel : R.mipmap.time_30_nar);
        mTime45.setBackgroundResource(n == 45 ? R.mipmap.time_45_sel : R.mipmap.time_45_nar);
        mTime60.setBackgroundResource(n == 60 ? R.mipmap.time_60_sel : R.mipmap.time_60_nar);

        // For 1799 seconds left this shows "-29:59".
        mTimeTv.setText("-" + getTimeFormat(time));
        mTimeTv.setVisibility(View.VISIBLE);
        mCancelTv.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to a destroyed activity and from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }
}
