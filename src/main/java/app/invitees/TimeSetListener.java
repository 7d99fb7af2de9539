/*
 * Second step of picking a start or end time: it sets the hour and minute on the calendar that
 * DateSetListener just changed, then rewrites the fragment's matching label using DateDisplay
 * together with the event's DateFormatter.
 */
package app.invitees;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.crowdcompass.appOgVXiMBaV6.R;
import com.tapcrowd.app.utils.DateDisplay;
import com.tapcrowd.app.utils.DateFormatter;
import com.tapcrowd.app.utils.StringUtils;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener{

    /**
     * Supplies which field is being edited and the fragment that owns the calendars and labels.
     */
    final DateSetListener dateSetListener;

    TimeSetListener(DateSetListener l_){
        dateSetListener = l_;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = null ;
        if(dateSetListener.which == R.id.start) calendar = dateSetListener.meetingRequestFragment.startCalendar;
        if(dateSetListener.which == R.id.end)  calendar = dateSetListener.meetingRequestFragment.endCalendar;
        // Seconds and milliseconds are not touched, so they keep whatever values the calendar
        // already had.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        if(dateSetListener.which == R.id.start) dateSetListener.meetingRequestFragment.startCalendar = calendar;
        if(dateSetListener.which == R.id.end)  dateSetListener.meetingRequestFragment.endCalendar = calendar;
        // The label is built the same way as in the fragment's J0, now from the updated calendar
        // time.
        if(dateSetListener.which == R.id.start) dateSetListener.meetingRequestFragment.startTimeView.setText(StringUtils.join(
                DateDisplay.format(dateSetListener.meetingRequestFragment.H(), calendar.getTime()),
                DateFormatter.forEvent(dateSetListener.meetingRequestFragment.eventId)
        ));
        if(dateSetListener.which == R.id.end) dateSetListener.meetingRequestFragment.endTimeView.setText(StringUtils.join(
                DateDisplay.format(dateSetListener.meetingRequestFragment.H(), calendar.getTime()),
                DateFormatter.forEvent(dateSetListener.meetingRequestFragment.eventId)
        ));
    }

}
