/*
 * Binds a project's phases to RecyclerView rows and lets the user change their state from each
 * row. The constructor reads shared office state once to decide which phases are listed and in
 * what order: the current project, the current user, pro_list_mode and ex_phase. It stores either
 * numerically sorted keys or a parent phase whose child list is read directly. onBindViewHolder
 * turns each phase into a name, a number, a status colour, date or hold text, an assignee and lock
 * badges, and it wires the click handlers. Those handlers change the phase and project objects in
 * place and put them back into prj.phases and ofice.projects. They then set host's relist flags,
 * redraw through host.grid_phases and upload through host.upload_phase.
 */
package com.torrezo.universal_consultant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The constructor's choice of mode, sorted_phases, ex_phase and phscount fixes the row count and
 * row content; the adapter never rebuilds that selection itself.
 */
public class phase_adapter  extends RecyclerView.Adapter<phase_adapter.MyViewHolder>{
    Context context;
    /**
     * Shared office state, read for the current project, user, language and user files, and
     * written by click handlers (cur_phase, ex_phase, ex_phase_position, projects).
     */
    office ofice;
    /**
     * Looked up from ofice.cur_project once in the constructor; later changes to cur_project do
     * not reach this adapter.
     */
    project prj;
    /**
     * Host used as the Context for the popup, dialog and input field, and for redrawing,
     * uploading, image loading and messages.
     */
    body host;
    String name ="Phase_Adapter";
    Activity activity;
    /**
     * In mode 0 this is the map that sorted_phases keys into: either a filtered TreeMap or the
     * project's full phase map. It stays null in mode 1.
     */
    Map<String, phase> phases;
    /**
     * In mode 0, row n is phases.get(sorted_phases[n]); in mode 1, row n is ex_phase.phases[n]
     * looked up in prj.phases with no filtering.
     */
    Integer mode=0;
    /**
     * Row count reported by getItemCount, set once in the constructor.
     */
    Integer phscount=0;
    /**
     * Parent phase whose children are listed when ofice.ex_phase is set; it stays null for
     * top-level lists.
     */
    phase ex_phase;
    /**
     * Phase index keys in display order for mode 0.
     */
    String[] sorted_phases;
    /**
     * Localised strings: lng.lng[24] labels the delay badge, and entries 124 to 133 title the
     * popup menu items.
     */
    lang lng;
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView  phasetext;
        TextView phasedate;
        TextView phasedelayed;
        TextView phasehold;
        TextView phaseuser;
        TextView phasenr;
        LinearLayout phscolor;
        /**
         * A TextView despite its name: it shows the sub-phase count and, when clicked, opens the
         * sub-phases or the phase itself.
         */
        TextView lockimage;
        ImageView lock;
        ImageView main_icon;
        LinearLayout main_phase_layer;
        CardView card;
        /**
         * Opens the popup menu of phase actions.
         */
        ImageView redown_img;

