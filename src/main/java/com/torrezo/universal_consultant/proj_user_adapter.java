/*
 * Builds a RecyclerView list of project cards from the shared office state. The constructor
 * decides once which projects to show, using the current user's job index, the selected project,
 * the filter, list and archive modes, and the host's search text, and stores them in data1.
 * onBindViewHolder fills each card with progress, current phases, payments, files, meetings and
 * inspections, and writes recomputed values back into the project and into ofice.projects. Each
 * card's click handlers set the selected project and the mode fields on ofice, then ask the host
 * to switch tabs and show that project.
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
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Adapter whose item list is fixed at construction. To reflect new filters or search text, build a
 * new instance.
 */
public class proj_user_adapter extends RecyclerView.Adapter<proj_user_adapter.MyViewHolder> {
    /**
     * Shared application state. The constructor reads its filters and projects, and binding and
     * clicks write back into it.
     */
    office ofice;
    Context context;
    lang lng;
    /**
     * Projects shown, in the key order of the TreeMap they were collected into. getItemCount and
     * every click handler index into this array.
     */
    project[] data1;
    body host;

    int[] dataimages;

    /**
     * Single Calendar reused by both date formatters. Each call overwrites its time before reading
     * fields.
     */
    Calendar caln = Calendar.getInstance();

