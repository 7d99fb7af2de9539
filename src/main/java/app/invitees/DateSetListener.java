/*
 * First step of picking a start or end time: it writes the chosen day into the fragment's matching
 * Calendar, keeping its hour and minute, then opens a time picker seeded from that calendar whose
 * TimeSetListener finishes the edit.
 */
package app.invitees;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.views.OptionDialog;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener{

    /**
     * Either R.id.start or R.id.end; any other value leaves calendar null in onDateSet.
     */
    final int which;
    final AddMeetingRequestFragment meetingRequestFragment;


    DateSetListener(AddMeetingRequestFragment f_, int which_){
        which = which_;
        meetingRequestFragment = f_;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = null ;
        if(which == R.id.start) calendar = meetingRequestFragment.startCalendar;
        if(which == R.id.end)  calendar = meetingRequestFragment.endCalendar;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        if(which == R.id.start) meetingRequestFragment.startCalendar = calendar;
        if(which == R.id.end)  meetingRequestFragment.endCalendar = calendar;

        OptionDialog.showTimePicker(meetingRequestFragment.getContext(), new TimeSetListener(this),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );
    }
}
