/*
 * Feeds a RecyclerView with project cards built from the shared office object. The constructor
 * picks the projects once. It narrows ofice.projects by user role, branch and kind, then by search
 * text and archive state, and in the second list mode by whether the current user takes part. It
 * sorts the result into data1 and writes the count into the matching tab title of host.
 * onBindViewHolder fills each card from data1, computing progress and a status color, and its
 * click handler hands the chosen project back to host. data1 is fixed after construction, so a new
 * filter or search needs a new adapter.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class rc_adapter extends RecyclerView.Adapter<rc_adapter.MyViewHolder>
{
    Context context;
    /**
     * Shared state: the project map, users, current user and filter settings are all read from
     * here, and onBindViewHolder also writes projects back into it.
     */
    office ofice;
    int[] dataimages;
    /**
     * Projects shown, in display order; built once in the constructor and indexed by adapter
     * position.
     */
    project[] data1;
    lang lng;
    /**
     * Screen that owns the list: it supplies the search text and tab layout and receives card
     * clicks.
     */
    body host;


    public class MyViewHolder extends RecyclerView.ViewHolder
    {

        /**
         * Names do not match ids one to one: pro_stage_progress is bound to R.id.pro_progress, and
         * pro_progress to R.id.pro_progress_days.
         */
        TextView pro_name,pro_kind,pro_progress,pro_stage_progress,pro_address,pro_start,pro_owner,userphases;
        CardView card;
        ProgressBar pro_progressbar;
        LinearLayout pro_clr;
        ImageView main_icon;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            pro_owner = (TextView)itemView.findViewById(R.id.pro_owner);
            userphases = (TextView)itemView.findViewById(R.id.userphases);
            pro_name = (TextView)itemView.findViewById(R.id.pro_name);
            pro_progressbar = (ProgressBar)itemView.findViewById(R.id.pro_progressBar);
            pro_stage_progress = (TextView)itemView.findViewById(R.id.pro_progress);
            pro_start = (TextView)itemView.findViewById(R.id.pro_start);
            pro_address = (TextView)itemView.findViewById(R.id.pro_address);
            pro_clr = (LinearLayout)itemView.findViewById(R.id.pro_clr);
            card = (CardView)itemView.findViewById(R.id.card_pro2);
            main_icon = (ImageView) itemView.findViewById(R.id.main_icon);
            pro_kind = (TextView) itemView.findViewById(R.id.pro_kind);
            // This second lookup replaces the card_pro2 view assigned above, so card and its click
            // handler refer to R.id.card_pro.
            this.card = (CardView) itemView.findViewById(R.id.card_pro);
            this.pro_progress = (TextView) itemView.findViewById(R.id.pro_progress_days);}
    }

    public rc_adapter(Context ct, office oficee, lang lngg, body bb)
    {
        ofice=oficee;
        context=ct;
        host=bb;
        lng=lngg;
        Map<String,project> srch_list = new TreeMap<>();

        Map<String,project> filtered_pros ;

        // Users whose job_index is "9" see only projects they own. The branch, kind, archive and
        // participation filters below do not apply to them.
        if(ofice.cur_user.job_index.equals("9")){

            Map<String, project> matched = new TreeMap<>();
            for (Map.Entry<String,project> entry : ofice.projects.entrySet()) {
                // Matches are keyed by project index, so the TreeMap orders them by index string.
                if (entry.getValue().owner.equals(ofice.cur_user.index))
                    matched.put(entry.getValue().index, entry.getValue());
            }
            filtered_pros = new TreeMap<String, project>(matched);
        }
        else {

            // With filter mode 0 and no branch, the whole project map is used directly, without
            // copying.
            if (ofice.pro_filter_mode == 0 && ofice.cur_branch.equals("")) {
                filtered_pros = ofice.projects;
            }
            else {

                Map<String, project> matched = new TreeMap<>();

                // With no branch, only kind is matched. This also runs when cur_pro_kind is empty,
                // and then only projects whose type_index is empty pass.
                if (ofice.cur_branch.equals("")) {

                    for (Map.Entry<String, project> entry : ofice.projects.entrySet()) {
                        if (entry.getValue().type_index.equals(ofice.cur_pro_kind))
                            matched.put(entry.getValue().index, entry.getValue());
                    }

                } else if (ofice.cur_pro_kind.equals("")) {
                    for (Map.Entry<String, project> entry : ofice.projects.entrySet()) {
                        if (entry.getValue().br_index.equals(ofice.cur_branch))
                            matched.put(entry.getValue().index, entry.getValue());
                    }
                } else {
                    for (Map.Entry<String, project> entry : ofice.projects.entrySet()) {
                        if (entry.getValue().type_index.equals(ofice.cur_pro_kind) && entry.getValue().br_index.equals(ofice.cur_branch))
                            matched.put(entry.getValue().index, entry.getValue());
                    }
                }
                filtered_pros  = new TreeMap<String, project>(matched);
            }
        }


        // List mode 0 lists every matching project; any other mode keeps only those the current
        // user takes part in. When search text is present, it must occur in the lowercased project
        // name.
        if(ofice.pro_list_mode==0) {
            if (host.srch.equals("")) {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> temp_list = new TreeMap<>();

                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {
                        // Only projects whose is_archive equals pro_size_mode are kept.
                        if (rs.getValue().is_archive == ofice.pro_size_mode) {
                            temp_list.put(rs.getValue().index, rs.getValue());
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
                else
                    data1 = filtered_pros.values().toArray(new project[0]);
            } else {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> temp_list = new TreeMap<>();

                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {
                        // host.srch is compared as given, so it must already be lowercase to match
                        // the lowercased name.
                        if (rs.getValue().str.toLowerCase().contains(host.srch) && rs.getValue().is_archive == ofice.pro_size_mode) {
                            temp_list.put(rs.getValue().index, rs.getValue());
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
                else{
                    Map<String, project> temp_list = new TreeMap<>();

                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {
                        if (rs.getValue().str.toLowerCase().contains(host.srch)) {
                            temp_list.put(rs.getValue().index, rs.getValue());
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
            }
        }
        else {
            if(host.srch.equals("")) {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> temp_list = new TreeMap<>();

                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {
                        // An exception for one project skips only that project.
                        try {
                            // A regular project qualifies when get_user_phase returns at least one
                            // phase for the user; a brief project qualifies when the user is in
                            // brief_users.
                            if(!rs.getValue().is_breif){
                            if (rs.getValue().get_user_phase(ofice.cur_user.index,true).length>0 && rs.getValue().is_archive == ofice.pro_size_mode) {
                                temp_list.put(rs.getValue().index, rs.getValue());
                            }
                            }
                            else{
                                if (rs.getValue().brief_users.contains(ofice.cur_user.index) && rs.getValue().is_archive == ofice.pro_size_mode) {
                                    temp_list.put(rs.getValue().index, rs.getValue());
                                }
                            }
                        }
                        catch (Exception ex) {
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
                else
                    data1 = filtered_pros.values().toArray(new project[0]);
            }
            else {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> temp_list = new TreeMap<>();

                    // No try wraps this loop, so an exception from get_user_phase here propagates
                    // out of the constructor.
                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {

                        if(!rs.getValue().is_breif){
                            if (rs.getValue().str.toLowerCase().contains(host.srch) && rs.getValue().get_user_phase(ofice.cur_user.index,true).length>0 && rs.getValue().is_archive == ofice.pro_size_mode) {
                                temp_list.put(rs.getValue().index, rs.getValue());
                            }
                        }
                        else{
                            if (rs.getValue().str.toLowerCase().contains(host.srch) && rs.getValue().brief_users.contains(ofice.cur_user.index) && rs.getValue().is_archive == ofice.pro_size_mode) {
                                temp_list.put(rs.getValue().index, rs.getValue());
                            }
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
                else{
                    Map<String, project> temp_list = new TreeMap<>();

                    for (Map.Entry<String, project> rs : filtered_pros.entrySet()) {
                        if (rs.getValue().str.toLowerCase().contains(host.srch)) {
                            temp_list.put(rs.getValue().index, rs.getValue());
                        }
                    }
                    data1 = temp_list.values().toArray(new project[0]);
                }
            }
        }
        try {
            // Arrays.sort uses the elements' natural ordering, replacing the TreeMap's index order
            // with whatever project's compareTo defines. If sorting throws, the catch also skips
            // the tab title update.
            Arrays.sort(data1);
           // Mode 0 updates tab 0 with label lng.lng[0], and other modes update tab 1 with
           // lng.lng[8]. With three projects, the title reads the label followed by " (3)".
           if(ofice.pro_list_mode==0)
            host.tabLayout.getTabAt(0).setText(lng.lng[0]+" ("+String.valueOf(data1.length)+")");
           else
               host.tabLayout.getTabAt(1).setText(lng.lng[8]+" ("+String.valueOf(data1.length)+")");
        }
        catch (Exception ex)
        {
            ex.getMessage();
        }



    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.default_row,parent,false);
        MyViewHolder myholder = new MyViewHolder(view);
        return myholder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // Any exception while binding is swallowed and leaves the card partly filled.
        try
        {
            

            project prj = data1[position];
            Boolean is_delay=prj.is_delay();
            // Writes the bound project back into the shared map under its index, where the click
            // handler later reads it.
            ofice.projects.put(prj.index,prj);

            float checked_phases = prj.checked_phases_count();
            float phscount = prj.visible_phases_count();

            // Float division keeps fractions: 3 checked of 4 visible gives 0.75, so perce is 75.
            // With no visible phases the quotient is NaN or infinite, and the cast gives 0 or
            // Integer.MAX_VALUE.
            int perce = (int)((checked_phases/phscount)*100);
            phase[] phss = prj.get_user_phase(ofice.cur_user.index,false);
            // The badge shows how many phases get_user_phase returns for the current user.
            // Otherwise it is hidden, which also clears a badge left on a recycled holder.
            if(phss.length>0){
                holder.userphases.setText(String.valueOf(phss.length));
                holder.userphases.setVisibility(View.VISIBLE);
            }
            else
                holder.userphases.setVisibility(View.GONE);

            // phscount is a float, so 3 of 4 reads "Progress : 3/4.0".
            String stages_progress = "Progress : "+String.valueOf((int)checked_phases)+"/"+String.valueOf(phscount);


            holder.pro_name.setText(data1[position].str);
            holder.pro_progress.setText(perce+"%");
            holder.pro_stage_progress.setText(stages_progress);
            holder.pro_start.setText(prj.mysqldate(prj.d_ate));
            // The owner name comes from the cached owner_str; failing that, it is looked up in
            // ofice.users and cached on the project; failing that, a dash placeholder is shown.
            if(!prj.owner_str.equals("")){
                holder.pro_owner.setText(prj.owner_str);
            }
            else if(ofice.users.keySet().contains(prj.owner)){
                prj.owner_str=ofice.users.get(prj.owner).str;
                holder.pro_owner.setText(prj.owner_str);
            }
            else{
                holder.pro_owner.setText("--------------------");
            }

            String address = prj.get_short_address(lng);
            // An empty short address is shown as an underscore placeholder.
            if(address.equals("")){
                holder.pro_address.setText("_____________________");
            }
            else{
                holder.pro_address.setText(prj.get_short_address(lng));
            }
            holder.pro_progressbar.setProgress(perce);

            if(perce<100){
                // Clears any green tint a completed project left on a recycled holder.
                holder.pro_progressbar.setProgressTintList(null);
                // Below 100 percent, delay wins over hold: a delayed project is red, a held one
                // yellow, and any other blue.
                if(!is_delay){
                    if(!prj.is_hold())
                        holder.pro_clr.setBackgroundResource(R.color.Blue);
                    else
                        holder.pro_clr.setBackgroundResource(R.color.Yellow);
                }
                else
                    holder.pro_clr.setBackgroundResource(R.color.Red);
            }
            else if(perce>=100) {
                // At 100 percent or above, the bar and strip turn green whatever the delay or hold
                // state.
                holder.pro_progressbar.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                holder.pro_clr.setBackgroundResource(R.color.Green);
            }
            else
                holder.pro_clr.setBackgroundResource(R.color.Gray);

            // lng_casee 0 picks the English type name and any other value the Arabic one; the type
            // is looked up in pro_types by type_index.
            if(lng.lng_casee==0)
                holder.pro_kind.setText(ofice.pro_types.get(prj.type_index).en_name);
            else
                holder.pro_kind.setText(ofice.pro_types.get(prj.type_index).ar_name);

            // Archive states 1 and 2 show the same icon; any other value clears it, so a recycled
            // holder does not keep an old icon.
            if(data1[position].is_archive==1){
                holder.main_icon.setImageResource(R.drawable.archive_white24);
            }
            else if(data1[position].is_archive==2){
                holder.main_icon.setImageResource(R.drawable.archive_white24);
            }
            else{
                holder.main_icon.setImageDrawable(null);
            }

            // Each bind sets a new listener in place of the old one, and it reads data1 at the
            // bound position when clicked.
            holder.card.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Looks the project up again in the shared map by index, picking up the copy
                    // written during binding.
                    project prj=ofice.projects.get(data1[position].index);
                    //prepare to call to projectt page


                    if (!prj.is_breif) {
                        // A regular project is opened by recording the current project index and
                        // assigning ofice to body's static field before calling
                        // host.show_projects(false).
                        ofice.cur_project=data1[position].index;

                        body.ofice=ofice;
                        host.show_projects(false);


                    }
                    else {
                        // A brief project is passed by index to host.bring_brief_project instead.
                        host.bring_brief_project(data1[position].index);
                    }

                }
            });

        }
        catch(Exception ex)
        {
                ex.getMessage();
        }

    }

    @Override
    public int getItemCount()
    {
        // The count is fixed by the constructor's filtering.
        return data1.length;
    }



}