    /**
     * Filters in two stages. The first picks a candidate map by role and selection. The second
     * applies the list mode, the search text and the archive mode, then copies the values into
     * data1.
     */
    public proj_user_adapter(Context ct, office oficee, lang lngg, body bb) {

        ofice = oficee ;
        context = ct;
        host = bb;
        lng  = lngg;

        // Stays empty if none of the branches below fills it, so data1 ends up with no items.
        TreeMap<String, project> list_pros = new TreeMap<>();
        // Job index "9" sees only the projects whose owner equals the current user's index. Its
        // key is the project's own index, so order follows the string order of indexes, e.g. "10"
        // before "9".
        if(ofice.cur_user.job_index.equals("9") ){
            Map<String, project> pros = new TreeMap<String, project>();
            for(Map.Entry<String, project> entry : ofice.projects.entrySet()){
                if(entry.getValue().owner.equals(ofice.cur_user.index) ){
                    pros.put(entry.getValue().index, entry.getValue());
                }
            }
            list_pros = new TreeMap<>(pros);
        }else if(ofice.cur_project.equals("")){
            // With no project selected, filter mode 0 takes every project, and any other mode
            // keeps projects whose size_kind is one less than the mode.
            if(ofice.pro_filter_mode == 0) {
                // Shares the office map itself rather than copying it. The code below only reads
                // from it.
                list_pros = ofice.projects;
            }else{
                Map<String, project> pros = new TreeMap<String, project>();
                for(Map.Entry<String, project> entry : ofice.projects.entrySet()){
                    // For example, pro_filter_mode 2 keeps projects with size_kind 1.
                    if(entry.getValue().size_kind == ofice.pro_filter_mode - 1){
                        pros.put(entry.getValue().index, entry.getValue());
                    }
                }
                list_pros = new TreeMap<>(pros);
            }

        }else{
            // With a selected project, the list holds just that one entry. If the key is absent,
            // the value put here is whatever get returns for a missing key.
            list_pros.put(ofice.cur_project, ofice.projects.get(ofice.cur_project));
        }

        // List mode 0 shows projects without regard to phases. Any other mode, in the else branch,
        // keeps only projects where the current user has phases.
        if(ofice.pro_list_mode == 0 ) {

            // An empty search string skips the text match entirely.
            if (host.srch.equals("")) {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        // Users other than job "9" see only projects whose is_archive equals
                        // pro_size_mode, so the same mode value selects live or archived projects.
                        if(entry.getValue().is_archive == ofice.pro_size_mode ){
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }else{
                    // Job "9" users get the role-filtered list with no archive filter.
                    data1 = list_pros.values().toArray(new project[0]);
                }
            } else {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        // The project name is lowercased before the contains test, while host.srch
                        // is used as given.
                        if (entry.getValue().str.toLowerCase().contains(host.srch) && entry.getValue().is_archive == ofice.pro_size_mode ) {
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }else {
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        // Job "9" users are matched on text alone, with no archive condition.
                        if (entry.getValue().str.toLowerCase().contains(host.srch) ) {
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }


            }
        }else {
            ///------------- Projects with phases of the current user
            if (host.srch.equals("")) {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        // Keeps a project only if get_user_phase returns at least one phase for
                        // the current user, in addition to the archive match.
                        if (entry.getValue().get_user_phase(ofice.cur_user.index, true).length > 0 && entry.getValue().is_archive == ofice.pro_size_mode) {
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }else{
                    // Job "9" users bypass the phase and archive conditions in this mode too.
                    data1 = list_pros.values().toArray(new project[0]);
                }

            } else {
                if(!ofice.cur_user.job_index.equals("9")) {
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        // All three conditions must hold: text match, user has phases, and archive
                        // value equals pro_size_mode.
                        if (entry.getValue().str.toLowerCase().contains(host.srch) && entry.getValue().get_user_phase(ofice.cur_user.index, true).length > 0 && entry.getValue().is_archive == ofice.pro_size_mode) {
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }else{
                    Map<String, project> pros = new TreeMap<String, project>();
                    for (Map.Entry<String, project> entry : list_pros.entrySet()) {
                        if (entry.getValue().str.toLowerCase().contains(host.srch) ) {
                            pros.put(entry.getValue().index, entry.getValue());
                        }
                    }
                    data1 = pros.values().toArray(new project[0]);
                }

            }
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.proj_user,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Every step below runs inside one try. An exception at any step ends binding for this
            // row, and the fields not yet set keep their previous contents.
            project prj = data1[position];
            Boolean is_delay = prj.is_delay();

            // Re-puts the project under its own index in the shared map. This runs again below
            // after the meetings, inspections and owner name change.
            ofice.projects.put(prj.index, prj);

            float checked_phases = prj.checked_phases_count() ;
            float phscount = prj.visible_phases_count() ;
            // Percent is checked over visible phases, truncated: 3 of 8 gives 37. With 0 of 0,
            // 0f/0f is NaN and the int cast gives 0.
            int perce = (int)(checked_phases / phscount * 100.0F);
            String stages_progress = "Progress : "  + String.valueOf((int)checked_phases) + "/" + (int)phscount;

            holder.pro_name.setText(  data1[position].str );
            holder.pro_stage_progress.setText( stages_progress  );
            holder.pro_start.setText(  mysqldateshort( prj.d_ate   ) );

            String address = prj.get_short_address(lng);
            // An empty short address shows a placeholder line instead of a blank field.
            if(address.equals("")){
                holder.pro_address.setText("_____________________");
            }else{
                holder.pro_address.setText(  prj.get_short_address(lng )  );
            }

            holder.pro_progress_days.setText(  String.valueOf(perce) + "% - " + (int)prj.period + " Day");
            holder.pro_val.setText( prj.contra.get_cost( ofice ) + " AED"  );
            holder.pro_cur_stages.setText( (int)phscount + " Stages " + String.valueOf((int)checked_phases) + " - Finished"  );
            holder.pro_progressbar.setProgress( perce );
            // Below 100 percent, the default bar tint is restored, because recycled rows may carry
            // green. The side strip is blue, or red when the project is delayed. At 100 percent
            // and above, the bar and strip turn green.
            if(perce < 100) {
                holder.pro_progressbar.setProgressTintList(null);
                if(!is_delay) {
                    holder.pro_clr.setBackgroundResource(R.color.Blue);
                }else{
                    holder.pro_clr.setBackgroundResource(R.color.Red);
                }
            }else{
                holder.pro_progressbar.setProgressTintList( ColorStateList.valueOf( Color.GREEN ) );
                holder.pro_clr.setBackgroundResource(R.color.Green);
            }

            // Kind labels come from the static body.lng lists, indexed by size_kind, not from this
            // adapter's lng field.
            holder.pro_kind.setText( body.lng.short_pro_kinds.get(prj.size_kind));
            holder.pro_kind2.setText( body.lng.pro_kinds.get(prj.size_kind));

            int nn = 0 ;
            // finished_phases_count is recounted from scratch on each bind, so repeated binds
            // don't accumulate.
            prj.finished_phases_count = 0;
            // Slots 2 to 5 are hidden first so a recycled card doesn't keep stale phase names.
            // Only slots that get a phase below are shown again.
            holder.pro_curstage2.setVisibility(View.GONE);
            holder.pro_curstage3.setVisibility(View.GONE);
            holder.pro_curstage4.setVisibility(View.GONE);
            holder.pro_curstage5.setVisibility(View.GONE);
            // Phases are looked up by the string keys "1" up to the map size, in numeric order. A
            // missing key yields a null phase and the check on it throws.
            for(int ii=1 ; ii <= prj.phases.size() ; ii++){
                phase ph = prj.phases.get(String.valueOf(ii));
                if(  ph.check ) {
                    prj.finished_phases_count += 1;
                }else if(  ph.strt != null && !ph.check  ){
                    nn += 1;
                    if(nn == 1){
                        holder.pro_curstage1.setText(  ph.get_str(ofice.lng)  );
                        holder.pro_curstage1.setVisibility(View.VISIBLE);
                    }else if(nn == 2){
                        holder.pro_curstage2.setText(  ph.get_str(ofice.lng)  );
                        holder.pro_curstage2.setVisibility(View.VISIBLE);
                    }else if(nn == 3){
                        holder.pro_curstage3.setText(  ph.get_str(ofice.lng)  );
                        holder.pro_curstage3.setVisibility(View.VISIBLE);
                    }else if(nn == 4){
                        holder.pro_curstage4.setText(  ph.get_str(ofice.lng)  );
                        holder.pro_curstage4.setVisibility(View.VISIBLE);
                    }else if(nn == 5){
                        holder.pro_curstage5.setText(  ph.get_str(ofice.lng)  );
                        holder.pro_curstage5.setVisibility(View.VISIBLE);
                    }
                }

            }
            // With no current phase, slot 1 shows lng[100] if every phase is checked and lng[146]
            // otherwise.
            if(nn == 0 && prj.finished_phases_count == prj.phases.size() ){
                holder.pro_curstage1.setText( lng.lng[ 100 ]  );
                holder.pro_curstage1.setVisibility(View.VISIBLE);
            }else if(nn == 0){
                holder.pro_curstage1.setText( lng.lng[ 146 ] );
                holder.pro_curstage1.setVisibility(View.VISIBLE);
            }

            // Both amounts are floats, so the text reads like "1500.0 / 3000.0".
            float mnt = prj.contra.get_cost( ofice ) ;
            float pmnts = prj.contra.get_paid( ofice ) ;

            holder.pro_pays.setText(  pmnts + " / " + mnt );
            if(prj.contra.payments.length > 0 ) {
                boolean pd = false;
                // Walks the contract's payment ids from the end and shows the first payment whose
                // kind is 1. If none has kind 1, or there are no payments, lng[101] is shown.
                for (int iii = prj.contra.payments.length - 1; iii >= 0; iii--) {
                    payment pay = ofice.payments.get(prj.contra.payments[iii]);
                    if (pay.kind != 1) {
                        continue;
                    }
                    pd = true;
                    holder.pro_last_pay.setText(pay.mount + " in " + mysqldateshort(pay.d_ate));
                    break;
                }
                if(!pd){
                    holder.pro_last_pay.setText( lng.lng[101] );
                }
            }else{
                holder.pro_last_pay.setText( lng.lng[101] );
            }

            // Job indexes below 9 see all project folders and files, and the last file is the one
            // under the highest key.
            if( Integer.valueOf(ofice.cur_user.job_index) < 9 ) {
                holder.pro_files.setText(prj.folders.size() + " " + lng.lng[109] + " - " + prj.files.size() + " " + lng.lng[110]);
                if(prj.files.size() > 0) {
                    // Takes the greatest key. For a TreeMap this is the last in string order, e.g.
                    // "9" after "10".
                    _file fle = prj.files.get( prj.files.keySet().toArray()[ prj.files.size() - 1 ] );
                    holder.pro_last_file.setText( fle.str  );
                }else{
                    holder.pro_last_file.setText( lng.lng[101] );
                }
            }else {
                // Job "9" and above see only files whose notice is "1" or "2". Folders count only
                // when they hold such a file, or are an ancestor of such a folder.
                Object[] kfles = prj.files.keySet().toArray();
                Map<String, _file> client_files = new TreeMap<String, _file>();
                for(int iii = 0 ; iii < prj.files.size() ; iii++){
                    _file fle = prj.files.get(kfles[iii]);
                    if( fle.notice.equals("1") || fle.notice.equals("2") ){
                        client_files.put(fle.index , fle) ;
                    }
                }
                Integer flds_count = 0;
                // Every folder's visible flag is cleared first so flags left from an earlier bind
                // don't inflate the count.
                for(f_older fld : prj.folders.values()){
                    fld.visible = false;
                    // Puts back under the key it already has, which replaces the value without
                    // adding an entry.
                    prj.folders.put(fld.index , fld );
                }
                for(_file fle : client_files.values()){
                    if(!fle.folder.equals("")){
                        f_older fld = prj.folders.get(fle.folder);
                        // The count rises only when a folder turns visible for the first time, so
                        // a folder holding three client files counts once.
                        if(!fld.visible)
                            flds_count += 1;
                        fld.visible = true;
                        prj.folders.put(fld.index , fld );
                        ofice.projects.put(prj.index , prj);
                    }
                }
                // Climbs from each visible folder through its parent chain until a folder with an
                // empty parent. Each ancestor not yet visible is marked and counted, e.g. a file
                // in C under B under A yields a count of 3.
                for(f_older fld : prj.folders.values()) {
                    if (fld.visible && !fld.folder.equals("")) {
                        String par_folder = fld.folder;
                        while (!par_folder.equals("")) {
                            f_older fldd = prj.folders.get(par_folder);
                            if(!fldd.visible)
                                flds_count += 1;
                            fldd.visible = true;
                            prj.folders.put(fldd.index , fldd );
                            ofice.projects.put(prj.index , prj);
                            par_folder = fldd.folder;
                        }
                    }
                }
                // Phase files are added after folder counting, so they raise the file total but
                // never the folder count. Their keys are "phaseIndex-fileIndex", which keeps them
                // from replacing project files that share an index.
                for( phase entry1 : prj.phases.values() ){
                    for( Map.Entry<String , _file> entry : entry1.files.entrySet() ){
                        if(  entry.getValue().notice.equals("1") || entry.getValue().notice.equals("2")  ){
                            client_files.put(entry1.index + "-" +entry.getValue().index, entry.getValue() );
                        }
                    }
                }

                // The signed-file total is appended to the text only when it is above zero, and
                // the folder part appears only when some folder is visible.
                Map<String , _file> sfiles = prj.get_sign_files() ;
                if(flds_count > 0 ) {
                    if(sfiles.size() > 0) {
                        holder.pro_files.setText(flds_count + " " + lng.lng[109] + " - " + client_files.size() + " " + lng.lng[110]  + " : " + sfiles.size() + " " + lng.lng[140]);
                    }else {
                        holder.pro_files.setText(flds_count + " " + lng.lng[109] + " - " + client_files.size() + " " + lng.lng[110]);
                    }
                }else{
                    if(sfiles.size() > 0) {
                        holder.pro_files.setText(client_files.size() + " " + lng.lng[110] + " : " + sfiles.size() + " " + lng.lng[140]);
                    }else{
                        holder.pro_files.setText(client_files.size() + " " + lng.lng[110]);
                    }

                }
                if(client_files.size() > 0) {
                    // The last file is the greatest key across project and phase files. With keys
                    // "12" and "3-7", "3-7" sorts last and is shown.
                    _file fle = client_files.get( client_files.keySet().toArray()[ client_files.size() - 1 ] );
                    holder.pro_last_file.setText( fle.str  );
                }else{
                    holder.pro_last_file.setText( lng.lng[101] );
                }

            }

            TreeMap<String, appointment> mts = new TreeMap<String, appointment>();
            TreeMap<String, appointment> insps = new TreeMap<String, appointment>();

            Integer mtc = 0 ;
            Integer inspc = 0 ;
            float prd ;
            Date dte = new Date();
            // Appointments without a date are skipped. Kind 0 goes to meetings and every other
            // kind to inspections, each keyed by its own index.
            for(int ii=0 ; ii<= prj.appointments.size() - 1 ; ii++){
                appointment met = prj.appointments.get(prj.appointments.keySet().toArray()[ii]);
                if(met.d_ate == null){ continue; }
                if(met.kind == 0){
                    // Age in whole days, using long division truncated toward zero, so prd <= 0
                    // counts future ones plus any under a day old. For example, 10 hours ago gives
                    // 36,000,000 / 86,400,000 = 0, which counts. 30 hours ago gives 1, which does
                    // not.
                    prd = (dte.getTime() - met.d_ate.getTime())/ (24 * 3600000 );
                    if(prd <= 0){
                        mtc += 1 ;
                    }
                    mts.put(met.index, met);
                }else{
                    prd = (dte.getTime() - met.d_ate.getTime())/ (24 * 3600000 );
                    if(prd <= 0){
                        inspc += 1 ;
                    }
                    insps.put(met.index, met);
                }

            }
            // Replaces the project's meeting and inspection maps with the ones just built from its
            // appointments.
            prj.meetings = mts ;
            prj.inspections = insps ;
            ofice.projects.put(prj.index, prj);
            ofice.projects.put(prj.index, prj);

            holder.pro_meetings.setText(mts.size() + " " + lng.lng[111] + " - " + mtc + " " + lng.lng[113]);
            if(mts.size() > 0) {
                // Shows the meeting under the greatest key in string order.
                appointment met = mts.get( mts.keySet().toArray()[ mts.size() - 1 ] );
                holder.pro_last_meet.setText( met.str  );
            }else{
                holder.pro_last_meet.setText( lng.lng[101] );
            }

            // The inspections card is shown only when at least one inspection is upcoming or under
            // a day old. Otherwise it is hidden.
            if(inspc > 0) {
                holder.card_inspc.setVisibility(View.VISIBLE);
                holder.pro_inspcs.setText(insps.size() + " " + lng.lng[112] + " - " + inspc + " " + lng.lng[113]);
                if (insps.size() > 0) {
                    appointment met = insps.get(insps.keySet().toArray()[insps.size() - 1]);
                    holder.pro_last_inspc.setText(met.str);
                } else {
                    holder.pro_last_inspc.setText(lng.lng[101]);
                }
            }else{
                holder.card_inspc.setVisibility(View.GONE);
            }

            // The owner's display name is cached in owner_str the first time it is found in
            // ofice.users. Later binds use the cached text.
            if(! prj.owner_str.equals("") ){
                holder.pro_owner.setText( prj.owner_str  );
            }else if( ofice.users.keySet().contains(prj.owner) ){
                prj.owner_str = ofice.users.get(prj.owner).str;
                holder.pro_owner.setText( prj.owner_str  );
            }else{
                holder.pro_owner.setText( "--------------------"  );
            }

            // Archive values 1 and 2 both set the archive icon. Other values leave the icon as it
            // is.
            if( data1[position].is_archive == 1 ){
                holder.main_icon.setImageResource( R.drawable.archive_white24 ) ;
            }else if( data1[position].is_archive == 2 ){
                holder.main_icon.setImageResource( R.drawable.archive_white24 ) ;
            }


            // Opens tab 1 with show mode 1 for this project. Staff with job index below 9 need
            // prev_pro_data other than 0, or they get lng[214] instead.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ofice.cur_user.prev_pro_data == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9 ) {
                        host.msg(lng.lng[ 214 ]);
                        return;
                    }
                    // position is the value captured at bind time, so the click acts on the
                    // project that held this slot when the card was bound.
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;
                    ofice.tab_mode = 1;
                    ofice.show_mode = 1;
                    host.set_tab(0,1,ofice , context, host);
                    host.show_project(ofice , context, host );
                }
            });

