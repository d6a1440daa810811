/*
 * Shows one card for the office's current task and lets the user edit it in place. The constructor
 * looks up `tsk` once, from `ofice.tasks` by `ofice.cur_task`, and `getItemCount` fixes the list
 * at one row. `onBindViewHolder` fills that row with the assignee, a status colour and switch
 * label, progress, dates, day counts and delay, and the creator. It also builds a file table with
 * one row per attached file, followed by an "add file" row. The file, seek bar and switch
 * listeners check the current user's rights, change `tsk`, put it back into `ofice.tasks`, then
 * ask `host` to redraw and upload it.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class task_info_adapter extends RecyclerView.Adapter<task_info_adapter.MyViewHolder> {

    /**
     * Activity used to open and upload files, push task changes, redraw the task view and set the
     * `relist` and `relisttasks` flags.
     */
    body host;
    Context context;
    office ofice;
    task tsk;
    int procount;
    lang lng;

    Integer mode = 0 ;
    /**
     * `tsk` is resolved only here, so every bind shows the task that was current when the adapter
     * was built. A different `cur_task` needs a new adapter.
     */
    public task_info_adapter(Context ct, body bb, lang lngg, office oficee) {
        context = ct;
        ofice = oficee;
        tsk = ofice.tasks.get(ofice.cur_task);
        host = bb;
        lng = lngg;

        procount = 1;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.taskinfo_row, parent, false);
        MyViewHolder vh =  new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        try {
            // Runs before `period`, `days_count` and the other counters below are shown. The
            // listeners call it again each time `d_ate` or `checked` changes.
            tsk.get_period();
            holder.task_name.setText(tsk.str);

            // A null `user_id` and an empty one both lead to the underscore placeholder in the
            // user and job fields.
            if (tsk.user_id != null)
                if (!tsk.user_id.equals("")) {

                    user usr = ofice.users.get(tsk.user_id);
                    holder.task_user.setText(usr.str);
                    String error = "";
                    // Has its own try, so an unparsable `job_index` or a missing entry in
                    // `lng.jobs` leaves only the job text unset. The rest of the card still binds.
                    try {
                        holder.task_user_job.setText(lng.jobs.get(Integer.valueOf(usr.job_index)));

                    } catch (Exception ex) {
                        error = ex.getMessage();
                        System.out.println(ex.getMessage());
                    }
                } else {
                    holder.task_user.setText("_________________");
                    holder.task_user_job.setText("_________________");
                }
            else {
                holder.task_user.setText("_________________");
                holder.task_user_job.setText("_________________");
            }

            // Status 0, 1 and 2 give gray, blue and red with the switch unchecked. Any other value
            // gives green with the switch checked. Labels come from `body.lng.lng[22..25]` in the
            // same order.
            if (tsk.status == 0) {
                holder.tskcolor.setBackgroundResource(R.color.Gray);
                holder.switch_task.setText(body.lng.lng[22]);
                holder.switch_task.setChecked(false);
            }else if (tsk.status == 1) {
                holder.tskcolor.setBackgroundResource(R.color.Blue);
                holder.switch_task.setText(body.lng.lng[23]);
                holder.switch_task.setChecked(false);
            }else if (tsk.status == 2) {
                holder.tskcolor.setBackgroundResource(R.color.Red);
                holder.switch_task.setText(body.lng.lng[24]);
                holder.switch_task.setChecked(false);
            }else{
                    holder.switch_task.setChecked(true);
                    holder.switch_task.setText(body.lng.lng[25]);
                    holder.tskcolor.setBackgroundResource(R.color.Green);
                }
                // One value feeds both widgets, e.g. a percentage of 40 puts the seek bar at 40
                // and shows "40%".
                holder.task_progress.setProgress(tsk.percentage);
                holder.task_progress_text.setText(String.valueOf(tsk.percentage) + "%");

                if(tsk.strt != null)
                holder.taskstart.setText(tsk.mysqldate(tsk.strt));
                // The actual end date appears only for status 3 and is taken from `d_ate`, the
                // date stamped when the task is checked as done.
                if(tsk.status == 3)
                    holder.task_real_end.setText(tsk.mysqldate(tsk.d_ate));
                else
                    holder.task_real_end.setText("_________________");

                if(tsk._end != null)
                holder.task_end.setText(tsk.mysqldate(tsk._end));

                holder.task_days.setText(String.valueOf(tsk.days_count));
                holder.task_justified.setText(String.valueOf(tsk.justified_days));
                holder.task_period.setText(String.valueOf(tsk.period));
                // Shows the total and then the unjustified part. For example, all_delay 5 with
                // justified_days 2 gives "5 - <lng[78]> 3". Zero or negative delay shows the
                // placeholder.
                if (tsk.all_delay > 0) {
                    String strr = String.valueOf(tsk.all_delay) + " - " + lng.lng[78] + " " + String.valueOf((tsk.all_delay-tsk.justified_days));
                    holder.task_delay.setText(strr);
                }else{
                    holder.task_delay.setText("_________________");
                }
                // The creator's name is filled only when `admin_id` is not the empty string.
                if(!"".equals(tsk.admin_id))
                holder.task_added_by.setText(ofice.users.get(tsk.admin_id).str);

                Integer ii0 = 0;
                Float iii = Float.valueOf(tsk.files.size());
                ArrayList<_file> fles = new ArrayList<_file>();
                // Walks the files by position through a key array rebuilt on each pass, so rows
                // follow the map's key order. The per-file try means one failing file skips only
                // its own row.
                for (Integer ii = 0; ii <= tsk.files.size() - 1; ii++) {
                    try {
                        _file fle = tsk.files.get(tsk.files.keySet().toArray()[ii]);
                        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                        ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                        ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only files with an `up_filename` can be opened. Clicking the
                                // name passes false as the last `open_file` argument, while the
                                // redownload icon below passes true.
                                if (fle.up_filename != null)
                                    try {
                                        host.open_file(fle, true,false);
                                    } catch (Exception ex) {
                                        String err = ex.getMessage();
                                    }
                                else
                                    Toast.makeText(context,"File Not Uploaded Yet!!",Toast.LENGTH_SHORT).show();
                            }
                        });
                        ((ImageView) row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (fle.up_filename != null)
                                    try {

                                        host.open_file(fle, true,true);
                                    } catch (Exception ex) {
                                        String err = ex.getMessage();
                                    }
                                else
                                    Toast.makeText(context,"File Not Uploaded Yet!!",Toast.LENGTH_SHORT).show();
                            }
                        });
                        ((ImageView) row.findViewById(R.id.delete_file)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Deleting is allowed for the assignee, the task's creator, or
                                    // a user with `previ` 2. Anyone else only gets a toast.
                                    if (Objects.equals(ofice.cur_user.index, tsk.user_id) || Objects.equals(ofice.cur_user.index, tsk.admin_id) || ofice.cur_user.previ == 2) {
                                        // Removes by the file's own `index` key and stamps
                                        // `cupdate`, so the upload carries a fresh change time.
                                        tsk.files.remove(fle.index);
                                        tsk.cupdate = new Date();

                                    // Stored back before `upload_task` and `show_task`, so both
                                    // work from the map entry without the file.
                                    ofice.tasks.put(tsk.index,tsk);

                                    host.upload_task(tsk,false);

                                            // Hides the row at once, even before `show_task`
                                            // rebuilds the view.
                                            row.setVisibility(View.GONE);
                                    host.show_task(ofice,context,host);
                                        Toast.makeText(context,"File Deleted Successfully!!",Toast.LENGTH_SHORT).show();}
                                    else
                                        Toast.makeText(context,"Permissions Needed!!",Toast.LENGTH_SHORT).show();
                                }catch (Exception ex){
                                    String err = ex.getMessage();
                                }
                            }
                        });

                        ((ImageView) row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                        if (fle.is_image())
                            fles.add(fle);
                        // Rows are appended to the table in file order. The "add file" row is
                        // appended after the loop, so it is always last.
                        holder.taskfiletable.addView(row);
                    }catch (Exception ex){
                        String err = ex.getMessage();
                    }
                }

                // last row: add a new file
                TableRow rowa = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                ((TextView) rowa.findViewById(R.id.file_str)).setText(lng.lng[81]);
                ((TextView) rowa.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {

                         // Uses the same three-way rights check as deleting a file. Only then does
                         // `host.upload_file` start the add flow.
                         if (Objects.equals(ofice.cur_user.index, tsk.user_id)||ofice.cur_user.previ == 2||Objects.equals(ofice.cur_user.index, tsk.admin_id)) {
                             host.upload_file(2,"","");
                         }else
                            Toast.makeText(context,"Permissions Needed!!",Toast.LENGTH_SHORT).show();

                     }
                 });
                ((ImageView) rowa.findViewById(R.id.delete_file)).setVisibility(View.GONE);
                ((ImageView) rowa.findViewById(R.id.redownload)).setVisibility(View.GONE);

                ((ImageView) rowa.findViewById(R.id.file_img)).setImageResource(R.drawable.add);
                holder.taskfiletable.addView(rowa);
                // Asks for a new layout pass, since rows were added to the table after it was
                // inflated.
                holder.taskfiletable.requestLayout();


                // Only `onStopTrackingTouch` acts, so one drag gives one update and upload, not
                // one per step.
                holder.task_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Unlike the file actions, the task's creator is not included here. Only
                        // the assignee or a `previ` 2 user may change progress.
                        if (Objects.equals(ofice.cur_user.index, tsk.user_id) || ofice.cur_user.previ == 2) {
                            int perc = seekBar.getProgress();
                            // Reaching 100 completes the task (percentage, `d_ate` now, `checked`
                            // true), but only if it is not already checked. Any lower value clears
                            // completion, e.g. dragging a done task to 60 sets `d_ate` null,
                            // `checked` false and percentage 60.
                            if (perc == 100) {
                                if (!tsk.checked) {
                                    tsk.percentage = perc;
                                    tsk.d_ate = new Date();
                                    tsk.checked = true;
                                    tsk.get_period();
                                }
                            } else {
                                tsk.d_ate = null;
                                tsk.checked = false;
                                tsk.get_period();
                                tsk.percentage = perc;
                            }
                            // The event is added after the fields above change and before
                            // `cupdate` and the upload, so it sees the new state.
                            tsk.add_check_event(ofice);
                            tsk.cupdate = new Date();
                            host.relist = true;
                            // The map is updated before `show_task` redraws, so the redraw reads
                            // the edited task. The upload runs last.
                            ofice.tasks.put(tsk.index, tsk);
                            host.show_task(ofice, context, host);
                            host.relisttasks = true;
                            host.upload_task(tsk, false);
                        } else {
                            // On refusal the bar snaps back to the stored percentage, so the view
                            // never shows an unsaved value.
                            holder.task_progress.setProgress(tsk.percentage);
                            Toast.makeText(context,"Permissions Needed!!",Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // The switch changes completion only, never `percentage`. It uses the same rights
                // rule as the seek bar.
                holder.switch_task.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (Objects.equals(ofice.cur_user.index, tsk.user_id) || ofice.cur_user.previ == 2) {

                            // Only a check on a task not yet checked stamps `d_ate`. Any other
                            // case, including a check while `tsk.checked` is already true, clears
                            // `d_ate` and `checked`.
                            if (isChecked && !tsk.checked) {
                                tsk.d_ate = new Date();
                                tsk.checked = true;
                                tsk.get_period();
                            } else {
                                tsk.d_ate = null;
                                tsk.checked = false;
                                tsk.get_period();
                            }
                            tsk.cupdate = new Date();
                            host.relist = true;
                            ofice.tasks.put(tsk.index, tsk);
                            host.show_task(ofice, context, host);
                            host.relisttasks = true;
                            host.upload_task(tsk, false);
                            try {
                                // Runs `host.svc` after the upload is requested. Any exception
                                // from it is dropped.
                                host.svc.execute();
                            }catch(Exception ex){}
                        }else{
                            // On refusal the switch is put back to the stored `checked` value.
                            holder.switch_task.setChecked(tsk.checked);
                            Toast.makeText(context,"Permissions Needed!!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Sets an empty listener, so clicks on the card are taken and do nothing.
                holder.card_task_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            } catch (Exception e) {
            }
        }

    @Override
    public int getItemCount() {
        // Always one row: the single task in `tsk`.
        return 1;
    }

    /**
     * Fills the static labels from fixed language indices that match the view ids (66–77, 82, 83).
     * It also sets the info table's layout direction for the current language.
     */
    public void set_lng(View itemView) {
        ((TextView)itemView.findViewById(R.id.idd66)).setText(lng.lng[66]);
        ((TextView)itemView.findViewById(R.id.idd67)).setText(lng.lng[67]);
        ((TextView)itemView.findViewById(R.id.idd68)).setText(lng.lng[68]);
        ((TextView)itemView.findViewById(R.id.idd69)).setText(lng.lng[69]);
        ((TextView)itemView.findViewById(R.id.idd70)).setText(lng.lng[70]);
        ((TextView)itemView.findViewById(R.id.idd71)).setText(lng.lng[71]);
        ((TextView)itemView.findViewById(R.id.idd72)).setText(lng.lng[72]);
        ((TextView)itemView.findViewById(R.id.idd73)).setText(lng.lng[73]);
        ((TextView)itemView.findViewById(R.id.idd74)).setText(lng.lng[74]);
        ((TextView)itemView.findViewById(R.id.idd75)).setText(lng.lng[75]);
        ((TextView)itemView.findViewById(R.id.idd76)).setText(lng.lng[76]);
        ((TextView)itemView.findViewById(R.id.idd77)).setText(lng.lng[77]);

	((TextView)itemView.findViewById(R.id.idd83)).setText(lng.lng[83]);

	((TextView)itemView.findViewById(R.id.idd82)).setText(lng.lng[82]);


    	TableLayout tbl = (TableLayout)itemView.findViewById(R.id.infotable);
                ViewCompat.setLayoutDirection(tbl, lng.cur_layout_direction);


    }

    /**
     * Looks up every field view once per row and applies the current language's gravity and switch
     * direction when it is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView task_name,task_user,task_user_job,taskstart,task_end,task_days,task_justified,
        task_real_end,task_period,task_delay,task_added_by,task_progress_text;
        CardView card_task_info;
        Switch switch_task;
        SeekBar task_progress;
        LinearLayout tskcolor;
        TableLayout taskfiletable;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            task_name = itemView.findViewById(R.id.task_name);
            task_user = itemView.findViewById(R.id.task_user);
            task_user_job = itemView.findViewById(R.id.task_user_job);
            taskstart = itemView.findViewById(R.id.taskstart);
            task_end = itemView.findViewById(R.id.task_end);
            task_days = itemView.findViewById(R.id.task_days);
            task_justified = itemView.findViewById(R.id.task_justified);
            task_real_end = itemView.findViewById(R.id.task_real_end);
            task_period = itemView.findViewById(R.id.task_period);
            task_delay = itemView.findViewById(R.id.task_delay);
            task_added_by = itemView.findViewById(R.id.task_added_by);
            task_progress_text = itemView.findViewById(R.id.task_progress_text);

            card_task_info =  itemView.findViewById(R.id.card_task_info);
            switch_task =  itemView.findViewById(R.id.switch_task);
            task_progress =  itemView.findViewById(R.id.taskseekBar);
            tskcolor =  itemView.findViewById(R.id.tskcolor);
            taskfiletable =  itemView.findViewById(R.id.taskfiletable);

            // Gravity is set only here, so a later language change shows up only in holders
            // created after it.
            task_user.setGravity(lng.cur_grav);
            task_user_job.setGravity(lng.cur_grav);
            taskstart.setGravity(lng.cur_grav);
            task_end.setGravity(lng.cur_grav);
            task_days.setGravity(lng.cur_grav);
            task_justified.setGravity(lng.cur_grav);
            task_real_end.setGravity(lng.cur_grav);
            task_period.setGravity(lng.cur_grav);
            task_delay.setGravity(lng.cur_grav);
            task_added_by.setGravity(lng.cur_grav);
            task_progress_text.setGravity(lng.cur_grav);
            switch_task.setLayoutDirection(lng.cur_switch_layout_direction);
            // Runs at creation time, so labels come from the adapter's `lng` as it was then.
            set_lng(itemView);
        }
    }
    /**
     * Maps `fle.ext` to a drawable by exact, case-sensitive match, e.g. ".png" gives the png icon
     * but ".PNG" falls to the generic file icon.
     */
    int get_file_icon(_file fle){
        switch(fle.ext){
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".gif":
            case ".bmp":

                return R.drawable.png;
            case ".wav":
            case ".mp3":
            case ".ogg":
            case "midi":
                return R.drawable.mp3;
            case ".html":
            case ".htm":
            case ".js":
            case ".php":
            case ".jsp":
                return R.drawable.html;
            case ".txt":
            case ".c":
            case ".py":
            case ".cpp":
            case ".xml":
            case ".json":
            case ".log":

                return R.drawable.txt;
            case ".jar":
            case ".zip":
            case ".rar":
            case ".gz":
                return R.drawable.zip;
            case ".dwg":
            case "dxf":
                return R.drawable.dwg;
            case ".xlsx":
            case ".xls":
                return R.drawable.xls;
            case ".doc":
            case ".docx":
                return R.drawable.doc;
            case ".pdf":
                return R.drawable.pdf;
            case ".ppt":
            case ".pptx":
                return R.drawable.ppt;
            default:
                return R.drawable.file;
        }

    }
}