        public MyViewHolder(View view) {
            super(view);
            phasetext = (TextView) view.findViewById(R.id.phasetext);
            phasedate = (TextView) view.findViewById(R.id.phasedate);
            phasedelayed = (TextView) view.findViewById(R.id.phaseDelayed);
            phasehold = (TextView) view.findViewById(R.id.phasehold);
            phaseuser = (TextView) view.findViewById(R.id.phaseuser);
            phasenr = (TextView) view.findViewById(R.id.phasenr);
            phscolor = (LinearLayout) view.findViewById(R.id.phaseclr);
            lockimage=(TextView)view.findViewById(R.id.lockimg);
            lock = (ImageView) view.findViewById(R.id.lock);
            main_icon = (ImageView) view.findViewById(R.id.main_icon);
            main_phase_layer = (LinearLayout) view.findViewById(R.id.main_phase_layer);
            card=(CardView) view.findViewById(R.id.card_pro);
            redown_img=(ImageView)view.findViewById(R.id.redownload);
        }
    }

    /**
     * Three branches pick the listed phases by user: job_index "9" first, then pro_list_mode 1 or
     * prev_phases 0, then everyone else. Each branch splits on whether ofice.ex_phase names a
     * parent phase.
     */
    public phase_adapter(Activity a,office off,Context context1,body b,lang ll ) {
        context=context1;
        activity=a;
        ofice=off;
        prj=ofice.projects.get(ofice.cur_project);
        host=b;
        if(ofice.cur_user.job_index.equals("9")) {
            // A null or empty ex_phase means the top level of the project is listed.
            if (off.ex_phase ==null || off.ex_phase.equals("") || off.ex_phase =="") {
                mode = 0;
                phases = new TreeMap<String, phase>();
                // Keeps only top-level phases (phs_index "0") that are visible and have
                // client_hide 0.
                for (Map.Entry<String, phase> entry : prj.phases.entrySet()) {
                    // A phase whose phs_index is null throws inside equals; the catch skips it, so
                    // it is not listed.
                    try {
                        if (entry.getValue().phs_index.equals("0") && entry.getValue().visible) {
                            if (entry.getValue().client_hide == 0)
                            phases.put(entry.getValue().index, entry.getValue());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                // TreeMap orders keys as strings, so keys "1", "10", "2" come out as 1, 10, 2; the
                // numeric sort below turns them into 1, 2, 10. Every key must parse as an integer,
                // or Integer.valueOf throws out of the constructor.
                sorted_phases=phases.keySet().toArray(new String[0]);
                Arrays.sort(sorted_phases, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
                    }
                });
                phscount = phases.size();
            }
            else {

                mode = 0;
                // ex_phase.phases holds the child indexes in their stored order, and that order is
                // kept for display. A child index missing from prj.phases makes get return null,
                // and the field access then throws.
                ex_phase = prj.phases.get(ofice.ex_phase);
                // phases points at the full project map, so sorted_phases can hold any child key.
                phases = prj.phases;
               ArrayList<String> indxs =new ArrayList<>();
                for(String ii : ex_phase.phases){
                    phase ph= phases.get(ii);
                    if(ph.client_hide == 0 && ph.visible )
                        indxs.add(ph.index);
                }

                sorted_phases=indxs.toArray(new String[0]);
                phscount = sorted_phases.length;
            }
        }
       else if (ofice.pro_list_mode==1 || ofice.cur_user.prev_phases==0 ) {
            if (off.ex_phase == null || off.ex_phase.equals("") || off.ex_phase =="" ) {
                mode = 0;
                phases = new TreeMap<String, phase>();
                for (Map.Entry<String, phase> entry : prj.phases.entrySet()) {
                    if (entry.getValue().is_belong(ofice.cur_user.index) && entry.getValue().visible ) {
                        phases.put(entry.getValue().index, entry.getValue());
                    }
                }
                sorted_phases=phases.keySet().toArray(new String[0]);
                Arrays.sort(sorted_phases, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
                    }
                });
                phscount = phases.size();
            }
            else {
                mode = 0;
                ex_phase = prj.phases.get(ofice.ex_phase);
                phases = prj.phases;
                ArrayList<String> indxs =new ArrayList<>();
                // Children are filtered by membership and visibility but not by client_hide.
                for(String ii : ex_phase.phases){
                    phase ph= phases.get(ii);
                    if(ph.is_belong(ofice.cur_user.index) && ph.visible )
                        indxs.add(ph.index);
                }

                sorted_phases=indxs.toArray(new String[0]);
                phscount = sorted_phases.length;
            }
        }  else {
           // Same top-level selection as the first branch, without the client_hide filter.
           if (off.ex_phase == null || off.ex_phase.equals("") || off.ex_phase =="") {
                mode = 0;
                phases = new TreeMap<String, phase>();
                for (Map.Entry<String, phase> entry : prj.phases.entrySet()) {
                    try {
                        if (entry.getValue().phs_index.equals("0") && entry.getValue().visible) {
                            phases.put(entry.getValue().index, entry.getValue());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }

                }
                sorted_phases=phases.keySet().toArray(new String[0]);
                Arrays.sort(sorted_phases, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
                    }
                });
                phscount = phases.size();
            }
            else {
                // Mode 1 shows every child of ex_phase, visible or not; phases is not filled in
                // this case.
                mode = 1;
                ex_phase = prj.phases.get(ofice.ex_phase);
                phscount = ex_phase.phases.length;

            }


        }

        host=b;
        lng=ll;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params apply.
        View itemView = LayoutInflater.from(context).inflate(R.layout.phase_row, parent, false);
        return new MyViewHolder(itemView);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // An exception anywhere below stops binding this row and is dropped by the catch at the
        // end; views not yet set keep their previous content.
        try {
            phase phs;
            // Mode 0 maps the position through sorted_phases; mode 1 reads the child id straight
            // from ex_phase.phases.
            if(mode==0)
                phs = phases.get(sorted_phases[position]);
            else {
                String id = String.valueOf(ex_phase.phases[position]);
                phs = prj.phases.get(id);
            }
            // Recomputes the phase's period from the project before any dates, delay or colour are
            // read below.
            phs.get_period(prj);
           final Integer phase_position = Integer.valueOf(phs.index) - 1;

            holder.phasetext.setText(phs.get_str(ofice.lng));
            holder.phasenr.setText(phs.uindex);
            String str;
            // A checked phase is always green, with the hold and delay badges hidden and a short
            // date range as text.
            if (phs.check) {
                holder.phasehold.setVisibility(View.GONE);
                holder.phasedelayed.setVisibility(View.GONE);
                holder.phscolor.setBackgroundResource(R.color.Green);
                // With a start date the range runs start to finish; otherwise the finish date
                // fills both ends.
                if (phs.mysqldate(phs.strt) != "") {
                    str = phs.mysqldateshort(phs.strt) + " - " + phs.mysqldateshort(phs.d_ate);
                } else {
                    str = phs.mysqldateshort(phs.d_ate) + " - " + phs.mysqldateshort(phs.d_ate);
                }
            } else {
                // An unchecked phase with a start shows the delay badge (lng[24] plus the delay
                // value) only when delay is above zero, and the hold badge only while hold is set.
                if (phs.strt != null) {
                    if (phs.delay > 0) {
                        holder.phasedelayed.setVisibility(View.VISIBLE);
                        holder.phasedelayed.setText(lng.lng[24] + " " + phs.delay);
                    } else
                        holder.phasedelayed.setVisibility(View.GONE);
                    if (phs.hold)
                        holder.phasehold.setVisibility(View.VISIBLE);
                    else
                        holder.phasehold.setVisibility(View.GONE);
                    int clr = phs.get_color();
                    holder.phscolor.setBackgroundResource(clr);
                    // The text is the hold reason only when delay is zero or below, the phase is
                    // on hold and the reason is non-empty. For example, delay 0 with hold and
                    // reason "parts" shows "parts", while delay 3 shows the full start date.
                    // hold_reason must not be null on this path.
                    if (phs.delay <= 0) {
                        if (phs.hold) {
                            if (!phs.hold_reason.equals(""))
                                str = phs.hold_reason;

                            else
                                str = phs.mysqldate(phs.strt);
                        } else
                            str = phs.mysqldate(phs.strt);
                    } else
                        str = phs.mysqldate(phs.strt);
                } else {

                    // No start yet: both badges are hidden, the text is a fixed placeholder and
                    // the colour still comes from get_color.
                    holder.phasehold.setVisibility(View.GONE);
                    holder.phasedelayed.setVisibility(View.GONE);
                    ;
                    str = "Waiting..";
                    int clr = phs.get_color();
                    holder.phscolor.setBackgroundResource(clr);
                }


            }

            // A phase with at least one child entry, the first of them set, shows its child count;
            // three entries give "3 Phases".
            if(phs.phases!=null && phs.phases.length>=1 && phs.phases[0]!=""){
                holder.lockimage.setText(phs.phases.length +" Phases");
            }
            // The file count is appended to whatever text was chosen above; "Waiting.." with two
            // files becomes "Waiting.. 2 Files".
            if(phs.files.size()>=1){
                str=str+" "+phs.files.size() +" Files";
            }
            holder.phasedate.setText(str);

            // No assignee: a dashed name and the default photo.
            if (phs.user_id == null) {
                holder.phaseuser.setText("-------------");
                holder.main_icon.setImageResource(R.drawable.userphoto);
            } else {
                // For an assignee known to the office, the name comes from its str field and the
                // photo from ofice.ufiles when img_index is found there. When img_index is set but
                // not in ufiles, the icon is left unchanged.
                if (ofice.users.keySet().contains(phs.user_id)) {

                    holder.phaseuser.setText(ofice.users.get(phs.user_id).str);
                    user usr = ofice.users.get(phs.user_id);
                    if (usr.img_index != null && usr.img_index != "") {
                        if (ofice.ufiles.containsKey(usr.img_index)) {
                            _file fle = ofice.ufiles.get(usr.img_index);
                            {
                                try {
                                    // Image loading errors are reported through host.msg and do
                                    // not stop the binding.
                                    host.set_file_to_image(fle, holder.main_icon);
                                } catch (Exception e) {
                                    host.msg(e.getMessage());
                                }
                            }
                        }
                    } else
                        holder.main_icon.setImageResource(R.drawable.userphoto);
                } else {
                    holder.phaseuser.setText("-------------");
                    holder.main_icon.setImageResource(R.drawable.userphoto);
                }
                // The sub-phase label is shown when the first child entry is set; this visibility
                // update runs only for phases that have a user_id.
                if(phs.phases!=null) {
                    if (phs.phases[0] != "") {
                        holder.lockimage.setVisibility(View.VISIBLE);
                    } else
                        holder.lockimage.setVisibility(View.GONE);
                }
                else holder.lockimage.setVisibility(View.GONE);
            }
            // The padlock shows when the phase is locked for the current user and that user's
            // previ is not 2, or whenever the project is archived. The same test gates every
            // action in the popup menu.
            if ((phs.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2) || prj.is_archive != 0) {
                holder.lock.setVisibility(View.VISIBLE);
            } else {
                holder.lock.setVisibility(View.GONE);
            }
            // The listeners below capture this reference and the bound position; they act on the
            // same object held in prj.phases.
            phase current_phase = phs;

            // If the phase has sub-phases, a click stores it in ofice.ex_phase, which the
            // constructor reads to list its children, and calls grid_phases. If not, it records
            // cur_phase and the row position and opens the phase. A null phases array throws on
            // the index, and the catch opens the phase instead.
            holder.lockimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (current_phase.phases[0] != "") {
                            ofice.ex_phase = current_phase.index;
                            host.grid_phases(ofice, context, host, false, 0);
                        } else {
                            ofice.cur_phase = current_phase.index;
                            ofice.ex_phase_position = position;
                            host.show_phase(ofice, context, host);
                        }
                    } catch (Exception e) {
                        ofice.cur_phase = current_phase.index;
                        ofice.ex_phase_position = position;
                        host.show_phase(ofice, context, host);
                    }
                }
            });
            // A fresh popup is built on each click, so its titles and icons match the phase state
            // at that moment.
            holder.redown_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(host, v);
                    //inflating menu from xml resource
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.phase_menu, popup.getMenu());
                    // The check item's title flips between checking and unchecking.
                    if (current_phase.check) {
                        popup.getMenu().findItem(R.id.menu_check_phase).setTitle("Uncheck Stage");
                        popup.getMenu().findItem(R.id.menu_check_phase).setIcon(R.drawable.uncheck);
                    } else {
                        popup.getMenu().findItem(R.id.menu_check_phase).setTitle("Check Stage");
                        popup.getMenu().findItem(R.id.menu_check_phase).setIcon(R.drawable.check);
                    }
                    // underprocess 0 to 7 picks the title lng[124] to lng[131], and only 0 uses
                    // the unchecked icon; any other value gets a fixed "Not In Progress" title.
                    // For example, underprocess 3 shows lng[127] with the check icon.
                    switch (current_phase.underprocess) {

                        case 0:{
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[124]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.uncheck);
                            break;
                        }
                        case 1: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[125]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 2: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[126]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 3: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[127]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 4: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[128]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 5: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[129]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 6: {
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[130]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        case 7:{
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle(lng.lng[131]);
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.check);
                            break;
                        }
                        default:
                            popup.getMenu().findItem(R.id.menu_inprogress).setTitle("Not In Progress");
                            popup.getMenu().findItem(R.id.menu_inprogress).setIcon(R.drawable.uncheck);
                    }
                    // While on hold the item offers releasing (lng[132]); otherwise it offers
                    // holding (lng[133]).
                    if (current_phase.hold) {
                        popup.getMenu().findItem(R.id.menu_hold).setTitle(lng.lng[132]);
                        popup.getMenu().findItem(R.id.menu_hold).setIcon(R.drawable.uncheck);
                    } else {
                        popup.getMenu().findItem(R.id.menu_hold).setTitle(lng.lng[133]);
                        popup.getMenu().findItem(R.id.menu_hold).setIcon(R.drawable.check);
                    }
                    // Returning needs an assignee and the same permission as the other actions;
                    // otherwise the item is hidden.
                    if (current_phase.user_id == null || current_phase.user_id.equals("") || (current_phase.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2)) {
                        popup.getMenu().findItem(R.id.menu_return).setVisible(false);
                    } else {
                        popup.getMenu().findItem(R.id.menu_return).setVisible(true);
                    }
                    popup.getMenu().findItem(R.id.menu_check_phase).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            try {
                                // If the phase is locked for this user (and previ is not 2) or the
                                // project is archived, only a toast appears and nothing changes.
                                if ((current_phase.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2) || prj.is_archive != 0) {
                                    Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                                } else {


                                    // can_change 0 allows the toggle; 1, 2, 3 and 5 produce the
                                    // toasts below.
                                    int can_change = current_phase.can_change(prj);
                                    if (can_change == 0) {


                                        if (!current_phase.check) {
                                            // Collects phases that follow this one (their first
                                            // strt2end entry equals this index) and have an empty
                                            // user_id, that is, next phases still waiting for an
                                            // assignee.
                                            ArrayList<phase> phss = new ArrayList<phase>(0);
                                            phase[] all_phases = prj.phases.values().toArray(new phase[0]);
                                            // all_phases comes from values(), so its length equals
                                            // prj.phases.size() and the loop bound stays in range.
                                            for (int i = 0; i < prj.phases.size(); i++)
                                                if (all_phases[i].strt2end.length > 0 &&
                                                        all_phases[i].strt2end[0].equals(current_phase.index)
                                                        && "".equals(all_phases[i].user_id))
                                                    phss.add(all_phases[i]);
                                            // With no such phase the check happens here; otherwise
                                            // host.check_next_phase_user takes over, and this
                                            // handler does not check the phase.
                                            if (phss.size() == 0) {
                                                // Any unchecked phase that lists this one in
                                                // phs_parents is checked as well and uploaded with
                                                // the last flag false. The break stops at the first
                                                // match, so each such phase is handled once.
                                                for (int i = 0; i < prj.phases.size(); i++)
                                                    if (all_phases[i].phs_parents.length > 0 && !all_phases[i].check) {
                                                        for(String indx:all_phases[i].phs_parents){
                                                            if(indx.equals(current_phase.index)){
                                                                phase pph = all_phases[i];
                                                                pph.d_ate = new Date();
                                                                pph.check = true;
                                                                pph.add_check_event(ofice);
                                                                pph.get_period(prj);
                                                                pph.cupdate = new Date();
                                                                prj.phases.put(pph.index,pph);
                                                                host.upload_phase(pph,prj,false,false);
                                                                break;
                                                            }
                                                        }

                                                    }
                                                // Sets the finish date to now, marks the phase
                                                // checked, records the event and recomputes the
                                                // period before stamping the update times.
                                                current_phase.d_ate = new Date();
                                                current_phase.check = true;
                                                current_phase.add_check_event(ofice);
                                                current_phase.get_period(prj);
                                                current_phase.cupdate = new Date();
                                                prj.cupdate = new Date();
                                                // relist and relistphases are set on host;
                                                // grid_phases is called with this row's position,
                                                // then the phase is uploaded.
                                                host.relist = true;
                                                prj.phases.put(current_phase.index,current_phase);
                                                // is_delay runs after the phase is stored back, so
                                                // it sees the new check state.
                                                prj.is_delay();
                                                prj.phases.put(String.valueOf(current_phase.index), current_phase);
                                                ofice.projects.put(prj.index, prj);
                                                host.grid_phases(ofice, context, host, true,position);
                                                host.relistphases = true;
                                                host.upload_phase(current_phase, prj, false, true);

                                                // Returning here skips the can_change chain below,
                                                // so svc.execute does not run after a check.
                                                return true;
                                            } else {

                                                host.check_next_phase_user(current_phase, prj, position, 0);
                                                return false;
                                            }
                                        } else {

                                            // Unchecking clears the finish date and recomputes the
                                            // period before logging the event.
                                            current_phase.d_ate = null;
                                            current_phase.check = false;
                                            current_phase.get_period(prj);
                                            current_phase.add_check_event(ofice);
                                            current_phase.cupdate = new Date();
                                            prj.cupdate = new Date();
                                            host.relist = true;
                                            prj.phases.put(current_phase.index,current_phase);
                                            prj.is_delay();
                                            ofice.projects.put(prj.index, prj);
                                            host.grid_phases(ofice, context, host, true,position);
                                            host.relistphases = true;
                                            host.upload_phase(current_phase, prj, false, true);
                                        }

                                    }
                                    // This chain also runs after an uncheck with can_change 0 and
                                    // falls to the final else there. It runs svc.execute in that
                                    // case and for any code other than 1, 2, 3 or 5.
                                    if (can_change == 1) {
                                        Toast.makeText(context, "Please Finish Previous Stage First", Toast.LENGTH_SHORT).show();
                                    } else if (can_change == 2) {
                                        Toast.makeText(context, "Need to start the Previous Stage!!", Toast.LENGTH_SHORT).show();
                                    } else if (can_change == 3) {
                                        Toast.makeText(context, "Please Finish Inside Stages First", Toast.LENGTH_SHORT).show();
                                    } else if (can_change == 5) {
                                        Toast.makeText(context, "Please Uncheck the next stages first", Toast.LENGTH_SHORT).show();
                                    } else {
                                        host.svc.execute();
                                    }
                                }

                            } catch (Exception e) {
                                // Errors from any step show up as a toast with the exception
                                // message; state changed before the failure stays changed.
                                Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });


                    popup.getMenu().findItem(R.id.menu_inprogress).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if ((current_phase.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2) || prj.is_archive != 0) {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            } else {
                                // underprocess stops at 7: 6 becomes 7, and a later click changes
                                // nothing.
                                if (current_phase.underprocess < 7) {
                                    current_phase.underprocess++;
                                    // A failure to record the event is only printed; the new
                                    // progress is still saved and uploaded.
                                    try {
                                        current_phase.add_progress_event(ofice);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    host.relist = true;
                                    current_phase.cupdate = new Date();
                                    prj.cupdate = new Date();
                                    prj.phases.put(current_phase.index, current_phase);
                                    ofice.projects.put(prj.index, prj);
                                    host.grid_phases(ofice, context, host, true,position);
                                    host.relistphases = true;
                                    host.upload_phase(current_phase, prj, false, true);

                                }
                            }
                            return true;
                        }
                    });

                    popup.getMenu().findItem(R.id.menu_hold).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if ((current_phase.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2) || prj.is_archive != 0) {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            } else {

                                // Releasing a hold also clears hold_reason, so the row falls back
                                // to showing the start date.
                                if (!current_phase.hold) {
                                    current_phase.hold = true;

                                } else {
                                    current_phase.hold = false;
                                    current_phase.hold_reason = "";
                                }
                                current_phase.add_hold_event(ofice);
                                current_phase.cupdate = new Date();
                                prj.cupdate = new Date();
                                host.relist = true;
                                prj.phases.put(current_phase.index, current_phase);
                                ofice.projects.put(prj.index, prj);
                                host.grid_phases(ofice, context, host, true,position);
                                host.relistphases = true;
                                host.upload_phase(current_phase, prj, false, true);
                            }
                            return true;
                        }
                    });

                    popup.getMenu().findItem(R.id.menu_return).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if ((current_phase.is_locked(ofice.cur_user.index) && ofice.cur_user.previ != 2) || prj.is_archive != 0) {
                                Toast.makeText(context, "Permissions Needed!!", Toast.LENGTH_SHORT).show();
                            } else {
                                // A return needs a previous phase index in strt2end[0] that is
                                // neither empty nor "0"; otherwise the item does nothing.
                                if (current_phase.strt2end.length>0 && !current_phase.strt2end[0].equals("") && !current_phase.strt2end[0].equals("0")) {
                                    final EditText txtUrl = new EditText(host);
                                    txtUrl.setText("");
                                    new AlertDialog.Builder(host)
                                            .setTitle("Please Input Return Reason")
                                            .setMessage("")
                                            .setView(txtUrl)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    String str = txtUrl.getText().toString();
                                                    // An empty reason closes the dialog without any
                                                    // change.
                                                    if (str.equals(""))
                                                        return;
                                                    // The previous phase is reopened: its finish date
                                                    // and check are cleared and a return event with the
                                                    // reason is added. The current phase then loses its
                                                    // assignee.
                                                    phase prev_phase = prj.phases.get(current_phase.strt2end[0]);
                                                    prev_phase.d_ate = null;
                                                    prev_phase.check = false;
                                                    prev_phase.get_period(prj);
                                                    prev_phase.add_return_event(ofice, str);
                                                    prev_phase.cupdate = new Date();

                                                    current_phase.user_id = "";

                                                    current_phase.cupdate = new Date();
                                                    prj.cupdate = new Date();
                                                    host.relist = true;
                                                    // Both phases are stored back and the project delay
                                                    // is re-evaluated before redrawing with false and
                                                    // uploading both.
                                                    prj.phases.put(prev_phase.index, prev_phase);
                                                    prj.phases.put(current_phase.index, current_phase);
                                                    prj.is_delay();
                                                    ofice.projects.put(prj.index, prj);

                                                    host.grid_phases(ofice, context, host, false,position);
                                                    host.relistphases = true;
                                                    Handler mainHandler = new Handler(context.getMainLooper());
                                                    // The two uploads are posted to the UI thread
                                                    // through the activity.
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            host.upload_phase(current_phase, prj, false, true);
                                                            host.upload_phase(prev_phase,prj,false,true);
                                                        }
                                                    });

                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Cancel only clears the input; nothing is stored.
                                                    txtUrl.setText("");
                                                }
                                            })
                                            .show();
                                }
                            }
                            return true;
                        }
                    });

                    popup.show();
                }
            });

            // Clicking the card opens the phase, recording which phase and row were chosen.
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ofice.cur_phase = current_phase.index;
                    ofice.ex_phase_position = position;
                    host.show_phase(ofice, context, host);

                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // Fixed at construction; no handler in this adapter updates it.
        return phscount;
    }
}
