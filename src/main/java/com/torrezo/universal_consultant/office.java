/*
 * Holds the whole app state in one serializable object. That state includes maps of users,
 * projects, notes, tasks, files, branches, payments, events and messages keyed by index strings,
 * plus the current selections and the view and sort modes that screens read and write. save_me
 * writes this entire object graph with Java serialization to office.pmf under pth, the path that
 * get_path builds. get_ext_path builds the same file name under an external storage folder
 * instead, and both methods record the chosen path in fileName. The arrange methods copy the
 * office-wide sort mode (psort, usort, tsort, nsort, each kept within 0 to 3) into every item of
 * the matching map. The _old variants instead sort a copy of the values with the nested
 * comparators and rebuild the map.
 */
package com.torrezo.universal_consultant;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class office implements Serializable {
    pkg pkg = new pkg();
    server_info sinfo = new server_info();
    /**
     * The arrange methods re-put each item under its own index field, so a map key that differs
     * from the item's index would end up with a second entry for that item.
     */
    TreeMap<String, user> users = new TreeMap<String, user>();
    TreeMap<String, project> projects = new TreeMap<String, project>();
    TreeMap<String, pro_type> pro_types = new TreeMap<String, pro_type>();
    TreeMap<String, note> notes = new TreeMap<String, note>();
    TreeMap<String, task> tasks = new TreeMap<String, task>();
    TreeMap<String, _file> ufiles = new TreeMap<String, _file>();
    TreeMap<String, branch> branches = new TreeMap<String, branch>();
    TreeMap<String, payment> payments = new TreeMap<String, payment>();
    TreeMap<String, event> events = new TreeMap<String, event>();
    TreeMap<String, bmsg> msgs = new TreeMap<String, bmsg>();
    Date lupdate;
    Date server_date;
    int ddate=0;
    public String cur_appointment="";
    public String serial="";
    public Integer ex_appointment_position=0;
    public boolean error_user= false;
    public boolean error_server= false;
    public user cur_user = new user();
    public user cuser= new user();
    public String fileName = "";
    public String server="";
    /**
     * Directory for the saved state file; it must hold the target directory before get_path or
     * save_me runs, because get_path appends the file name to it.
     */
    public String pth = "";
    public String cur_phase = "";
    public String cur_project = "";
    public String cur_branch = "";
    public String ex_phase = "";
    public String cur_task = "";
    /**
     * Selection keys into the maps above; for example note_info_adapter reads cur_note to find the
     * note it shows.
     */
    public String cur_note = "";
    public String cur_pro_kind="";
    boolean storage_permission =false;
    int view_file_mode=0;
    ArrayList<String> alerted = new ArrayList<String>();
    Integer ver=140;
    Integer show_mode=0;
    Integer tab_mode=0;
    Integer tab_value=0;

    Integer pro_list_mode=0;
    Integer task_list_mode=0;
    Integer main_mode=0;
    Integer tasks_show_mode=0;
    Integer tasks_tab_mode=0;
    Integer pro_filter_mode=0;
    Integer pro_size_mode=0;
    Integer user_list_mode=0;
    Integer ex_phase_position=0;
    /**
     * Each of these sort modes is kept between 0 and 3; the arrange methods reset a larger value
     * to 0 before using it.
     */
    Integer psort=0;//project sort mode;
    Integer usort=0;//user sort mode;
    Integer tsort=0;//<== task sort mode;
    Integer nsort=0;//<== note sort mode;
    Integer lng=0;//<== Kind of Language;
    Integer meeting_kind_mode=0;
    Integer user_mode=0;

    String sync_index="";
    String pro_sync_index="";
    String tasks_sync_index="";
    String notes_sync_index="";
    String users_sync_index="";
    String msgs_sync_index="";
    String pays_sync_index="";
    String events_sync_index="";

    public office() {

    }
    /**
     * Creates the Universal Consultant folder under external storage if it is missing, then sets
     * fileName to office.pmf inside it and returns that path. If anything throws before the
     * assignment, the method returns an empty string and leaves fileName unchanged.
     */
    public String get_ext_path(){
        try {
            File root = new File(Environment.getExternalStorageDirectory(), "Universal Consultant");
            if (!root.exists()) {
                root.mkdirs();
            }
            fileName = root.getPath() + "/office.pmf";
            return fileName;
        } catch(Exception ex){
            return "";
        }
    }
    /**
     * Builds the save path from pth and records it in fileName; save_me calls this on every save,
     * so changing pth moves the next save.
     */
    public String get_path(){
        try {
            fileName = pth + "/office.pmf";
            return fileName;
        } catch(Exception ex){
            return "";
        }
    }
    /**
     * Orders users by their get_index() strings using String.compareTo, which compares character
     * by character, so "10" sorts before "9".
     */
    class userindexComparator implements Comparator<user>{

        @Override
        public int compare(user o1, user o2) {
            return o1.get_index().compareTo(o2.get_index());
        }
    }
    /**
     * Orders users by get_str() using case-sensitive String comparison, so uppercase letters sort
     * before lowercase ones.
     */
    class userComparator implements Comparator<user>{
        @Override
        public int compare(user o1, user o2) {
            return o1.get_str().compareTo(o2.get_str());
        }
    }
    /**
     * Sorts a copy of the user values by index when usort is 0, or by get_str for 1, 2 and 3. It
     * then copies them into a new TreeMap that replaces users. Modes 0 and 1 insert from the last
     * list element to the first, while 2 and 3 insert from first to last. If anything throws,
     * users stays as it was, because the field is replaced only after the new map is filled.
     */
    public void arrange_users_old(){
        try {
            if (usort > 3) usort = 0;
            List<user> lusers = new ArrayList<>(users.values());
            if(usort == 0){
                Collections.sort(lusers, new userindexComparator());
                TreeMap<String, user> tusers = new TreeMap<String, user>();
                // Counts down from size minus 1 to 0; with an empty map the loop body never runs.
                for (Integer ii = users.size() - 1; ii >= 0; ii--) {
                    // Users sharing an index collapse to one entry, and the one inserted last
                    // wins.
                    tusers.put(lusers.get(ii).index, lusers.get(ii));
                }
                users = tusers;
            } else if(usort == 1){
                Collections.sort(lusers, new userComparator());
                TreeMap<String, user> tusers = new TreeMap<String, user>();
                for (Integer ii = users.size() - 1; ii >= 0; ii--) {
                    tusers.put(lusers.get(ii).index, lusers.get(ii));
                }
                users = tusers;
            } else {
                Collections.sort(lusers, new userComparator());
                TreeMap<String, user> tusers = new TreeMap<String, user>();
                for (Integer ii = 0; ii <= users.size() - 1; ii++) {
                    tusers.put(lusers.get(ii).index, lusers.get(ii));
                }
                users = tusers;
            }
        } catch (Exception ex){ex.getMessage();}
    }
    class projectindexComparator implements Comparator<project>{

        @Override
        public int compare(project o1, project o2) {
            return o1.get_index().compareTo(o2.get_index());
        }
    }
    class projectComparator implements Comparator<project>{
        @Override
        public int compare(project o1, project o2) {
            return o1.get_str().compareTo(o2.get_str());
        }
    }

    /**
     * Writes the current psort into each project's own psort field and re-puts the project. The
     * map keeps the same keys, order and objects. For example, a psort of 5 is first reset to 0,
     * and every project then receives 0.
     */
    public void arrange_projects(){
        if (projects.size() <= 0) return;
        if(psort > 3) psort=0;
        for(project prj : projects.values()){
            prj.psort=psort;
            // Replacing the value of an existing key while iterating values() is not a structural
            // change to a TreeMap, so this does not throw ConcurrentModificationException as long
            // as each project's index equals its key.
            projects.put(prj.index,prj);
        }
    }

    /**
     * Same as arrange_projects but copies usort into every user; an empty map returns before usort
     * is range-checked.
     */
    public void arrange_users(){

        if (users.size() <= 0) return;
        if(usort > 3) usort = 0;
        for(user usr : users.values()){
            usr.usort=usort;
            users.put(usr.index,usr);
        }
    }
    /**
     * Does the psort copy of arrange_projects first, then rebuilds the map as arrange_users_old
     * does: by index for mode 0, and by get_str for the other modes with the same loop directions.
     */
    public void arrange_projects_old(){
        try {
            if (projects.size() <= 0) return;
            if(psort > 3) psort=0;
            for(project prj : projects.values()){
                prj.psort=psort;
                projects.put(prj.index,prj);
            }
            List<project> lprojs = new ArrayList<>(projects.values());
            if(psort == 0){
                Collections.sort(lprojs, new projectindexComparator());
                TreeMap<String, project> tprojects = new TreeMap<String, project>();
                for (Integer ii = projects.size() - 1; ii >= 0; ii--) {
                    tprojects.put(lprojs.get(ii).index, lprojs.get(ii));
                }
                projects = tprojects;
            } else if(psort == 1){
                Collections.sort(lprojs, new projectComparator());
                TreeMap<String, project> tprojects = new TreeMap<String, project>();
                for (Integer ii = projects.size() - 1; ii >= 0; ii--) {
                    tprojects.put(lprojs.get(ii).index, lprojs.get(ii));
                }
                projects = tprojects;
            } else {
                Collections.sort(lprojs, new projectComparator());
                TreeMap<String, project> tprojects = new TreeMap<String, project>();
                for (Integer ii = 0; ii <= projects.size() - 1; ii++) {
                    tprojects.put(lprojs.get(ii).index, lprojs.get(ii));
                }
                projects = tprojects;
            }
        } catch (Exception ex){ex.getMessage();}
    }
    /**
     * Orders tasks by get_index() string in natural String order.
     */
    class taskindexComparator implements Comparator<task>{
        @Override
        public int compare(task o1, task o2) {
            return o1.get_index().compareTo(o2.get_index());
        }
    }
    /**
     * Orders tasks by get_str() with case-sensitive String comparison.
     */
    class taskComparator implements Comparator<task>{
        @Override
        public int compare(task o1, task o2) {
            return o1.get_str().compareTo(o2.get_str());
        }
    }

    /**
     * Copies tsort into every task and re-puts it under its index. The try means a failure
     * part-way through leaves the earlier tasks already updated.
     */
    public void arrange_tasks(){
        try {
            if (tasks.size() <= 0) return;
            if (tsort > 3) tsort = 0;
            for(task tsk : tasks.values()){
                tsk.tsort=tsort;
                tasks.put(tsk.index,tsk);
            }
        } catch (Exception ex){ex.getMessage();}
    }
    /**
     * Unlike the user and project versions, all three branches sort by index with
     * taskindexComparator. Only the loop direction differs, counting down for tsort 0 and 1 and up
     * for 2 and 3.
     */
    public void arrange_tasks_old(){
        try {
            if (tasks.size() <= 0) return;
            if (tsort > 3) tsort = 0;
            List<task> ltasks = new ArrayList<>(tasks.values());
            if (tsort == 0) {
                Collections.sort(ltasks, new taskindexComparator());
                TreeMap<String, task> ttasks = new TreeMap<String, task>();
                for (Integer ii = tasks.size() - 1; ii >= 0; ii--) {
                    ttasks.put(ltasks.get(ii).index, ltasks.get(ii));
                }
                tasks = ttasks;
            } else if (tsort == 1) {
                Collections.sort(ltasks, new taskindexComparator());
                TreeMap<String, task> ttasks = new TreeMap<String, task>();
                for (Integer ii = tasks.size() - 1; ii >= 0; ii--) {
                    ttasks.put(ltasks.get(ii).index, ltasks.get(ii));
                }
                tasks = ttasks;
            } else {
                Collections.sort(ltasks, new taskindexComparator());
                TreeMap<String, task> ttasks = new TreeMap<String, task>();
                for (Integer ii = 0; ii <= tasks.size() - 1; ii++) {
                    ttasks.put(ltasks.get(ii).index, ltasks.get(ii));
                }
                tasks = ttasks;
            }
        }catch (Exception ex){ex.getMessage();}
    }
    class noteindexComparator implements Comparator<note>{
        @Override
        public int compare(note o1, note o2) {
            return o1.get_index().compareTo(o2.get_index());
        }
    }
    class noteComparator implements Comparator<note>{
        @Override
        public int compare(note o1, note o2) {
            return o1.get_str().compareTo(o2.get_str());
        }
    }
    /**
     * Copies nsort into every note and re-puts it under its index, the same way arrange_tasks
     * handles tasks.
     */
    public void arrange_notes(){
        try {
            if (notes.size() <= 0) return;
            if (nsort > 3) nsort = 0;
            for(note nte : notes.values()){
                nte.nsort=nsort;
                notes.put(nte.index,nte);
            }
        } catch (Exception ex){ex.getMessage();}
    }
    /**
     * All branches sort notes by index with noteindexComparator. The rebuilt map replaces notes
     * only after it is complete, so an exception leaves the old map in place.
     */
    public void arrange_notes_old(){
        try {
            if (notes.size() <= 0) return;
            if (nsort > 3) nsort = 0;
            List<note> lnotes = new ArrayList<>(notes.values());
            if (nsort == 0) {
                Collections.sort(lnotes, new noteindexComparator());
                TreeMap<String, note> tnotes = new TreeMap<String, note>();
                for (Integer ii = notes.size() - 1; ii >= 0; ii--) {
                    tnotes.put(lnotes.get(ii).index, lnotes.get(ii));
                }
                notes = tnotes;
            } else if (nsort == 1) {
                Collections.sort(lnotes, new noteindexComparator());
                TreeMap<String, note> tnotes = new TreeMap<String, note>();
                for (Integer ii = notes.size() - 1; ii >= 0; ii--) {
                    tnotes.put(lnotes.get(ii).index, lnotes.get(ii));
                }
                notes = tnotes;
            } else {
                Collections.sort(lnotes, new noteindexComparator());
                TreeMap<String, note> tnotes = new TreeMap<String, note>();
                for (Integer ii = 0; ii <= notes.size() - 1; ii++) {
                    tnotes.put(lnotes.get(ii).index, lnotes.get(ii));
                }
                notes = tnotes;
            }
        }catch (Exception ex){ex.getMessage();}
    }

    /**
     * Serializes this office and every object it references into the file named by get_path(),
     * overwriting that file. Try-with-resources closes both streams. An IOException, including
     * NotSerializableException when a referenced object is not Serializable, ends the method
     * without being reported to the caller.
     */
    public void save_me() {
        try (FileOutputStream file = new FileOutputStream(get_path());
             ObjectOutputStream out = new ObjectOutputStream(file)) {
            out.writeObject(this);
        } catch (IOException e) {}
    }
}