            // The stages card has no permission check and opens tab 0 with show mode 0.
            holder.card_stages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;

                    if(!ofice.cur_user.job_index.equals("9") ) {
                        ofice.tab_mode = 0;
                        ofice.show_mode = 0;
                        host.set_tab(0,0,ofice , context , host);
                        host.show_project(ofice, context, host);
                    }else {
                        ofice.tab_mode = 0;
                        ofice.show_mode = 0;
                        host.set_tab(0,0,ofice , context , host);
                        host.show_project(ofice, context, host);
                    }
                }
            });

            // Payments use the same check as the main card and open the same tab 1, show mode 1
            // view.
            holder.card_pays.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ofice.cur_user.prev_pro_data == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9) {
                        host.msg(lng.lng[ 214 ]);
                        return;
                    }
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;
                    ofice.tab_mode = 1;
                    ofice.show_mode = 1;
                    host.set_tab(0, 1, ofice, context, host);
                    host.show_project(ofice, context, host);
                }
            });

            // Files use the prev_pro_data check and open tab 2 with show mode 2.
            holder.card_files.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ofice.cur_user.prev_pro_data == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9) {
                        host.msg(lng.lng[ 214 ]);
                        return;
                    }
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;
                    ofice.tab_mode = 1;
                    ofice.show_mode = 2;
                    host.set_tab(0, 2, ofice, context, host);
                    host.show_project(ofice, context, host);
                }
            });

            // Meetings are gated on prev_meet rather than prev_pro_data and open tab 3 with show
            // mode 3.
            holder.card_meetings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ofice.cur_user.prev_meet == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9) {
                        host.msg(lng.lng[ 214 ]);
                        return;
                    }
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;
                    ofice.tab_mode = 1;
                    ofice.show_mode = 3;
                    host.set_tab(0, 3, ofice, context, host);
                    host.show_project(ofice, context, host);
                }
            });
            // Inspections share the prev_meet check and open tab 4 with show mode 4.
            holder.card_inspc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ofice.cur_user.prev_meet == 0 && Integer.valueOf(ofice.cur_user.job_index) < 9) {
                        host.msg(lng.lng[ 214 ]);
                        return;
                    }
                    ofice.cur_project = data1[position].index;
                    ofice.main_mode = 0;
                    ofice.tab_mode = 1;
                    ofice.show_mode = 4;
                    host.set_tab(0,4,ofice , context , host);
                    host.show_project(ofice , context, host );
                }
            });


        }catch (Exception err){
        }
    }

    /**
     * Fills the card's fixed labels from the lng table. It looks each view up by id, so a missing
     * id makes setText throw and fails holder creation.
     */
    public void set_lng(View v){

        TextView t1;
        t1 = (TextView)v.findViewById(R.id.idd94 );
        t1.setText( lng.lng[94]  );
        t1 = (TextView)v.findViewById(R.id.idd95 );
        t1.setText( lng.lng[95]  );
        t1 = (TextView)v.findViewById(R.id.idd96 );
        t1.setText( lng.lng[96] );
        t1 = (TextView)v.findViewById(R.id.idd97 );
        t1.setText( lng.lng[97]  );
        t1 = (TextView)v.findViewById(R.id.idd98 );
        t1.setText( lng.lng[98]  );
        t1 = (TextView)v.findViewById(R.id.idd99 );
        t1.setText( lng.lng[99]  );

        // Three more labels reuse the same text at index 99.
        t1 = (TextView)v.findViewById(R.id.idd99_1 );
        t1.setText( lng.lng[99]  );
        t1 = (TextView)v.findViewById(R.id.idd99_2 );
        t1.setText( lng.lng[99]  );
        t1 = (TextView)v.findViewById(R.id.idd99_3 );
        t1.setText( lng.lng[99]  );
        t1 = (TextView)v.findViewById(R.id.idd107 );
        t1.setText( lng.lng[107]  );
        t1 = (TextView)v.findViewById(R.id.idd108 );
        t1.setText( lng.lng[108]  );

        t1 = (TextView)v.findViewById(R.id.idd105 );
        t1.setText(  lng.lng[105]  );

    }

    @Override
    public int getItemCount() {
        // Size is fixed by the constructor's filtering.
        return  data1.length;
    }
    //---- Custom View Holder...
    public class MyViewHolder extends RecyclerView.ViewHolder{
        ProgressBar pro_progressbar ;
        TextView pro_owner ;
        TextView pro_name ;
        TextView idd94;
        TextView pro_stage_progress ;
        TextView pro_start ;
        TextView pro_address ;
        LinearLayout pro_clr ;
        CardView card ;
        CardView card_stages ;
        CardView card_pays ;
        ImageView main_icon ;
        TextView pro_kind ;
        TextView pro_kind2 ;
        TextView pro_progress_days ;
        TextView idd95 ;
        TextView pro_val ;
        TextView idd96 ;
        TextView idd97 ;
        TextView pro_curstage1 ;
        TextView pro_curstage2 ;
        TextView pro_curstage3 ;
        TextView pro_curstage4 ;
        TextView pro_curstage5 ;
        TextView idd98 ;
        TextView pro_pays ;
        TextView idd99 ;
        TextView pro_last_pay ;
        TextView pro_cur_stages ;
        ImageView pro_stages_img ;
        ImageView pro_pays_img ;
        TableLayout tbl1;
        TableLayout tbl2;
        TableLayout tbl3;

        TextView pro_meetings;
        TextView pro_last_meet;
        TextView pro_inspcs;
        TextView pro_last_inspc;
        CardView card_meetings;
        CardView card_inspc;

        CardView card_files;
        TextView pro_files;
        TextView pro_last_file ;

        /**
         * Looks up every child view once per inflated card, so binds reuse these references.
         * Labels are set here, since they don't depend on the project.
         */
        public MyViewHolder(View view) {
            super(view);
            pro_progressbar = (ProgressBar) view.findViewById(R.id.pro_progressBar);
            pro_owner  = (TextView) view.findViewById(R.id.pro_owner);
            pro_name  = (TextView) view.findViewById(R.id.pro_name);
            // The views are assigned from the ids exactly as written. The binding code writes
            // stage progress through pro_stage_progress.
            idd94 = (TextView) view.findViewById(R.id.pro_progress_days);
            pro_stage_progress = (TextView) view.findViewById(R.id.idd94);
            pro_start = (TextView) view.findViewById(R.id.pro_start);
            pro_address = (TextView) view.findViewById(R.id.pro_address);
            pro_clr = (LinearLayout) view.findViewById(R.id.pro_clr);
            card = (CardView) view.findViewById(R.id.card_pro2);
            card_stages = (CardView) view.findViewById(R.id.card_stages) ;
            card_pays = (CardView) view.findViewById(R.id.card_pays) ;
            main_icon = (ImageView) view.findViewById(R.id.main_icon);
            pro_kind = (TextView) view.findViewById(R.id.pro_kind);
            pro_kind2 = (TextView) view.findViewById(R.id.pro_kind2);
            pro_progress_days = (TextView) view.findViewById(R.id.pro_progress_days);
            idd95 = (TextView) view.findViewById(R.id.idd95);
            pro_val = (TextView) view.findViewById(R.id.pro_val);
            idd96 = (TextView) view.findViewById(R.id.idd96);
            idd97 = (TextView) view.findViewById(R.id.idd97);
            pro_curstage1 = (TextView) view.findViewById(R.id.pro_curstage1);
            pro_curstage2 = (TextView) view.findViewById(R.id.pro_curstage2);
            pro_curstage3 = (TextView) view.findViewById(R.id.pro_curstage3);
            pro_curstage4 = (TextView) view.findViewById(R.id.pro_curstage4);
            pro_curstage5 = (TextView) view.findViewById(R.id.pro_curstage5);
            idd98 = (TextView) view.findViewById(R.id.idd98);
            pro_pays = (TextView) view.findViewById(R.id.pro_pays);
            idd99 = (TextView) view.findViewById(R.id.idd99);
            pro_last_pay = (TextView) view.findViewById(R.id.pro_last_pay);
            pro_cur_stages = (TextView) view.findViewById(R.id.pro_cur_stages);
            pro_stages_img = (ImageView) view.findViewById(R.id.pro_stages_img);
            pro_pays_img = (ImageView) view.findViewById(R.id.pro_pays_img);

            tbl1 = (TableLayout) view.findViewById(R.id.tbl1);
            tbl2 = (TableLayout) view.findViewById(R.id.tbl2);
            tbl3 = (TableLayout) view.findViewById(R.id.tbl3);


            pro_meetings = (TextView) view.findViewById(R.id.pro_meetings);
            pro_last_meet = (TextView) view.findViewById(R.id.pro_last_meet);
            pro_inspcs = (TextView) view.findViewById(R.id.pro_inspcs);
            pro_last_inspc = (TextView) view.findViewById(R.id.pro_last_inspc);
            card_meetings = (CardView) view.findViewById(R.id.card_meetings);
            card_inspc = (CardView) view.findViewById(R.id.card_inspc);

            card_files = (CardView) view.findViewById(R.id.card_files);
            pro_files = (TextView) view.findViewById(R.id.pro_files);
            pro_last_file = (TextView) view.findViewById(R.id.pro_last_file );

            // set_lng runs on the outer adapter's lng, so labels follow the language given to the
            // constructor.
            set_lng(view);

        }



    }

    /**
     * Formats the number with English digits, parses it back, and pads it to two digits: 7 becomes
     * "07" and 12 stays "12". It is used only for month, day, hour, minute and second, which stay
     * below 100.
     */
    String dmode(Integer dte){
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf( nf.format(dte) ) ;
        return String.format("%02d", dd );
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss" text in the Calendar's default time zone. Null returns
     * "0001-01-01".
     */
    String  mysqldate(Date _date){
        if(_date == null){
            return "0001-01-01";
        }
        if(caln == null) {
            caln = Calendar.getInstance();
        }
        caln.setTime( _date );
        // Years of 1 or less also return "0001-01-01" rather than a formatted date.
        if(caln.get(Calendar.YEAR) > 1) {
            return caln.get(Calendar.YEAR)  + "-" + dmode(caln.get(Calendar.MONTH)+1) + "-" + dmode(caln.get(Calendar.DATE)) + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":"  + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND)) ;
        }else{
            return "0001-01-01";
        }
    }

    /**
     * Date-only form. For year Y with Calendar.MONTH 2 and DATE 5, it returns "Y-03-05", because
     * MONTH is zero-based and gets 1 added.
     */
    String  mysqldateshort(Date _date){
        if(_date == null){
            return "0001-01-01";
        }
        if(caln == null) {
            caln = Calendar.getInstance();
        }
        caln.setTime( _date );
        // Years of 1 or less map to "0001-01-01", the same text as a null date, so callers can't
        // tell the two apart.
        if(caln.get(Calendar.YEAR) > 1) {
            return caln.get(Calendar.YEAR)  + "-" + dmode(caln.get(Calendar.MONTH)+1) + "-" + dmode(caln.get(Calendar.DATE)) ;
        }else{
            return "0001-01-01";
        }
    }


}
