/*
 * Shows one card with the details of the appointment selected in the office model. The constructor
 * looks up the project and appointment once, from ofice.cur_project and ofice.cur_appointment.
 * onBindViewHolder fills the text fields and wires a completion switch. It then builds a table
 * with one row per project file whose folder is the appointment's index or one of its folders, and
 * ends the table with an add-file row. Each edit stamps prj.cupdate, writes the project back into
 * ofice.projects and asks host to redisplay and upload. Labels are taken from lng.lng by index,
 * and gravity and layout direction also come from lng.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;

public class meet_info_adapter extends RecyclerView.Adapter<meet_info_adapter.MyViewHolder> {
    office   ofice;
    Context context;
    body host;
    lang lng;
    Integer mode = 0;
    /**
     * Set to 1 and returned by getItemCount, so the list always holds exactly one card, position
     * 0.
     */
    int procount;
    appointment met;
    project    prj;

    public meet_info_adapter(Context context, body b, lang Lng, office ofc)
    {
        this.context = context;
        this.ofice = ofc;
        // Project and appointment are resolved only here, so a later change to cur_project or
        // cur_appointment is not reflected until a new adapter is built.
        prj = ofice.projects.get(ofice.cur_project);
        this.host = b;
        this.lng = Lng;
        this.procount = 1;
        met = prj.appointments.get(ofice.cur_appointment);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.meet_info_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try
        {
            String _idx = met.index;
            holder.meet_name.setText(met.str);
            // The assignee name is shown only when emp_index is non-null, non-empty and a key of
            // ofice.users; every other case shows the underscore placeholder.
            if(met.emp_index!=null)
            {
                if (met.emp_index.equals("") || !ofice.users.containsKey(met.emp_index))
                    holder.meet_user.setText("_________________");
                else
                    holder.meet_user.setText(ofice.users.get(met.emp_index).str);
            }else{holder.meet_user.setText("_________________");}

            holder.meetdate.setText(met.mysqldate(met.d_ate));
            // Hour and minute come from separate helpers joined with a colon, so the zero padding
            // is whatever those helpers return.
            holder.meettime.setText(met.mysqlhour(met.d_ate)+ ":" + met.mysqlminute(met.d_ate));
            holder.meetperiod.setText(met.period.toString());
            holder.meetsubject.setText(met.str);
            holder.meetsummary.setText(met.summary);
            holder.switch_meeting.setChecked(met.checked);
            // When the appointment is checked, the raw period is shown under label 76. Otherwise
            // label 117 (status 0) or label 54 (any other status) is shown, and both show
            // get_remain_time followed by label 118.
            if(met.checked){
                holder.meetperiod.setText(met.period.toString());
                holder.meet_period_string.setText(lng.lng[76]);
            }
            else
            {
                if(met.get_status()==0){
                    holder.meet_period_string.setText(lng.lng[117]);
                    holder.meetperiod.setText(met.get_remain_time().toString() +" "+lng.lng[118]);
                }
                else {
                    holder.meet_period_string.setText(lng.lng[54]);
                    holder.meetperiod.setText(met.get_remain_time().toString()+" "+lng.lng[118]);
                }
            }

            // The listener is replaced on every bind, so each toggle acts on the met and prj this
            // adapter resolved in its constructor.
            holder.switch_meeting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        // A toggle is allowed when the current user is the assignee, or has previ
                        // 2, or has prev_pro_data above 0, and only while prj.is_archive is 0. On
                        // refusal the switch is reset to met.checked; setChecked with the state it
                        // already has does not fire the listener, so this does not recurse.
                        if(!(ofice.cur_user.index.equals(met.emp_index)||ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) || prj.is_archive != 0){
                            holder.switch_meeting.setChecked(met.checked);
                            Toast.makeText(meet_info_adapter.this.context,"Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // Only an unchecked-to-checked change records event code 2. Every
                            // other path clears the flag and records code 3; for example,
                            // switching off a checked appointment gives checked=false and event 3.
                            if(isChecked==true && !met.checked){
                                met.checked = true;
                                met.get_status();
                                prj.add_appoint_event(ofice,2, met.index,met.str);
                            }
                            else {
                                met.checked = false;
                                met.get_status();
                                prj.add_appoint_event(ofice,3, met.index,met.str);
                            }
                            // The new cupdate is stamped before the project is put back into
                            // ofice.projects, so the redisplay and the upload that follow both see
                            // the updated project.
                            prj.cupdate = new Date();
                            ofice.projects.put(prj.index,prj);
                            host.show_appointment(ofice, meet_info_adapter.this.context,host);
                            host.upload_prj_files(prj,false);
                            host.svc.execute();
                        }}
                        catch(Exception evv)
                        {
                            Toast.makeText(context,evv.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                }
            });

            // Gathers the image files among the listed ones.
            ArrayList<_file> fles = new ArrayList<_file>();
            ArrayList<String> folds= new ArrayList<String>();
            // Folder names that count as this appointment's: its own index plus every entry of
            // met.folders. With index "A7" and folders {"F1"}, files in folder "A7" or "F1" are
            // listed.
            folds.add(met.index);
            for(Integer xx=0;xx<met.folders.length; xx++) folds.add(met.folders[xx]);
            // Each step rebuilds the key array and takes the x-th key, so rows follow the map's
            // key order. With an empty map, size()-1 is -1 and the loop body never runs.
            for(Integer x = 0; x<=prj.files.size()-1; x++)
            {
                _file fle = prj.files.get(prj.files.keySet().toArray()[x]);
                if(folds.contains(fle.folder)) {
                    // The row is inflated with no parent, then attached to meetfiletable at the
                    // end of this block.
                    TableRow row = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.file_row, null);
                    ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                    ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The file opens only when up_filename is non-null and non-empty, and
                            // its name is underlined. A null or empty up_filename shows "File Not
                            // Found!!". Any exception thrown by open_file is shown as a toast.
                            if (fle.up_filename != null) {
                                if (!fle.up_filename.equals("")) {
                                    ((TextView) row.findViewById(R.id.file_str)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    try {
                                        if (fle.up_filename != null) {
                                            host.open_file(fle, true,false);

                                        } else {
                                            Toast.makeText(meet_info_adapter.this.context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ec) {
                                        Toast.makeText(meet_info_adapter.this.context, ec.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(meet_info_adapter.this.context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(meet_info_adapter.this.context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    ((ImageView) row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same checks as a tap on the name, but open_file gets true as its
                            // third argument, where the name tap passes false.
                            if (fle.up_filename != null) {
                                if (!fle.up_filename.equals("")) {
                                    ((TextView) row.findViewById(R.id.file_str)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                                    try {
                                        if (fle.up_filename != null) {
                                            host.open_file(fle, true,true);
                                        } else {
                                            Toast.makeText(meet_info_adapter.this.context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ec) {
                                        Toast.makeText(meet_info_adapter.this.context, ec.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(meet_info_adapter.this.context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(meet_info_adapter.this.context, "File Not Found!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });



                    ((ImageView) row.findViewById(R.id.delete_file)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Deleting needs previ 2 or prev_pro_data above 0 and is_archive
                                // 0; unlike the switch, being the assignee is not enough. The
                                // entry keyed by fle.index is removed and upload_files is set,
                                // then the row is hidden at once, before show_appointment redraws.
                                if ((ofice.cur_user.previ == 2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive == 0) {
                                    prj.files.remove(fle.index);
                                    prj.upload_files = true;
                                    prj.cupdate = new Date();
                                    ofice.projects.put(prj.index,prj);
                                    host.upload_prj_files(prj,false);
                                    row.setVisibility(View.GONE);
                                    host.show_appointment(ofice, meet_info_adapter.this.context,host);
                                    Toast.makeText(meet_info_adapter.this.context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(meet_info_adapter.this.context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            } catch (Exception exc) {
                                Toast.makeText(meet_info_adapter.this.context, exc.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    ((ImageView) row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                    // Only files for which is_image() is true are added to fles.
                    if(fle.is_image())
                    {fles.add(fle);}
                    holder.meetfiletable.addView(row);
                }
            }

            // The trailing row reuses the file_row layout as an add button, with label 81 and the
            // add icon. Its delete and redownload icons are hidden. A tap needs the same rights as
            // delete and then calls host.upload_file(1, "", "").
            TableRow rowa = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.file_row, null);
            ((TextView) rowa.findViewById(R.id.file_str)).setText(lng.lng[81]);
            ((TextView) rowa.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((ofice.cur_user.previ==2 || ofice.cur_user.prev_pro_data > 0) && prj.is_archive==0) {
                        host.upload_file(1, "", "");
                    } else
                        Toast.makeText(meet_info_adapter.this.context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView)rowa.findViewById(R.id.delete_file)).setVisibility(View.GONE);
            ((ImageView)rowa.findViewById(R.id.redownload)).setVisibility(View.GONE);
            (((ImageView) rowa.findViewById(R.id.file_img))).setImageResource(R.drawable.add);
            holder.meetfiletable.addView(rowa);
            // Asks for a new layout pass so the rows added above are measured.
            holder.meetfiletable.requestLayout();
        }
            catch(Exception ex)
            {Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();}
        }


    /**
     * Sets the fixed labels of one inflated card from lng.lng by index and applies
     * lng.cur_layout_direction to the info table. It runs once per view, from the holder
     * constructor. idd76 is also meet_period_string, so its text here is replaced on each bind.
     */
    public void set_lng(View v)
    {
        ((TextView)v.findViewById(R.id.idd5)).setText(lng.lng[105]);
        ((TextView)v.findViewById(R.id.idd67)).setText(lng.lng[67]);
        ((TextView)v.findViewById(R.id.idd69)).setText(lng.lng[69]);
        ((TextView)v.findViewById(R.id.idd40)).setText(lng.lng[40]);
        ((TextView)v.findViewById(R.id.idd114)).setText(lng.lng[114]);
        ((TextView)v.findViewById(R.id.idd76)).setText(lng.lng[76]);
        ((TextView)v.findViewById(R.id.idd115)).setText(lng.lng[115]);
        ((TextView)v.findViewById(R.id.idd116)).setText(lng.lng[116]);
        ((TextView)v.findViewById(R.id.idd26)).setText(lng.lng[26]);
        ViewCompat.setLayoutDirection(((TableLayout) v.findViewById(R.id.infotable)), lng.cur_layout_direction);
    }

    @Override
    public int getItemCount() {
        return procount;
    }

    /**
     * Caches the card's views once per inflation, then applies the language labels and the current
     * gravity to the value fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView meet_name,meet_user,meetdate,meettime,meetperiod;
        TextView meetsubject,meetsummary,meet_period_string;
        LinearLayout meetcolor;
        TableLayout meetfiletable;
        CardView card_meet_info;
        Switch switch_meeting;


        public MyViewHolder(View view) {
            super(view);
            meet_name                   = (TextView)view.findViewById(R.id.meet_name);
            meet_user                   = (TextView)view.findViewById(R.id.meet_user);
            meetdate                    = (TextView)view.findViewById(R.id.meetdate);
            meettime                    = (TextView)view.findViewById(R.id.meettime);
            meetperiod                  = (TextView)view.findViewById(R.id.meetperiod);
            meetsubject                 = (TextView)view.findViewById(R.id.meetsubject);
            meetsummary                 = (TextView)view.findViewById(R.id.meetsummary);
            meetcolor                   = (LinearLayout)view.findViewById(R.id.meetcolor);
            meetfiletable               = (TableLayout)view.findViewById(R.id.meetfiletable);
            card_meet_info              = (CardView)view.findViewById(R.id.card_meet_info);
            switch_meeting              = (Switch)view.findViewById(R.id.switch_meeting);
            meet_period_string          = (TextView)view.findViewById(R.id.idd76);
            set_lng(view);
            meet_user.setGravity(lng.cur_grav);
            meetdate.setGravity(lng.cur_grav);
            meettime.setGravity(lng.cur_grav);
            meetperiod.setGravity(lng.cur_grav);
            meetsubject.setGravity(lng.cur_grav);
            meetsummary.setGravity(lng.cur_grav);
        }
    }


    /**
     * Maps a file's extension to an icon by exact, case-sensitive string match. For example,
     * ".pdf" gives the pdf icon, while ".PDF" or any unlisted extension falls to the default. A
     * null ext also gives the default file icon.
     */
    int get_file_icon(_file fle)
    {
        if(fle.ext != null)
        {
            switch (fle.ext)
            {
                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".gif":
                case ".bmp":
                    return R.drawable.png;

                case ".mp3":
                case ".wav":
                case ".ogg":
                case "midi":
                    return R.drawable.mp3;

                case ".jsp":
                case ".html":
                case ".htm":
                case ".js":
                case ".php":
                    return R.drawable.html;

                case ".txt":
                case ".c":
                case ".cpp":
                case ".xml":
                case ".py":
                case ".json":
                case ".log":
                    return R.drawable.txt;

                case ".jar":
                case ".zip":
                case ".rar":
                case ".gz":
                    return R.drawable.zip;

                case ".xls":
                case ".xlsx":
                    return R.drawable.xls;

                case ".doc":
                case ".docx":
                    return R.drawable.doc;

                case ".pdf":
                    return R.drawable.pdf;

                case ".ppt":
                case ".pptx":
                    return R.drawable.ppt;

                case ".dwg":
                case "dxf":
                    return R.drawable.dwg;

                default: return R.drawable.file;
            }
        }
        return R.drawable.file;
    }


}
