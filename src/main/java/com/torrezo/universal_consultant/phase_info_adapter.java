/*
 * Displays and edits one project phase as a single card in a RecyclerView. The constructor picks
 * the current project and phase from the office object, onCreateViewHolder inflates the card, the
 * view holder localizes it, and onBindViewHolder fills every field and attaches the listeners. The
 * office, project and phase are shared by all listeners, which change the phase in place, store it
 * back into the project's phases and the project into the office's projects, stamp update dates,
 * set refresh flags on the host and call its show_phase and upload_phase. Every edit first passes
 * one permission check: the current user owns the phase, has previ 2, or the phase is unlocked,
 * and the project has is_archive 0. The constructor needs cur_project and cur_phase set
 * beforehand, because the view holder's localization step already reads the phase's progress
 * value.
 */
package com.torrezo.universal_consultant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * getItemCount always returns 1, so the whole phase detail lives in one row, bound at position 0.
 */
public class phase_info_adapter extends RecyclerView.Adapter<phase_info_adapter.MyViewHolder> {
    int procount;
    Context context;
    Integer mode = 0;
    office ofice;
    /**
     * prj and phs are looked up once, in the constructor. If ofice.cur_project or ofice.cur_phase
     * change later, this adapter keeps showing the old phase until a new adapter is built.
     */
    project prj;
    body host;
    lang lng;
    phase phs;

