/*
 * A RecyclerView adapter that builds a filtered, sorted array of tasks once, in its constructor,
 * and binds each one to a task_row card. The filter reads ofice.cur_user.job_index,
 * ofice.task_list_mode, host.srch and ofice.cur_branch, so the list only changes when a new
 * adapter is built. Rows show the array back to front. Each row is colored by status and shows the
 * assigned user's name and photo. A tap stores the task's index in ofice.cur_task and then calls
 * host.show_task.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class task_adapter extends RecyclerView.Adapter<task_adapter.MyViewHolder>{

    Context context;
    office ofice;
    /**
     * Filtered tasks, in sorted order once the constructor ends; onBindViewHolder reads them from
     * the end backwards.
     */
    task[] data1;
    int[] dataimages;
    body host;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView main_icon;
        TextView tasktext,taskdate,taskperiod,tasknr;
        LinearLayout taskcolor,main_task_layer;
        ImageView lockimage;
        CardView card;

        public MyViewHolder(View itemView) {
            super(itemView);
            main_icon = (ImageView) itemView.findViewById(R.id.main_icon);
            tasktext = (TextView) itemView.findViewById(R.id.tasktext);
            taskdate = (TextView) itemView.findViewById(R.id.taskdate);
            taskperiod = (TextView) itemView.findViewById(R.id.taskperiod);
            tasknr = (TextView) itemView.findViewById(R.id.tasknr);
            taskcolor = (LinearLayout) itemView.findViewById(R.id.taskclr1);
            lockimage = (ImageView) itemView.findViewById(R.id.lock);
            main_task_layer = (LinearLayout) itemView.findViewById(R.id.main_task_layer);
            card = (CardView) itemView.findViewById(R.id.card_task);
        }

    }
    public task_adapter(Context ct, office oficee, body bb) {

        ofice = oficee;
        context = ct;
        host = bb;

        ///////////// Prepare task list
        if(ofice.cur_user.job_index.equals("8")){
            // Mode 0 lists all tasks; any other mode keeps only tasks whose d_ate is null.
            if (ofice.task_list_mode == 0) {
                if (host.srch.equals("")) {
                    // With no search text the tasks are copied straight out of ofice.tasks;
                    // Arrays.sort at the end sets the final order.
                    data1 = ofice.tasks.values().toArray(new task[0]);
                } else {
                    // The TreeMap is keyed by task.index, so two tasks with the same index leave
                    // only the later one. The task text is lowercased but host.srch is used as it
                    // is, so a search with capitals finds nothing.
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch)) {
                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                }
            }else {
                if (host.srch.equals("")) {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if(entry.getValue().d_ate==null){
                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                } else {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if (entry.getValue().d_ate==null && entry.getValue().str.toLowerCase().contains(host.srch)) {
                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                }
            }
            // An empty cur_branch means no branch filter. Otherwise a task is kept if its admin_id
            // user is in the branch, or failing that its user_id user is. A task whose ids are
            // missing from ofice.users is dropped.
            if(!ofice.cur_branch.equals("")){
                ArrayList<task> btsks = new ArrayList<>();
            for (task entry : data1){
                if(ofice.users.containsKey(entry.admin_id) && ofice.users.get(entry.admin_id).br_index.equals(ofice.cur_branch)){
                    btsks.add(entry);
                } else if(!entry.user_id.equals("")) {
                    if (ofice.users.containsKey(entry.user_id) && ofice.users.get(entry.user_id).br_index.equals(ofice.cur_branch)) {
                        btsks.add(entry);
                    }
                }
            }
                data1 = btsks.toArray(new task[0]);
            }
        }else {
            if(ofice.task_list_mode == 0) {
                if (host.srch.equals("")) {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if (entry.getValue().user_id.equals(ofice.cur_user.index) || entry.getValue().admin_id.equals(ofice.cur_user.index)) {
                            filtered.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                } else {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch)) {
                            if (entry.getValue().user_id.equals(ofice.cur_user.index) || entry.getValue().admin_id.equals(ofice.cur_user.index)) {
                                filtered.put(entry.getValue().index, entry.getValue());
                            }
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                }
            } else {
                if (host.srch.equals("")) {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if(entry.getValue().d_ate==null){
                            if (entry.getValue().user_id.equals(ofice.cur_user.index) || entry.getValue().admin_id.equals(ofice.cur_user.index)) {
                                filtered.put(entry.getValue().index, entry.getValue());
                            }
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                } else {
                    Map<String, task> filtered = new TreeMap<>();
                    for (Map.Entry<String, task> entry : ofice.tasks.entrySet()) {
                        if(entry.getValue().d_ate==null){
                            if (entry.getValue().str.toLowerCase().contains(host.srch)) {
                                if (entry.getValue().user_id.equals(ofice.cur_user.index) || entry.getValue().admin_id.equals(ofice.cur_user.index)) {
                                    filtered.put(entry.getValue().index, entry.getValue());
                                }
                            }
                        }
                    }
                    data1 = filtered.values().toArray(new task[0]);
                }
            }
        }
        // Sorts by task's natural ordering. Any exception is swallowed, which leaves data1 in
        // whatever order it has at that point.
        try{Arrays.sort(data1);}catch (Exception ex){ex.getMessage();}

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.task_row,parent,false);
        return new task_adapter.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        try{
        // Reverses the order: with 5 tasks, position 0 binds data1[4] and position 4 binds
        // data1[0], so the last sorted task appears first.
        final Integer ps = data1.length-1-position;

        // get_period() runs before the switch reads tsk.period.
        final task tsk = data1[ps]; tsk.get_period();

            // The row number counts from the top of the list (position + 1), not from the data1
            // index.
            holder.tasknr.setText(String.valueOf(position+1));
            holder.tasktext.setText(tsk.str);

        // Set Coloring
        switch (tsk.status){
            case 0: holder.taskcolor.setBackgroundResource(R.color.Gray);
                    holder.taskperiod.setText(tsk.get_strt()+" - Not Started");
                break;
            case 1: holder.taskcolor.setBackgroundResource(R.color.Blue);
                    holder.taskperiod.setText(tsk.get_strt()+" - "+tsk.period+" day - In Progress..");
                break;
            case 2: holder.taskcolor.setBackgroundResource(R.color.Red);
                    holder.taskperiod.setText(tsk.get_strt()+" - "+tsk.period+" day Delay");
                break;
            case 3: holder.taskcolor.setBackgroundResource(R.color.Green);
                    holder.taskperiod.setText(tsk.get_strt()+" - "+tsk.period+" day - Finished");
                break;
        }

           // An empty user_id shows a placeholder line and the default photo. A user_id that is
           // not in ofice.users leaves taskdate and main_icon unchanged from the holder's previous
           // row.
           if(!tsk.user_id.equals("")) {
               if (ofice.users.keySet().contains(tsk.user_id)) {
                   user usr = ofice.users.get(tsk.user_id);
                   holder.taskdate.setText(usr.str);
                   if (usr.img_index!=null && !usr.img_index.isEmpty()) {
                       if (ofice.ufiles.containsKey(usr.img_index)) {
                           _file fle = ofice.ufiles.get(usr.img_index);
                           // If loading the stored photo fails for any reason, the default photo
                           // is shown instead.
                           try{host.set_file_to_image(fle,holder.main_icon);} catch (Exception e){holder.main_icon.setImageResource(R.drawable.userphoto);}
                       }else {holder.main_icon.setImageResource(R.drawable.userphoto);}
                   }else {holder.main_icon.setImageResource(R.drawable.userphoto);}
               }
           } else {
                holder.taskdate.setText("________________");
                holder.main_icon.setImageResource(R.drawable.userphoto);
           }

            holder.lockimage.setVisibility(View.GONE);

        //////////////////// on item click
            holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ps is captured, so the tap reads the same data1 entry that was bound to this
                // row.
                ofice.cur_task = data1[ps].index;
                host.show_task(ofice, context,host);
            }
        });
    }catch (Exception ex){host.msg(ex.getMessage());}
    }

    @Override
    public int getItemCount() {
        // One row per filtered task.
        return data1.length;
    }

}
