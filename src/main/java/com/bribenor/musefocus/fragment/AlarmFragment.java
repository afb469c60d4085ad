package com.bribenor.musefocus.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bribenor.musefocus.MusicPlayerReceiver;
import com.bribenor.musefocus.R;
import com.bribenor.musefocus.preferences.MySharedPreference;

import java.util.Calendar;

/**
 * Lets the user pick when the music should stop. At that time AlarmManager sends "notify.alarm"
 * to MusicPlayerReceiver, which pauses playback and clears PREF_IS_ALARM_SET.
 */
public class AlarmFragment extends Fragment {
    private static final String PREF_IS_ALARM_SET = "PREF_IS_ALARM_SET";

    public static AlarmFragment newInstance() {
        return new AlarmFragment();
    }

    @BindView(R.id.time_picker) TimePicker time_picker;
    @BindView(R.id.tv_alarm_status) TextView tv_alarm_status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver may have cleared the flag while this screen was away.
        showStatus();
    }

    /**
     * Schedules the alarm for the next time the picked hour and minute come round: today if that
     * is still ahead, else tomorrow. A new alarm replaces the previous one.
     */
    @OnClick(R.id.btn_set_alarm)
    @SuppressWarnings("deprecation")
    void setAlarm() {
        Context context = getContext();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, time_picker.getCurrentHour());
        time.set(Calendar.MINUTE, time_picker.getCurrentMinute());
        // Seconds and milliseconds are zeroed so the alarm fires at the very start of the picked
        // minute.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past. At 14:30:20, picking 14:30 gives 14:30:00 today,
        // which is behind, so the alarm is set for 14:30 tomorrow.
        if (time.getTimeInMillis() <= System.currentTimeMillis()) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, MusicPlayerReceiver.class).setAction("notify.alarm");
        // Same class, action and request code 0 match the earlier PendingIntent, so it is reused
        // and set() replaces the alarm already pending.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

        // Saved after scheduling, so the status shown next reflects the new alarm.
        MySharedPreference.setBooleanPreference(context, PREF_IS_ALARM_SET, true);
        showStatus();
    }

    private void showStatus() {
        // The text follows the stored flag, not AlarmManager, so it shows only what the app last
        // recorded.
        boolean isSet = MySharedPreference.getBooleanPreference(getContext(), PREF_IS_ALARM_SET, false);
        tv_alarm_status.setText(isSet ? R.string.alarm_set : R.string.alarm_not_set);
    }

    /** Closes this screen. */
    public void onBackPressed() {
        // Not a Fragment override; the hosting activity has to call it on back.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