    /**
     * Both lookups use the office's current keys. If cur_project matches no project, prj is null
     * and reading prj.phases on the last line throws a NullPointerException, so construction
     * fails.
     */
    public phase_info_adapter(Context ct, body bb,lang lngg,office oficee) {
        context = ct;
        ofice = oficee;
        prj  = ofice.projects.get(ofice.cur_project);
        host = bb;
        lng  = lngg;
        procount = 1;
        phs  = prj.phases.get(ofice.cur_phase);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the view holder
        // constructor then applies labels, gravity and the role-based visibility.
        View view = inflater.inflate(R.layout.phaseinfo_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The whole bind sits inside one try with an empty catch. Any exception, such as a
        // non-numeric index or short vals array, stops binding silently, and the views not yet set
        // keep their previous content.
        try {
            // get the data from phases//
            // phase info //
            String str = phs.index;
            // Runs before period, ex_period and delay are displayed below, so whatever it updates
            // on phs is already in place when those fields are read.
            phs.get_period(prj);
            // The phase index must be a numeric string; "3" yields 2. Anything else throws
            // NumberFormatException and ends the bind through the outer catch.
            int parent_phase_index = Integer.valueOf(str) - 1;
            String phase_str = phs.get_str(ofice.lng);
            int position_phase = Integer.valueOf(phs.index) - 1;

            // Project Phases Information Tab Table //
            holder.phase_name.setText(phase_str);
            // Three cases show the placeholder line for both name and job: a null user_id, an
            // empty one, or one not found in ofice.users. Only a known user shows their name and
            // job.
            if(phs.user_id != null) {
                if(phs.user_id.equals("") || !ofice.users.containsKey(phs.user_id)) {
                    holder.phase_user.setText("_________________");
                    holder.phase_user_job.setText("_________________");
                } else {
                    holder.phase_user.setText(ofice.users.get(phs.user_id).str);
                    // job_index is a numeric string used as a list position, so a job_index of "4"
                    // shows lng.jobs.get(4).
                    holder.phase_user_job.setText(lng.jobs.get(Integer.valueOf(ofice.users.get(phs.user_id).job_index)));
                }
            } else {
                holder.phase_user.setText("_________________");
                holder.phase_user_job.setText("_________________");
            }
            // A null start date shows the placeholder instead of a formatted date.
            if(phs.strt != null) {
                holder.phasestart.setText(phs.mysqldate(phs.strt));
            } else {
                holder.phasestart.setText("_________________");
            }
            // number of sub phases //
            if(phs.phases != null) {
                // The sub-phase row is shown only for a non-empty array; three entries display "3
                // Phase", while null or empty hides the row.
                if (phs.phases.length > 0) {
                    holder.phase_phases.setText(phs.phases.length + " Phase");
                    holder.phases_row.setVisibility(View.VISIBLE);
                } else {
                    holder.phases_row.setVisibility(View.GONE);
                }
            } else {
                holder.phases_row.setVisibility(View.GONE);
            }
            // items in list //
            if(phs.vars != null) {
                // Counts finished list items. A value counts as done unless it is "" or "-", so
                // vars of length 4 with vals {"x","-","","y"} display "2/4 Done". vals must be at
                // least as long as vars.
                if (phs.vars.length > 0) {
                    Integer dd = 0;
                    for (int jj = 0; jj < phs.vars.length; jj++) {
                        // A null entry in vals throws here, which ends the bind through the outer
                        // catch.
                        if (!phs.vals[jj].equals("") && !phs.vals[jj].equals("-")) {
                            dd++;
                        }
                    }
                    holder.phase_listitems.setText(dd + "/" + String.valueOf(phs.vars.length) +" Done");
                    holder.list_row.setVisibility(View.VISIBLE);
                } else {
                    holder.list_row.setVisibility(View.GONE);
                }
            } else{
                holder.list_row.setVisibility(View.GONE);
            }
            // end of phase //
            if(!(phs.mysqldate(phs.d_ate).contains("0001"))) {
                holder.phase_end.setText(phs.mysqldate(phs.d_ate));
            } else {
                holder.phase_end.setText("_________________");
            }
            // actual and expected periods //
            if(phs.period != null){
                holder.actual_period.setText( String.valueOf(phs.period));
            } else {
                holder.actual_period.setText("_________________");
            }
            if(phs.ex_period != null){
                holder.phase_period.setText( String.valueOf(phs.ex_period));
            } else {
                holder.phase_period.setText("_________________");
            }
            // Delay Perioide //
            if(phs.delay != null){
                // The delay row appears only for a positive delay; zero or a negative value hides
                // it.
                if(phs.delay > 0) {
                    holder.delay_row.setVisibility(View.VISIBLE);
                    holder.actual_delay.setText( String.valueOf(phs.delay));
                } else {
                    holder.delay_row.setVisibility(View.GONE);
                }
            } else {
                holder.phase_period.setText("_________________");
            }
            // switch phase check //
            holder.switch_phase.setChecked(phs.check);
            // The checked state was set just before, ahead of the listener this bind attaches
            // further down. A finished phase hides the hold switch, progress spinner, their labels
            // and the reason text; an open phase shows them, loaded from phs.hold and
            // phs.underprocess.
            if(phs.check) {
                holder.holdreason.setVisibility(View.GONE);
                holder.hold.setVisibility(View.GONE);
                holder.inprogress.setVisibility(View.GONE);
                holder.inprogress_phase.setVisibility(View.GONE);
                holder.hold_phase.setVisibility(View.GONE);
            } else {
                holder.hold.setVisibility(View.VISIBLE);
                holder.inprogress.setVisibility(View.VISIBLE);
                holder.inprogress_phase.setVisibility(View.VISIBLE);
                holder.hold_phase.setVisibility(View.VISIBLE);
                holder.hold_phase.setChecked(phs.hold);
                // underprocess is used as a spinner position; set_lng fills the spinner with eight
                // statuses, so valid values are 0 to 7.
                holder.inprogress_phase.setSelection(phs.underprocess);
                str = "";
                if (phs.check) {
                    holder.inprogress_row.setBackgroundResource(R.color.Green);
                    if(!phs.mysqldate(phs.strt).contains("0001")){
                        str = phs.mysqldate(phs.strt) + " - " + phs.mysqldate(phs.d_ate);
                    } else {
                        str = phs.mysqldate(phs.d_ate) + " - " + phs.mysqldate(phs.d_ate);
                    }
                } else if(phs.strt != null) {
                    // An open phase with a start date and a positive delay gets the red row, with
                    // text such as "start date Delay : 4". Otherwise the status row takes the
                    // colour from get_color, and a phase on hold shows its hold reason.
                    if(phs.delay > 0) {
                        holder.inprogress_row.setBackgroundResource(R.color.redphase);
                        str = phs.mysqldate(phs.strt) + " Delay : " +  phs.delay;
                    } else {
                        // This colours status_row, while the delayed branch colours
                        // inprogress_row, so the two cases mark different rows.
                        holder.status_row.setBackgroundResource(phs.get_color());
                        if (phs.hold) {
                            str = phs.hold_reason;
                        }
                    }
                } else {
                    holder.status_row.setBackgroundResource(phs.get_color());
                }
                // The reason line is shown only when one of the branches above built some text.
                if(str != "") {
                    holder.holdreason.setVisibility(View.VISIBLE);
                    holder.holdreason.setText(str);
                } else {
                    holder.holdreason.setVisibility(View.GONE);
                }
            }
            // Giving the single card the host list's height as its minimum lets it fill at least
            // that area even with little content.
            holder.card.setMinimumHeight(host.recycleView3.getHeight());
            // in progress information //
            holder.inprogress_phase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Android also calls onItemSelected during the first layout with the current
                // selection. The underprocess != position guard makes that call, and any re-pick
                // of the same status, do nothing.
                @Override
                public void onItemSelected(final AdapterView<?> parent, View view, final int position, long id) {
                    if(phs.underprocess != position) {
                        // Same permission check as every other edit: owner, previ 2, or unlocked
                        // phase, and the project must have is_archive 0.
                        if((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                            // The new status is stored and logged, the phase is written back into
                            // the project and the project into the office, update dates are
                            // stamped, and the host is flagged to relist, redrawn and sent the
                            // phase for upload.
                            phs.underprocess = position;
                            phs.add_progress_event(ofice);
                            prj.phases.put(phs.index, phs);
                            prj.cupdate = new Date();
                            ofice.projects.put(prj.index, prj);
                            host.relist = true;
                            phs.cupdate = new Date();
                            prj.cupdate = new Date();
                            prj.phases.put(phs.index, phs);
                            ofice.projects.put(prj.index, prj);
                            host.show_phase(ofice, context, host);
                            host.relistphases = true;
                            host.upload_phase(phs, prj, false, true);
                        } else {
                            // On denial the spinner goes back to the stored status. The selection
                            // event this causes matches underprocess, so the guard above ignores
                            // it.
                            holder.inprogress_phase.setSelection(phs.underprocess);
                            Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // hold phase  //
            holder.hold_phase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Every change of the hold switch passes through here, including changes made in
                // code by setChecked.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                        // Only turning the switch on for a phase not yet on hold sets hold. Every
                        // other call clears both hold and its reason and hides the reason line.
                        if (isChecked && !phs.hold) {
                            phs.hold = true;
                            if(phs.hold_reason != "") {
                                holder.holdreason.setVisibility(View.VISIBLE);
                            }
                        } else {
                            phs.hold = false;
                            phs.hold_reason = "";
                            holder.holdreason.setVisibility(View.GONE);
                        }
                        // The hold event is logged after the flag is updated, then the phase is
                        // stored, uploaded and redrawn the same way as a status change.
                        phs.add_hold_event(ofice);
                        prj.phases.put(phs.index, phs);
                        prj.cupdate = new Date();
                        ofice.projects.put(prj.index, prj);
                        host.relist = true;
                        phs.cupdate = new Date();
                        prj.cupdate = new Date();
                        prj.phases.put(phs.index, phs);
                        ofice.projects.put(prj.index, prj);
                        host.show_phase(ofice, context, host);
                        host.relistphases = true;
                        host.upload_phase(phs, prj, false, true);
                    } else {
                        // On denial the switch is reset to the stored hold value so it matches the
                        // data, and the user gets a toast.
                        holder.hold_phase.setChecked(phs.hold);
                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // switch //
            holder.switch_phase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Completion switch. can_change starts at 0 so the message step after the try
                // shows nothing when permission is denied.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int can_change = 0;
                    try {
                        if ((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                            // can_change decides whether the toggle may go ahead: 0 allows it, and
                            // the values 1, 2, 3 and 5 are turned into messages after the try.
                            can_change = phs.can_change(prj);
                            if(can_change == 0) {
                                // Reached only when turning on a phase that is not yet checked.
                                // Any other call, including on while already checked, takes the
                                // unchecking branch below.
                                if (isChecked && !phs.check) {
                                    // Collects next phases whose strt2end list starts with this
                                    // phase's index and that have no assigned user ("" user_id).
                                    ArrayList<phase> phss = new ArrayList<>(0);
                                    phase[] all_phases = prj.phases.values().toArray(new phase[0]);
                                    for (int i = 0; i < prj.phases.size(); i++) {
                                        // prj.phases.size() and all_phases.length are equal,
                                        // because the array was just built from the same values.
                                        if (all_phases[i].strt2end.length > 0 && all_phases[i].strt2end[0].equals(phs.index) && "".equals(all_phases[i].user_id)) {
                                            phss.add(all_phases[i]);
                                        }
                                    }
                                    // With no unassigned next phase, the phase is completed right
                                    // here. Otherwise check_next_phase_user takes over, with
                                    // position and 1.
                                    if (phss.size() == 0) {
                                        for (int i = 0; i < prj.phases.size(); i++) {
                                            // Every unchecked phase that lists this phase among
                                            // phs_parents is marked done now as well, logged,
                                            // given its period and uploaded. Unlike the main
                                            // upload, its last argument is false.
                                            if (all_phases[i].phs_parents.length > 0 && !all_phases[i].check) {
                                                for(String indx : all_phases[i].phs_parents){
                                                    if(indx.equals(phs.index)) {
                                                        phase pph =  all_phases[i];
                                                        pph.d_ate = new Date();
                                                        pph.check = true;
                                                        pph.add_check_event(ofice);
                                                        pph.get_period(prj);
                                                        pph.cupdate = new Date();
                                                        prj.phases.put(pph.index, pph);
                                                        ofice.projects.put(prj.index, prj);
                                                        host.upload_phase(pph, prj, false, false);
                                                        // The break only leaves the loop over parents, so a
                                                        // child that lists this parent twice is completed
                                                        // once.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The completion date is now. It is set before get_period
                                        // runs, so the period is worked out with it.
                                        phs.d_ate = new Date();
                                        phs.check = true;
                                        phs.add_check_event(ofice);
                                        phs.get_period(prj);
                                        phs.cupdate = new Date();
                                        prj.cupdate = new Date();
                                        host.relist = true;
                                        prj.phases.put(phs.index, phs);
                                        // is_delay runs after the completed phase is stored in the
                                        // project and before the project goes back into the
                                        // office.
                                        prj.is_delay();
                                        ofice.projects.put(prj.index, prj);
                                        host.show_phase(ofice, context, host);
                                        host.relistphases = true;
                                        host.upload_phase(phs, prj, false, true);
                                    } else {
                                        // position is always 0 for this single-row adapter, and 1
                                        // is passed as a fixed value.
                                        host.check_next_phase_user(phs,prj,position,1);
                                    }
                                } else {
                                    // Unchecking clears the completion date and flag, recomputes
                                    // the period, logs the change, stores and uploads the phase,
                                    // then runs host.svc.
                                    phs.d_ate = null;
                                    phs.check = false;
                                    phs.get_period(prj);
                                    phs.add_check_event(ofice);
                                    phs.cupdate = new Date();
                                    prj.cupdate = new Date();
                                    host.relist = true;
                                    prj.phases.put(phs.index, phs);
                                    prj.is_delay();
                                    ofice.projects.put(prj.index, prj);
                                    host.show_phase(ofice, context, host);
                                    host.relistphases = true;
                                    host.upload_phase(phs, prj, false, true);
                                    // svc is executed only on this unchecking path, not on
                                    // completion.
                                    host.svc.execute();
                                }
                            } else {
                                // A non-zero can_change puts the switch back to the stored state;
                                // the matching message is shown after the try.
                                holder.switch_phase.setChecked(phs.check);
                            }
                        } else {
                            holder.switch_phase.setChecked(phs.check);
                            Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        // On an exception the message is shown and the method returns, so no
                        // can_change message appears on top of it.
                        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // Values 1, 2, 3 and 5 each have a message. Any other non-zero value
                        // reverts the switch with no message.
                        if(can_change == 1) {
                            Toast.makeText(context, "Please Finish Previous Stage First", Toast.LENGTH_SHORT).show();
                        } else if(can_change == 2) {
                            Toast.makeText(context, "Need to start the Previous Stage!!", Toast.LENGTH_SHORT).show();
                        } else if(can_change == 3) {
                            Toast.makeText(context, "Please Finish Inside Stages First", Toast.LENGTH_SHORT).show();
                        } else if(can_change == 5) {
                            Toast.makeText(context, "Please Uncheck the next stages first", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            // Phase Files //
            float f  = phs.files.size();
            // Collects the image files from the rows below; it is filled but nothing in this
            // method reads it afterwards.
            ArrayList<_file> fles = new ArrayList<>();
            int ii;
            // Users with job_index "9" see only files whose notice is "1" or "2". Their rows get
            // an open action only, with no listeners on the delete or menu icons.
            if(ofice.cur_user.job_index.equals("9")) {
                for (ii = 0; ii <= phs.files.size() - 1; ii++) {
                    // Each pass builds a new key array and takes its ii-th key, so rows follow the
                    // key set's iteration order.
                    final _file fle = phs.files.get(phs.files.keySet().toArray()[ii]);
                    if (fle.notice.equals("1") || fle.notice.equals("2")) {
                        // Inflated with a null root, then appended to phasefiletable. The table is
                        // not emptied first, so rows pile up on top of whatever it already holds.
                        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                        ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                        ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null up_filename means the file was never uploaded, so there
                                // is nothing to open and a toast is shown.
                                if (fle.up_filename != null) {
                                    try {
                                        // Opening passes false as the last argument, while the
                                        // redownload menu item passes true; that argument is the
                                        // only difference between the two calls.
                                        host.open_file(fle, true,false);
                                    } catch (Exception ex) {
                                        ex.getMessage();
                                    }
                                } else {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ((ImageView) row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                        if (fle.is_image()) {
                            fles.add(fle);
                        }
                        holder.phasefiletable.addView(row);
                    }
                }
            } else {
                // For other roles each row has its own try, so a file that fails to build is
                // skipped and the remaining files are still listed.
                for (ii = 0; ii <= phs.files.size() - 1; ii++) {
                    try {
                        // Same lookup by position in the key set as the restricted loop above.
                        final _file fle = phs.files.get(phs.files.keySet().toArray()[ii]);
                        // row //
                        TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
                        ((TextView) row.findViewById(R.id.file_str)).setText(String.valueOf(fle.str));
                        // open file //
                        ((TextView) row.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (fle.up_filename != null) {
                                    try {
                                        host.open_file(fle, true,false);
                                    } catch (Exception ex) {
                                        ex.getMessage();
                                    }
                                } else {
                                    Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        ((ImageView) row.findViewById(R.id.redownload)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Creating the instance of PopupMenu
                                PopupMenu popup = new PopupMenu(host,  v);
                                //Inflating the Popup using xml file
                                MenuInflater inflater = popup.getMenuInflater();
                                // The popup is anchored to the tapped icon and uses host as its
                                // Context, and its items come from file_menu.
                                inflater.inflate(R.menu.file_menu, popup.getMenu());
                                // Removing from the menu uses the same permission check. It
                                // removes the entry by fle.index, logs a file event with code 1
                                // and the file's name, uploads and redraws.
                                popup.getMenu().findItem(R.id.menu_remove_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // delete //
                                        try {
                                            if((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                                                phs.files.remove(fle.index);
                                                phs.add_file_event(ofice, 1, fle.index, fle.str);
                                                phs.cupdate = new Date();
                                                prj.cupdate = new Date();
                                                prj.phases.put(phs.index, phs);
                                                ofice.projects.put(prj.index, prj);
                                                host.upload_phase(phs, prj, false, true);
                                                host.show_phase(ofice, context, host);
                                                Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception ex) {
                                            ex.getMessage();
                                        }
                                        // Returning false leaves the menu click unconsumed, as the
                                        // platform defines for this listener.
                                        return false;
                                    }
                                });
                                popup.getMenu().findItem(R.id.menu_redownload_file).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        if (fle.up_filename != null) {
                                            try {
                                                // The redownload item passes true as the last
                                                // argument; the plain open action passes false.
                                                host.open_file(fle, true,true);
                                            } catch (Exception ex) {
                                                ex.getMessage();
                                            }
                                        } else {
                                            Toast.makeText(context, "File Not Uploaded Yet!!", Toast.LENGTH_SHORT).show();
                                        }
                                        return false;
                                    }
                                });
                                // show popup menu
                                popup.show();
                            }
                        });
                        ((ImageView) row.findViewById(R.id.delete_file)).setOnClickListener(new View.OnClickListener() {
                            // Does the same removal as the menu item, and also hides the row at
                            // once so it disappears before the redraw.
                            @Override
                            public void onClick(View v) {
                                // delete //
                                try {
                                    if((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                                        // files is keyed by fle.index; the key is also passed to
                                        // add_file_event together with the display name.
                                        phs.files.remove(fle.index);
                                        phs.add_file_event(ofice, 1, fle.index, fle.str);
                                        phs.cupdate = new Date();
                                        prj.cupdate = new Date();
                                        prj.phases.put(phs.index, phs);
                                        ofice.projects.put(prj.index, prj);
                                        host.upload_phase(phs, prj, false, true);
                                        // row is captured from the loop body; hiding it affects
                                        // only this row.
                                        row.setVisibility(View.GONE);
                                        host.show_phase(ofice, context, host);
                                        Toast.makeText(context, "File Deleted Successfully!!", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }
                            }
                        });
                        // images //
                        ((ImageView) row.findViewById(R.id.file_img)).setImageResource(get_file_icon(fle));
                        if (fle.is_image()) {
                            fles.add(fle);
                        }
                        holder.phasefiletable.addView(row);
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            }
            // add file row //
            TableRow rowa = (TableRow) LayoutInflater.from(context).inflate(R.layout.file_row, null);
            ((TextView) rowa.findViewById(R.id.file_str)).setText(lng.lng[81]);
            // upload //
            ((TextView) rowa.findViewById(R.id.file_str)).setOnClickListener(new View.OnClickListener() {
                // The trailing "add" row is appended after all file rows, so it always comes last
                // in the table.
                @Override
                public void onClick(View v) {
                    // Uploading a new file needs the same permission as editing the phase.
                    if((ofice.cur_user.index.equals(phs.user_id) || ofice.cur_user.previ == 2 || !phs.locked) && prj.is_archive == 0) {
                        // Called with 0 and two empty strings; the host handles the upload itself.
                        host.upload_file(0,"","");
                    } else {
                        Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) rowa.findViewById(R.id.delete_file)).setVisibility(View.GONE);
            ((ImageView) rowa.findViewById(R.id.redownload)).setVisibility(View.GONE);
            ((ImageView) rowa.findViewById(R.id.file_img)).setImageResource(R.drawable.add);
            // The add row shows the add icon, and its delete and menu icons are hidden because it
            // stands for no file.
            holder.phasefiletable.addView(rowa);
            // Requests a fresh layout after the rows were added to the table.
            holder.phasefiletable.requestLayout();
            // phs.vars must not be null here; a null array throws and ends the bind through the
            // outer catch.
            float f1 = phs.vars.length;
            int real_val = 0;
            // Each pair of var and value reads the same position in vars and vals, so vals must be
            // at least as long as vars.
            for (int ii1 = 0; ii1 <= phs.vars.length - 1; ii1++) {
                String vl = phs.vals[ii1];
                String vr = phs.vars[ii1];
                // A pair is skipped only when both var and value are "-". Rows keep their original
                // number, ii1 + 1, so vars {"-","a"} and vals {"-","1"} give one row numbered 2.
                if(!vl.equals("-") || !vr.equals("-")) {
                    TableRow row = (TableRow) LayoutInflater.from(context).inflate(R.layout.phase_data_row, null);
                    ((TextView) row.findViewById(R.id.v_nr)).setText(String.valueOf(ii1+1));
                    ((TextView) row.findViewById(R.id.var)).setText(vr);
                    ((TextView) row.findViewById(R.id.val)).setText(vl);
                    holder.datatable.addView(row);
                    real_val++;
                }
            }
            // If no row was added, removeAllViews empties the data table completely, including
            // anything already in it.
            if(real_val > 0) {
                holder.datatable.requestLayout();
            } else {
                holder.datatable.removeAllViews();
            }
            // clear images of tab //
            holder.phase_images_layout.removeAllViews();
            // An empty listener still makes the card clickable, so taps on its background are
            // consumed by the card.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // explore phases //
            holder.explore_phases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null or empty phases array makes phases[0] throw; the catch then opens
                    // this phase's own view instead of a sub-phase grid.
                    try {
                        if (phs.phases[0] != "") {
                            // Opens the sub-phase grid: show_mode 0, tab_mode 1, cur_phase
                            // cleared, and ex_phase set to this phase's index before grid_phases
                            // runs.
                            ofice.show_mode = 0;
                            ofice.tab_mode = 1;
                            ofice.cur_phase = "";
                            ofice.ex_phase = phs.index;
                            host.grid_phases(ofice, context, host,false,0);
                        }
                    } catch (Exception ex) {
                        // The fallback keeps this phase current and records the row position
                        // before show_phase.
                        ofice.cur_phase = phs.index;
                        ofice.ex_phase_position = position;
                        host.show_phase(ofice, context, host);
                    }
                }
            });
            // explore list //
            holder.explore_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The list screen opens only when the phase has items; null vars throws
                        // here and the tap is ignored.
                        if (phs.vars.length > 0) {
                            host.show_phaselist();
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } catch(Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        // Always one row: the single current phase.
        return 1;
    }

    /**
     * Fills the card's labels from lng.lng by fixed positions. Both explore buttons use entry 139.
     * Called from the view holder constructor, so phs must already be set.
     */
    public void set_lng(View itemView){
        ((TextView)itemView.findViewById(R.id.idd44)).setText(lng.lng[44]);
        ((TextView)itemView.findViewById(R.id.inprogress)).setText(lng.lng[45]);
        ((TextView)itemView.findViewById(R.id.hold)).setText(lng.lng[46]);
        ((TextView)itemView.findViewById(R.id.idd47)).setText(lng.lng[47]);
        ((TextView)itemView.findViewById(R.id.idd48)).setText(lng.lng[48]);
        ((TextView)itemView.findViewById(R.id.idd49)).setText(lng.lng[49]);
        ((TextView)itemView.findViewById(R.id.idd50)).setText(lng.lng[50]);
        ((TextView)itemView.findViewById(R.id.idd51)).setText(lng.lng[51]);
        ((TextView)itemView.findViewById(R.id.idd52)).setText(lng.lng[52]);
        ((TextView)itemView.findViewById(R.id.idd53)).setText(lng.lng[53]);
        ((TextView)itemView.findViewById(R.id.idd54)).setText(lng.lng[54]);
        ((TextView)itemView.findViewById(R.id.idd55)).setText(lng.lng[55]);
        ((TextView)itemView.findViewById(R.id.idd56)).setText(lng.lng[56]);
        ((TextView)itemView.findViewById(R.id.idd138)).setText(lng.lng[138]);
        ((TextView)itemView.findViewById(R.id.idd145)).setText(lng.lng[145]);
        ((TextView)itemView.findViewById(R.id.explore_phases)).setText(lng.lng[139]);
        ((TextView)itemView.findViewById(R.id.explore_list)).setText(lng.lng[139]);
        // layout direction //
        ViewCompat.setLayoutDirection((TableLayout) itemView.findViewById(R.id.datatable),lng.cur_layout_direction);
        // The data, info and progress tables follow the language's layout direction.
        ViewCompat.setLayoutDirection((TableLayout) itemView.findViewById(R.id.infotable),lng.cur_layout_direction);
        ViewCompat.setLayoutDirection((TableLayout) itemView.findViewById(R.id.inprogress_row),lng.cur_layout_direction);
        // spinner
        ArrayList<String> status = new ArrayList<>(Arrays.asList(lng.lng[124],lng.lng[125],lng.lng[126],lng.lng[127],lng.lng[128],lng.lng[129],lng.lng[130],lng.lng[131]));
        // The order of the eight statuses sets what each underprocess value means: 0 shows
        // lng.lng[124] and 7 shows lng.lng[131]. host is used as the Context.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(host,R.layout.spinner_item, status);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner inprogress_phase = (Spinner) itemView.findViewById(R.id.inprogress_phase);
        // Clearing the adapter first drops any earlier one before the new status list is attached.
        inprogress_phase.setAdapter(null);
        inprogress_phase.setAdapter(spinnerArrayAdapter);
        // The first selection is set from the phase here, before any listener is attached in
        // onBindViewHolder.
        inprogress_phase.setSelection(phs.underprocess);
        inprogress_phase.setLayoutDirection(lng.cur_layout_direction);
    }

    /**
     * Picks an icon from the file extension. A null extension, or one not listed, gets the generic
     * file icon.
     */
    int get_file_icon(_file fle) {
        if(fle.ext != null) {
            // A String switch matches exactly and is case-sensitive, so ".PNG" falls through to
            // the generic icon while ".png" gets the image icon.
            switch (fle.ext){
                case ".png":
                case ".jpg":
                case ".jpeg":
                case ".gif":
                case ".bmp": return R.drawable.png;
                case ".mp3":
                case ".wav":
                case ".ogg":
                case "midi": return R.drawable.mp3;
                case ".jsp":
                case ".html":
                case ".htm":
                case ".js":
                case ".php": return R.drawable.html;
                case ".txt":
                case ".c":
                case ".cpp":
                case ".xml":
                case ".py":
                case ".json":
                case ".log": return R.drawable.txt;
                case ".jar":
                case ".zip":
                case ".rar":
                case ".gz":  return R.drawable.zip;
                case ".xls":
                case ".xlsx":return R.drawable.xls;
                case ".doc":
                case ".docx":return R.drawable.doc;
                case ".pdf": return R.drawable.pdf;
                case ".ppt":
                case ".pptx":return R.drawable.ppt;
                case ".dwg":
                case "dxf":  return R.drawable.dwg;
            }
        }
        return R.drawable.file;
    }

    /**
     * Caches the card's views once per holder. The constructor also localizes labels, sets gravity
     * and direction, and hides the date and period fields for job_index "9", based on the user
     * current when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView phase_name,actual_period;
        TableRow status_row,delay_row,phases_row,list_row;
        TextView phase_user,phase_user_job,phasestart,actual_delay;
        TextView phase_end,phase_period,phase_phases,phase_listitems;
        Switch switch_phase;
        LinearLayout phase_images_layout;
        TableLayout datatable,phasefiletable,inprogress_row;
        LinearLayout phscolor,card;
        TextView hold,inprogress,holdreason;
        Switch hold_phase;
        Spinner inprogress_phase;
        RecyclerView recycleView3;
        Button explore_phases,explore_list;

        /**
         * set_lng runs before gravity is applied, and the role check runs last, so visibility is
         * set after localization.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            // Each lookup uses an id from the inflated phaseinfo_row; phase_user_job is looked up
            // under the id phae_user_job.
            delay_row = (TableRow) itemView.findViewById(R.id.delay_row);
            phases_row = (TableRow) itemView.findViewById(R.id.phases_row);
            phase_phases = (TextView) itemView.findViewById(R.id.phase_phases);
            explore_phases = (Button) itemView.findViewById(R.id.explore_phases);
            phase_listitems = (TextView) itemView.findViewById(R.id.phase_listitems);
            explore_list = (Button) itemView.findViewById(R.id.explore_list);
            list_row = (TableRow) itemView.findViewById(R.id.list_row);
            status_row = (TableRow) itemView.findViewById(R.id.status_row);
            phase_name = (TextView) itemView.findViewById(R.id.phase_name);
            phase_user = (TextView) itemView.findViewById(R.id.phase_user);
            phase_user_job = (TextView) itemView.findViewById(R.id.phae_user_job);
            phasestart = (TextView) itemView.findViewById(R.id.phasestart);
            phase_end = (TextView) itemView.findViewById(R.id.phase_end);
            phase_period = (TextView) itemView.findViewById(R.id.phase_period);
            actual_period = (TextView) itemView.findViewById(R.id.actual_period);
            actual_delay = (TextView) itemView.findViewById(R.id.actual_delay);
            datatable = (TableLayout) itemView.findViewById(R.id.datatable);
            phasefiletable = (TableLayout) itemView.findViewById(R.id.phasefiletable);
            switch_phase = (Switch) itemView.findViewById(R.id.switch_phase);
            card = (LinearLayout) itemView.findViewById(R.id.card_phase_info);
            phase_images_layout = (LinearLayout) itemView.findViewById(R.id.phase_images_layout);
            recycleView3 = (RecyclerView) itemView.findViewById(R.id.recycleview2);
            // inporgress //
            hold = (TextView) itemView.findViewById(R.id.hold);
            inprogress = (TextView) itemView.findViewById(R.id.inprogress);
            holdreason = (TextView) itemView.findViewById(R.id.hold_reason);
            hold_phase = (Switch) itemView.findViewById(R.id.hold_phase);
            inprogress_phase = (Spinner) itemView.findViewById(R.id.inprogress_phase);
            inprogress_row = (TableLayout) itemView.findViewById(R.id.inprogress_row);
            // The labels are set here once, not on each bind, so a language change needs new view
            // holders.
            set_lng(itemView);
            // gravity //
            phase_user.setGravity(lng.cur_grav);
            // All value fields follow the language's gravity, so text aligns to the reading side.
            phase_user_job.setGravity(lng.cur_grav);
            phasestart.setGravity(lng.cur_grav);
            phase_end.setGravity(lng.cur_grav);
            phase_period.setGravity(lng.cur_grav);
            actual_period.setGravity(lng.cur_grav);
            actual_delay.setGravity(lng.cur_grav);
            datatable.setGravity(lng.cur_grav);
            phasefiletable.setGravity(lng.cur_grav);
            switch_phase.setGravity(lng.cur_grav);
            // The switches and the spinner use cur_switch_layout_direction, while the tables in
            // set_lng use cur_layout_direction.
            switch_phase.setLayoutDirection(lng.cur_switch_layout_direction);
            inprogress_phase.setLayoutDirection(lng.cur_switch_layout_direction);
            hold_phase.setLayoutDirection(lng.cur_switch_layout_direction);
            hold.setGravity(lng.cur_grav);
            inprogress.setGravity(lng.cur_grav);
            hold_phase.setGravity(lng.cur_grav);
            inprogress_phase.setGravity(lng.cur_grav);
            // For job_index "9" the start, end, period and delay values are hidden along with
            // their labels idd50 to idd54. Any other role shows them again, which undoes the
            // hiding if a holder is rebuilt for a different user.
            if(ofice.cur_user.job_index.equals("9")) {
                phasestart.setVisibility(View.GONE);
                phase_end.setVisibility(View.GONE);
                phase_period.setVisibility(View.GONE);
                actual_period.setVisibility(View.GONE);
                actual_delay.setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.idd50)).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.idd51)).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.idd52)).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.idd53)).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.idd54)).setVisibility(View.GONE);
            } else {
                phasestart.setVisibility(View.VISIBLE);
                phase_end.setVisibility(View.VISIBLE);
                phase_period.setVisibility(View.VISIBLE);
                actual_period.setVisibility(View.VISIBLE);
                actual_delay.setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.idd50)).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.idd51)).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.idd52)).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.idd53)).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.idd54)).setVisibility(View.VISIBLE);
            }
        }
    }
}
