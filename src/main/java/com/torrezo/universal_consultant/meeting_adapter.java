/*
 * Lists the current project's appointments of kind ofice.meeting_kind_mode as cards. The
 * constructor filters and sorts them once. In pro_list_mode 1 it keeps only unchecked appointments
 * assigned to the current user; in any other mode it keeps every appointment of that kind. Binding
 * shows a 1-based number, the title, the assignee's photo and name, a colored status strip, and
 * date text with a file count. Tapping a card stores the appointment index and position in ofice
 * and calls host.show_appointment, which reads ofice.cur_appointment.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class meeting_adapter extends RecyclerView.Adapter<meeting_adapter.MyViewHolder> {
    office   ofice;
    Context context;
    body host;
    appointment[] sorted_meetings;
    appointment  ex_appointment;
    project    prj;
    lang   lng;
    Map<String,appointment > meetings;
    Integer   mode = 0;
    Integer   phscount = 0;
    /**
     * Rebuilt on every bind to hold only the files of the row being bound.
     */
    Map<String, _file> files = new TreeMap<String,_file>();

    public meeting_adapter(office   ofc, Context context,body b,lang Lng) {
        this.context = context;
        ofice        = ofc;
        prj          = ofice.projects.get(ofice.cur_project);
        if(ofice.pro_list_mode == 1) {
            mode = 0;
            // Keyed by appointment index, so two entries with the same index leave only the last
            // one.
            meetings = new TreeMap<String, appointment >();
            for (Map.Entry<String, appointment> entry : prj.appointments.entrySet()) {
                if ((entry.getValue().checked == false)&&entry.getValue().emp_index.equals(ofice.cur_user.index)&&entry.getValue().kind==ofice.meeting_kind_mode)
                    meetings.put(entry.getValue().index, entry.getValue());
            }
            sorted_meetings = meetings.values().toArray(new appointment[0]);
            // Sorts by appointment's natural ordering reversed, so the greatest comes first, and
            // row positions follow this array.
            Arrays.sort(sorted_meetings,  Collections.reverseOrder());
            phscount = meetings.size();
        }
        else {
            mode = 0;
            meetings = new TreeMap<String,appointment >();
            for (Map.Entry<String, appointment > entry : prj.appointments.entrySet()) {
                try{if (entry.getValue().kind.intValue() == ofice.meeting_kind_mode.intValue())
                    meetings.put(entry.getValue().index, entry.getValue());}
                catch (Exception ve){ve.getMessage();}
            }
            sorted_meetings = meetings.values().toArray(new appointment[0]);
            Arrays.sort(sorted_meetings,  Collections.reverseOrder());
            phscount = meetings.size();
            }
        host  = b;
        lng  = Lng;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.meeting_row, parent, false);
        return new MyViewHolder(v);
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        try
        {
            appointment met = sorted_meetings[position];
            holder.appointmenttext.setText(met.str);
            holder.appointmentnr.setText(String.valueOf(position+1));
            // The default photo is used unless the assignee exists in ofice.users, has a non-empty
            // img_index, and that index is a key of ofice.ufiles. A failure while loading the
            // image is reported through host.msg.
            if(met.emp_index == null || met.emp_index.equals("")){
                holder.main_icon.setImageResource(R.drawable.userphoto);
            }
            else
            {
                if(ofice.users.keySet().contains(met.emp_index)) {
                user  usr = ofice.users.get(met.emp_index);
                if(!(usr.img_index==null||usr.img_index==""))
                {   if (ofice.ufiles.containsKey(usr.img_index))
                {
                    _file fle = ofice.ufiles.get(usr.img_index);
                    try
                    {host.set_file_to_image(fle,holder.main_icon);}
                    catch(Exception x){host.msg(x.getMessage());}
                }
                else {holder.main_icon.setImageResource(R.drawable.userphoto);}
                } else{
                        holder.main_icon.setImageResource(R.drawable.userphoto);
                    }
                }
                else {holder.main_icon.setImageResource(R.drawable.userphoto);}
            }
            // An archived project (is_archive 1) shows the archive icon in place of any photo.
            if(prj.is_archive==1)  holder.main_icon.setImageResource(R.drawable.archive_white24);
            Integer remain_days = met.get_remain_time();
            String date_text;
            // Strip color and text: checked gives Green and the date. Status 1 with 1 remaining
            // day gives Red. Status 1 with 0 days gives Blue. Status 1 with any other count gives
            // Blue with a delay suffix; for example, 3 gives the date plus " Delay : 3". Any other
            // status gives Gray and "Waiting for n day".
            if(met.checked){
                holder.phscolor.setBackgroundResource(R.color.Green);
                date_text = met.mysqlonlydate(met.d_ate);
            }
            else
            {
                if(met.get_status()==1)
                {
                    if(remain_days == 1)
                    {holder.phscolor.setBackgroundResource(R.color.Red);
                        date_text = met.mysqlonlydate(met.d_ate);}
                    else
                    {if(remain_days == 0)
                    {holder.phscolor.setBackgroundResource(R.color.Blue);
                        date_text = met.mysqlonlydate(met.d_ate);}
                    else
                    {holder.phscolor.setBackgroundResource(R.color.Blue);
                        date_text = met.mysqlonlydate(met.d_ate) + " Delay : " + remain_days;}
                    }
                }
                else
                {
                    holder.phscolor.setBackgroundResource(R.color.Gray);
                    date_text = "Waiting for " + remain_days +" day";
                }
            }
                files = new TreeMap<String,_file>();
            // Users whose job_index is "9" see only files with notice "1" or "2"; everyone else
            // sees every file in the folder named by met.index.
            if(!(ofice.cur_user.job_index.equals("9")))
            {
                for (Map.Entry<String, _file> entry : prj.files.entrySet()) {
                    if(entry.getValue().folder.equals(met.index))
                        files.put(entry.getValue().index,entry.getValue());
                }
            }
            else
            {
                for (Map.Entry<String, _file> entry : prj.files.entrySet()) {
                    if(entry.getValue().folder.equals(met.index)&&(entry.getValue().notice.equals("1")||entry.getValue().notice.equals("2")))
                        files.put(entry.getValue().index,entry.getValue());
                }
            }

            // With two matching files, the text gets " 2 Files" appended; with none it is left as
            // is.
            if(files.size()>=1)
            date_text =  date_text + " "+ files.size()+" Files";

            holder.appointmentdate.setText(date_text);
            if(met.emp_index == null)
                holder.appointmentuser.setText("-------------");
            else
            {
                if(ofice.users.containsKey(met.emp_index))
                    holder.appointmentuser.setText(ofice.users.get(met.emp_index).str);
                else
                    holder.appointmentuser.setText("-------------");
            }
            // The lock icon is hidden for the assignee and for privileged users, but only while
            // the project is not archived. This matches the toggle rule in meet_info_adapter.
            if(((ofice.cur_user.index.equals(met.emp_index))||(ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0)) && prj.is_archive==0)holder.lockimage.setVisibility(View.GONE);else holder.lockimage.setVisibility(View.VISIBLE);
            // An empty listener makes the strip clickable, so taps on it are handled there and do
            // not reach the card's listener.
            holder.phscolor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The position is captured at bind time; it stays valid because the sorted
                        // array never changes after construction.
                        ofice.cur_appointment = met.index;
                        ofice.ex_appointment_position = position;
                        host.show_appointment(ofice, context,host);

                }
            });

        }
        catch(Exception ex){host.msg(ex.getMessage());}


    }

    @Override
    public int getItemCount() {
        return phscount;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView appointmenttext;
        TextView appointmentnr;
        TextView appointmentdate;
        TextView appointmentuser;
        LinearLayout phscolor;
        ImageView lockimage,main_icon;
       LinearLayout main_appointment_layer;
       CardView card;

        public MyViewHolder(View view) {
            super(view);
            appointmenttext = (TextView) view.findViewById(R.id.phasetext);
            appointmentdate = (TextView) view.findViewById(R.id.phasedate);
            appointmentuser = (TextView) view.findViewById(R.id.phaseuser);
            appointmentnr = (TextView) view.findViewById(R.id.phasenr);
            phscolor = ((LinearLayout) view.findViewById(R.id.phaseclr));
            lockimage = (ImageView) view.findViewById(R.id.lock);
            main_icon = (ImageView) view.findViewById(R.id.main_icon);
            main_appointment_layer = (LinearLayout)view.findViewById(R.id.main_phase_layer);
            card = (CardView) view.findViewById(R.id.card_pro);
        }
    }
}
