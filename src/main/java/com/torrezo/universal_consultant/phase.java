/*
 * Holds one phase of a project and converts it to and from a single text record whose fields are
 * separated by %/%, with nested lists (files, folders, materials, events, messages) packed inside
 * single fields with ^^, !^! and line-break separators. setsqldata parses a record and registers
 * the phase in the project's phase map, and get_sql_data writes the same field order back,
 * computing the period first when it is unset. Scheduling works through that shared project map:
 * get_start derives the start from the predecessor phase named in strt2strt or strt2end,
 * get_period turns start and completion into a day count and delay, and can_change reports whether
 * dependencies allow the check state to change. The add_*_event methods append timestamped events
 * keyed by get_index, and the caln field is reused as a scratch calendar by all date helpers.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class phase implements Serializable {
    /**
     * Key of this phase in the project's phase map and the id other phases list in strt2strt and
     * strt2end; setsqldata never assigns it, so it must be set before parsing or the phase is
     * registered under "0".
     */
    String index = "0";
    String pro_index;
    String user_id = "";
    /**
     * Start moment, recomputed by get_start and get_period; d_ate below is the completion moment,
     * and null there means the phase is not completed.
     */
    Date strt;
    Date d_ate;
    Date cupdate;
    Date alert_date;
    /**
     * Millisecond offset that get_local_time adds to every parsed date; setsqldata sets it before
     * any date field is parsed.
     */
    int ddate = 0;
    /**
     * Scratch calendar for the date helpers; get_local_time replaces it with a fresh instance on
     * each parse, so it carries no state between calls.
     */
    Calendar caln = Calendar.getInstance();
    String notes = "";

    TreeMap<String, _file> files;
    String g_id;
    String ftp_id;
    String[] vars;
    String[] vals;
    String uindex;
    /**
     * Dependency ids: strt2strt names a phase whose start this phase's start follows, strt2end
     * lists phases whose completion it follows; an empty value or "0" means none.
     */
    String strt2strt = "";
    String[] strt2end;
    String phs_index = "0";
    String[] phases;


    /**
     * period is the elapsed day count from get_period, ex_period the expected count, and delay
     * (below) their difference when both are positive.
     */
    Float period;
    Float ex_period;

    String str;
    String ar_str = "";
    boolean visible;
    int pro_kind;

    Date forced_strt;


    Date set_user_date;
    /**
     * Progress state code; get_color maps codes 0 to 7 to colors and add_progress_event treats
     * only 1 as in progress.
     */
    int underprocess;
    String hold_reason = "";
    boolean hold;
    boolean email_sent;
    boolean whats_sent;
    boolean needhelp;
    boolean locked;

    TreeMap<String, bmsg> msgs;

    String[] phs_parents;
    TreeMap<String, f_older> folders;
    TreeMap<String, material> materials;
    Float delay;
    String[] auto_jobs;
    ArrayList<String> auto_access;

    String crLf;
    Integer is_temp;
    Integer is_permanent;
    Integer require_admin_approve;
    Integer independent;
    Integer admin_approve;
    Integer client_hide;



    String fix_index;
    String admin_id="";
    String org_user_id;
    String supervisor_id;

    /**
     * Last id returned by get_index, kept so ids from this object keep rising.
     */
    String old_index;
    boolean check;
    boolean alerted;

    String cur_folder = "";
    TreeMap<String, event> events;
    int pro_size_kind = 0;
    /**
     * Gives every collection, array and Integer field a non-null default, since get_sql_data calls
     * size, join and toString on them without null checks.
     */
    public phase(){
        underprocess = 0;
        old_index = "";
        cur_folder = "";
        strt2end = new String[0];
        check = false;
           visible = true;
           alerted = false;
           hold = false;
           needhelp = false;
           locked = false;
           email_sent = false;
           whats_sent = false;
           period = 0.0f;
           delay = 0f;
           ex_period = 0.0f;
           is_temp=0;
           is_permanent=0;
         require_admin_approve=0;
         independent=0;
         admin_approve=0;
            client_hide = 0;
            fix_index = "";
           org_user_id = "";
           supervisor_id = "";
           phs_parents = new String[0];
           folders = new TreeMap<String, f_older>();
        files = new TreeMap<String, _file>();
           materials = new TreeMap<String, material>();
           auto_jobs = new String[0];
           auto_access = new ArrayList<String>();
        events = new TreeMap<String, event>();
        // Line separator used by get_materials, copied once at construction.
        crLf = body.crLf;
           msgs = new TreeMap<String, bmsg>();

    }

    /**
     * A checked phase is green whatever its state; otherwise the underprocess code picks the
     * color, with code 0 split into gray before a start is known and orange after, and unknown
     * codes gray.
     */
    public int get_color(){

        if (check) return R.color.Green;

        switch (underprocess){
           case 0:
               if (check) return R.color.Green;
               if (strt == null) return R.color.Gray;
               return R.color.Orange;
           case 1: return R.color.Blue;
           case 2:
               return R.color.Magenta;

           case 3: return R.color.DarkOrange;
           case 4: return R.color.DarkMagenta;

               case 5: return R.color.DarkRed;
           case 6: return R.color.Green;
           case 7: return R.color.SkyBlue;
           default: return R.color.Gray;

       }
    }


    /**
     * Splits on %/% with limit -1 so trailing empty fields are kept and positions stay fixed;
     * dte[1], the period written by get_sql_data, is not read because get_period recomputes it.
     * Any exception, such as a short record or a non-numeric count, is printed and ends parsing at
     * that field, leaving earlier fields assigned and the phase not added to the project map.
     */
    public void setsqldata( String dtes,int ddatee, project prj) {
        String[] dte = dtes.split("%/%",-1);

        try {
            // ddate must be set before the first get_local_time call, because every parsed date is
            // shifted by it.
            ddate = ddatee;

            cupdate = null;

            // The 0001-01-01 sentinel parses to null, which leaves the phase unchecked.
            d_ate = get_local_time(null, dte[0]);
            if (d_ate != null)
                check = true;
            else
                check = false;
            pro_size_kind = prj.size_kind;
            this.user_id = dte[2];
            this.notes = dte[3];



            set_folders(dte[26]);
            setfiles(dte[4]);

            g_id = dte[5];
            ftp_id = dte[6];

            // An empty or "-" field means no variables; otherwise names and values are
            // ^^-separated lists read from fields 7 and 8.
            if (dte[7].equals("") || dte[7].equals("-")){
                vars = new String[0];
                vals = new String[0];
            }
            else{
                vars = dte[7].split("\\^\\^",-1);
                vals = dte[8].split("\\^\\^",-1);
            }




                uindex = dte[9];
            strt2strt = dte[10];
            strt2end = dte[11].split(",",-1);


            this.phs_index = dte[12];
            if (phs_index==null)
                phs_index = "0";

            if (this.phs_index.equals(""))
                this.phs_index = "0";

            // An empty field leaves phases at its previous value, which is null on a fresh object.
            if (!dte[13].equals(""))
                phases = dte[13].split(",",-1);

            ex_period = Float.parseFloat(dte[14]);

            // Field 15 holds two labels joined by ^; a field without ^ throws on the second
            // element and aborts the parse.
            str = dte[15].split("\\^",-1)[0];
            ar_str = dte[15].split("\\^",-1)[1];
            if (dte[16].equals("True"))
                 visible = true;
            else
                 visible = false;


            pro_kind = Integer.valueOf(dte[17]);
            // Field 18 packs the assignment date and the assigning user's id, separated by a
            // comma.
            set_user_date = get_local_time(null, dte[18].split(",",-1)[0]);
            this.admin_id =dte[18].split(",",-1)[1];
            underprocess = Integer.valueOf(dte[19]);
            if ( dte[20].equals("true"))
                hold = true;
            else
                hold = false;

            hold_reason = dte[21];
            if (dte[22].equals("true"))
                email_sent = true;
            else
                email_sent = false;

            if (dte[23].equals("true"))
                whats_sent = true;
            else
                whats_sent = false;


            setevents(dte[24]);
            setmsgs(dte[25]);

            set_folders(dte[26]);

            phs_parents = dte[27].split(",",-1);
            auto_access = new ArrayList<String>(Arrays.asList(dte[28].split(",", -1)));
            if (!dte[29].equals(""))
                forced_strt = get_local_time(null, dte[29]);

            auto_jobs = dte[30].split(",",-1);
            setmaterials(dte[31]);

            is_temp = Integer.valueOf(dte[32]);
            is_permanent= Integer.valueOf(dte[33]);
            require_admin_approve= Integer.valueOf(dte[34]);
            admin_approve= Integer.valueOf(dte[35]);
            independent= Integer.valueOf(dte[36]);
            fix_index = dte[37];
            org_user_id = dte[38];
            supervisor_id = dte[39];
            // client_hide is optional, so records with only 40 fields still parse and keep the
            // default 0.
            if (dte.length>40)
                client_hide = Integer.valueOf(dte[40]);
            // Registration happens only after every field has parsed, keyed by index as it stands.
            prj.phases.put(index, this);

        } catch(Exception e) {
            System.out.print(e.getMessage());
        }
    }



    /**
     * Returns 0 when the check state may change, otherwise a reason code: for an unchecked phase 1
     * means a phase in strt2end is not yet checked and 2 means the phase named in strt2strt has no
     * start; for a checked phase 5 means another checked phase lists this one in strt2end.
     * Example: strt2end {"3","0"} with phase 3 unchecked gives 1, the "0" entry being ignored.
     */
    public int can_change(project prj) {
    int result = 0;
    if (!check) {
    for (int ss = 0; ss<= strt2end.length-1; ss++) {
    if (!strt2end[ss].equals("") && !strt2end[ss].equals("0")) {
    if (prj.phases.get(strt2end[ss]).check == false)
    return 1;
    }
    }
    if (!strt2strt.equals("")) {
    if (Integer.valueOf(strt2strt)>0 )
                if (prj.phases.get(strt2strt).strt == null)
                return 2;
            }
    if (phases != null && phases.length>0) {
    phases[0].equals("");
    }
    } else {
            // checked phases that wait for this phase to end
            Map<String, phase> filterphases = new TreeMap<String, phase>();
            // Scans every phase of the project, since a dependency is stored only on the dependent
            // phase.
            for (Map.Entry<String, phase> entry : prj.phases.entrySet()) {
                if (Arrays.asList(entry.getValue().strt2end).contains(index) && entry.getValue().check == true)
                    filterphases.put(entry.getValue().index, entry.getValue());
            }

            if (filterphases.size() > 0) {
                return 5;
            }
        }

    return  result;
    }

/**
 * Rebuilds files from one line per file, fields separated by ^^: index, two upload names, display
 * name, last update, notice, and optionally folder and added-by. Lines with fewer than six fields,
 * such as the empty line after a trailing break, are skipped, as are lines that throw.
 */
public void setfiles(String dte){
            files = new TreeMap<String, _file>();
    _file fle;

   String[] ffls = dte.split("\\r?\\n",-1);
    for (int ii = 0; ii<= ffls.length-1; ii++){


    try {
        String[] fles = ffls[ii].split("\\^\\^",-1);


    if (fles.length>=6) {
        fle = new _file();
                // index2 is the 1-based line position, so skipped lines still advance it.
                fle.index2 = ii+1;
                fle.index = fles[0];
                fle.g_up_filename = fles[1];
                fle.up_filename = fles[2];
                fle.str = fles[3];
    // The extension keeps the dot and uses the last one: "plan.v2.pdf" gives ".pdf".
    if (fle.str.contains("."))
    fle.ext = fle.str.substring(fle.str.lastIndexOf("."));
    else
                    fle.ext = "";

                  fle.lupdate = fles[4];
                  fle.notice = fles[5];

                    if (fles.length>6)
                    fle.folder = fles[6];
                    if (fles.length>7)
                fle.addby = fles[7];

                // Notice values other than 0, 1 or 2 are reset to 0; get_files applies the same
                // rule when writing.
                if (!fle.notice.equals("0") && !fle.notice.equals("1") && !fle.notice.equals("2"))

                fle.notice = "0";


    fle.pro_index = pro_index;
                fle.phs_index = index;
                // Files are keyed by their own index, so a repeated index keeps only the last
                // line.
                files.put(fle.index,fle);

    }

    }
    catch(Exception ee)
    {

    }
    }
    }


                /**
                 * Joins each material's record with crLf in the map's key order; an empty map
                 * gives an empty string rather than a lone separator.
                 */
                public String get_materials(){
                    if (materials.size()==0) return "";
                    String mtts = "";

                    material[] mt_arr = materials.values().toArray(new material[0]);
                    mtts = mt_arr[0].get_sql_data();
                    for (int ii=1;ii<=materials.size()-1; ii++){
                        mtts = mtts + crLf + mt_arr[ii].get_sql_data();
                    }
                    return mtts;

                }


                /**
                 * Parses one material per line; Integer.valueOf(index) throws when this phase's
                 * index is not numeric, and that exception, like any other, drops the entry
                 * silently.
                 */
                public void setmaterials(String dte){
                materials = new TreeMap<String, material>();

                if (dte.equals("")) return;

                String[] mtts = dte.split("\\r?\\n",-1);
                material mt;
                for (int ii = 0; ii<= mtts.length-1; ii++){
                try {
               mt = new material();
                // The material receives ddate, so setsqldata assigns ddate before calling this.
                mt.set_sql_data(mtts[ii],ddate );
                mt.phs_index = Integer.valueOf(index);
                mt.pro_index = pro_index;
                materials.put(mt.index,mt);
     }
    catch(Exception ex  ){
    }
    }
    }

                // seconds since 2020-01-01, always greater than the previous value
                public String get_index(){

                    // The do-while adds at least one even when the clock has already passed
                    // old_index: old 100 and clock 150 give 151, old 100 and clock 100 give 101.
                    // The counter lives on this object, so two phase objects can return the same
                    // id; any parse failure returns an empty string.
                    try {


                        Date now = new Date();
                        String dtes = "2020-01-01 00:00:00";
                        Date dte = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(dtes);

                        long prd = now.getTime() - dte.getTime();
                        prd = TimeUnit.MILLISECONDS.toSeconds(prd);
                        if (!old_index.equals(""))
                            do {
                                prd++;
                            } while (!(prd > Long.parseLong(old_index)));

                        old_index = String.valueOf(prd);


                        return String.valueOf(prd);
                    }
                    catch(Exception ex       ){
                        return "";
                    }


                }


    /**
     * Underprocess 1 is logged as in_progress and every other code as non_progress, so this reads
     * the state after it has been updated. Failures such as a null current user are swallowed and
     * no event is added.
     */
    public void add_progress_event(office ofice) {
    try {
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice.cur_user.index;
    eve.pro_index = this.pro_index;
            eve.phs_index = this.index;
    if (underprocess == 1)
                eve.kind = "in_progress";
    else
                eve.kind = "non_progress";
            eve.d_ate = new Date();
    events.put(eve.index,eve);
    }
    catch(Exception ex       ){
    }
    }

    /**
     * kind 0 logs an added comment and any other value a deleted one; f_str is stored as the
     * event's vars text.
     */
    public void add_comments_event(office ofice, int kind, String f_str  ) {
    try {
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice.cur_user.index;
    eve.pro_index = this.pro_index;
            eve.phs_index = this.index;
    if (kind == 0)
                eve.kind = "phas_add_comment";
    else
                eve.kind = "phas_del_comment";
            eve.vars = f_str;
        eve.d_ate = new Date();
    events.put(eve.index, eve);

    } catch (Exception ex       ) {
    }
    }

                /**
                 * Same pattern for files: kind 0 is an addition, any other value a deletion, with
                 * f_str kept in vars.
                 */
                public void add_file_event(office ofice, int kind, String f_index, String f_str ) {
                try {
                event eve = new event();
                eve.index = get_index();
                eve.user_id = ofice.cur_user.index;
                eve.pro_index = this.pro_index;
                eve.phs_index = this.index;
                if (kind == 0)
                eve.kind = "phas_add_file";
                else
                eve.kind = "phas_del_file";
                eve.vars = f_str;
                eve.d_ate = new Date();
                events.put(eve.index, eve);


                } catch (Exception ex       ) {
                }
                }

    /**
     * Logs the assignee's display name from the office user table and stamps admin_id and
     * set_user_date with the current user and time, so it reads user_id after it has changed. If
     * the assignee lookup throws, admin_id, set_user_date and the event all stay unchanged, since
     * they come after it in the same try.
     */
    public void add_user_event(office ofice){
    try {
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice.cur_user.index;
    eve.pro_index = this.pro_index;
            eve.phs_index = this.index;
            eve.kind = "phas_user";
            eve.vars = ofice.users.get(user_id).str;
    admin_id = ofice.cur_user.index;
            eve.d_ate = new Date();
    set_user_date = new Date();
    events.put(eve.index,eve);
    }
    catch(Exception ex       ){
    }
    }


            /**
             * Logs hold or release from the current hold flag, so call it after changing hold; it
             * sets no project or phase index and has no try, so a null current user throws to the
             * caller.
             */
            public void add_hold_event(office ofice){
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice. cur_user.index;
    if (hold)
                eve.kind = "in_hold";
    else
                eve.kind = "non_hold";
            eve.d_ate = new Date();
    events.put(eve.index,eve);
    }

    /**
     * Logs a return with the reason text in vars; exceptions reach the caller.
     */
    public void add_return_event(office ofice,String reason){
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice. cur_user.index;
            eve.kind = "return";
            eve.vars = reason;
        eve.d_ate = new Date();
    events.put(eve.index, eve);
    }



            /**
             * Logs check or uncheck from the current check flag, so it belongs after the flag
             * changes.
             */
            public void add_check_event(office ofice) {
    event eve = new event();
    eve.index = get_index();
            eve.user_id = ofice.cur_user.index;
    if (check)
                eve.kind = "check";
    else
                eve.kind = "uncheck";
            eve.d_ate = new Date();
    events.put(eve.index,eve);
    }

    /**
     * Events are separated by !^!, the separator get_events writes; each piece is parsed by event,
     * and a null or empty input leaves an empty map.
     */
    public void setevents(String dte) {

    String[] dts;
    event eve;
    events = new TreeMap<String, event>();

    if (dte == null || dte.equals(""))
    return;


    dts = dte.split("\\!\\^\\!", -1);
    for (int ii = 0; ii <= dts.length - 1; ii++) {
                eve = new event();
                eve.set_mysql_data(dts[ii]);
                events.put(eve.index, eve);
    }
    }

    /**
     * Like setevents, but a message whose parsed index is empty is dropped instead of stored.
     */
    public void setmsgs(String dte){

        String[] dts;



        msgs = new TreeMap<String, bmsg>();

        if (dte == null || dte.equals(""))
        return;


        dts = dte.split("\\!\\^\\!",-1);


        for (int ii=0; ii<=dts.length-1; ii++){
            bmsg msg = new bmsg();
            msg.set_mysql_data(dts[ii]);
            if (!msg.index.equals("") )

                msgs.put(msg.index, msg);
        }

    }



                /**
                 * Returns 1 for null, the same year as the 0001 sentinel, so callers test for a
                 * year above 1 to mean a real date.
                 */
                Integer dateyear(Date _date){
                if (_date==null)return 1;
                if (caln==null)
                    caln = Calendar.getInstance();

                    caln.setTime(_date);
                return caln.get(Calendar.YEAR);


                }

                /**
                 * Pads a calendar field to two digits: 7 becomes "07".
                 */
                String dmode(Integer dte){

                    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                    Integer dd =Integer.valueOf(nf.format(dte));
                                 return  String.format("%02d", dd);
                }

                /**
                 * Formats as year-month-day hours:minutes:seconds on a 24-hour clock, adding one
                 * to Calendar's 0-based month; null or a year of 1 or less gives the date-only
                 * sentinel 0001-01-01, which get_local_time reads back as null. No ddate offset is
                 * applied here.
                 */
                String mysqldate(Date _date){
                    if (_date==null)
                        return "0001-01-01";
                    if (caln==null)
                        caln = Calendar.getInstance();
                    caln.setTime(_date);
                    if (caln.get(Calendar.YEAR)>1){

                        return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))
                                +" "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+
                                dmode(caln.get(Calendar.SECOND));

                    }
                    else
                        return "0001-01-01";
                }
                /**
                 * Date-only form of mysqldate with the same sentinel.
                 */
                String mysqldateshort(Date _date){
                    if (_date==null)
                        return "0001-01-01";
                    if (caln==null)
                        caln = Calendar.getInstance();
                    caln.setTime(_date);
                    if (caln.get(Calendar.YEAR)>1){

                        return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH));


                    }
                    else
                        return "0001-01-01";
                }

                   /**
                    * Rebuilds folders with one f_older per line; index2 is the 1-based line number
                    * and entries that throw are skipped. An empty field returns early, so no empty
                    * line is parsed.
                    */
                   public void set_folders(String dte){


                   f_older fld;
                   folders = new TreeMap<String, f_older>();

                   if (dte.equals("")) return;

                        String[] ffls = dte.split("\\r?\\n",-1);


                        for(int ii = 0; ii<= ffls.length-1; ii++){
                        try{
                        fld = new f_older();
                        fld.index2 = ii + 1;
                        fld.set_str(ffls[ii]);
                        fld.phs_index = this.index;
                        fld.pro_index = this.pro_index;
                        folders.put(fld.index,fld);
               }
                catch(Exception ex  ){
               }
               }


           }

            /**
             * Writes folders in their natural sort order rather than map key order, joined by
             * body.crLf.
             */
            public String get_folders(){

                String crLf = body.crLf;
                String dts = "";
                if (folders.size()==0) return "";

                f_older[] flds = folders.values().toArray(new f_older[0]);
                Arrays.sort(flds);
               for ( int ii = 0; ii<= flds.length-1; ii++) {
                    if (dts.equals(""))
                        dts =flds[ii].get_str();
                    else
                        dts = dts + crLf+flds[ii].get_str();

               }
            return dts;

            }








                /**
                 * Events are written in key order, which for get_index ids of equal digit count is
                 * creation order, separated by !^! for setevents.
                 */
                public String get_events(){
                        if (events.size()==0) return "";
                    String dts = "";

                    event[] evnts = events.values().toArray(new event[0]);
                    for ( int ii = 0; ii<= events.size()-1; ii++) {
                        if (dts.equals(""))
                            dts =evnts[ii].get_mysql_data();
                        else
                            dts = dts + "!^!"+evnts[ii].get_mysql_data();
                    }
                    return dts;
                }


                /**
                 * Messages are sorted by bmsg's own ordering before joining with !^!.
                 */
                public String get_msgs(){
                    if (this.msgs.size()==0) return "";
                    String dts = "";

                    bmsg[] sorted_msgs = msgs.values().toArray(new bmsg[0]);
                    Arrays.sort(sorted_msgs);
                    for ( int ii = 0; ii<= msgs.size()-1; ii++) {
                        if (dts.equals(""))
                            dts =sorted_msgs[ii].get_mysql_data();
                        else
                            dts = dts + "!^!"+sorted_msgs[ii].get_mysql_data();
                    }
                    return dts;
                }



                /**
                 * Fills gaps before writing: a missing last update becomes the current time in
                 * mysqldate form and a null upload name an empty string, and these fixes are
                 * stored on the file objects themselves. Each line has eight ^^ fields in the
                 * order setfiles reads them, so folder and added-by are read back on the next
                 * load.
                 */
                public String get_files(){
                        StringBuilder fls = new StringBuilder();

                    String crLf = body.crLf;
                    if (files.size()==0)
                        return "";


                    _file[] flss = files.values().toArray(new _file[0]);
                    Arrays.sort(flss);
                        for ( int ii = 0; ii<= files.size()-1; ii++) {
                        if (flss[ii].lupdate==null){
                            Date dd = new Date();
                            flss[ii].lupdate = this.mysqldate(dd);
                        }
                            if (flss[ii].g_up_filename==null)
                                flss[ii].g_up_filename="";

                        if (!flss[ii].notice.equals("1") && !flss[ii].notice.equals("0") && !flss[ii].notice.equals("2"))
                            flss[ii].notice = "0";
                            if (fls.toString().equals(""))
                            fls =new StringBuilder(flss[ii].index +"^^"+ flss[ii].g_up_filename + "^^" +flss[ii].up_filename + "^^" +flss[ii].str + "^^" +flss[ii].lupdate.toString()+
                                    "^^" + flss[ii].notice+  "^^" + flss[ii].folder+ "^^" + flss[ii].addby);
                        else
                            fls = new StringBuilder(fls +crLf+flss[ii].index +"^^"+ flss[ii].g_up_filename + "^^" +flss[ii].up_filename + "^^" +flss[ii].str + "^^" +flss[ii].lupdate.toString()+
                                    "^^" + flss[ii].notice+   "^^" + flss[ii].folder+
                                    "^^" + flss[ii].addby);
                        }
                    return fls.toString();
                }

/**
 * Acts only on the unchecked-to-checked transition, setting completion to now and recomputing
 * period against the owning project; passing false, or true when already checked, changes nothing.
 */
public void set_check_status(boolean checked, office ofice, body host) {
    if (checked && check == false) {
        d_ate  = new Date();
    check = true;
            get_period(ofice.projects.get(pro_index));
    }

    }




                   /**
                    * 0 returns str; any other value returns ar_str, the two halves of field 15.
                    */
                   public String get_str(Integer lng){

                    if (lng==0)
                        return str;
                    else
                        return ar_str;

                   }



    /**
     * Builds the record in the exact field order setsqldata reads, so a new field needs the same
     * position in both; field 1 carries the period although setsqldata skips it.
     */
    public  String get_sql_data(project prj){

        String dte;
            String vars_str= "";
            String vals_str ="";




            // Variables are rejoined with ^^; setsqldata treats a whole field of "" or "-" as no
            // variables.
            if (vars.length>0){
                vars_str = vars[0];
                for ( Integer ii = 1; ii<= vars.length-1; ii++){
                    if (vars[ii] !=""){
                        vars_str = vars_str + "^^"+ vars[ii];
                        }
                    else
                    {
                        vars_str = vars_str + "^^-";
                        }
                }

            }
            if (vals.length>0){
                vals_str = vals[0];
                for (Integer ii = 1; ii<= vals.length-1; ii++){
                    if (vals[ii] !=""){
                        vals_str = vals_str + "^^"+ vals[ii];
                        }
                    else
                    {
                        vals_str = vals_str + "^^-";
                        }
                }

            }

                       // An uncompleted phase is written as the zero sentinel, which setsqldata
                       // reads back as unchecked.
                       if (d_ate==null)
                           dte = "0001-01-01 00:00:00";
                       else
                           dte = mysqldate(d_ate);

                       if (period == null)
                           get_period(prj);

                       if (period != null)
                           dte += "%/%"+ period.toString();
                       else
                           dte += ( "%/%0");

                       dte = dte+ "%/%"+ user_id +
                       "%/%"+notes+
                       "%/%"+get_files()+
                       "%/%"+g_id+
                       "%/%"+ftp_id+
                       "%/%"+vars_str +
                       "%/%"+vals_str +
                       "%/%"+uindex +
                       "%/%"+strt2strt+
                       "%/%"+TextUtils.join(",", strt2end);

                       dte = dte + "%/%"+phs_index ;
                       if (phases != null)
                           dte = dte + "%/%"+TextUtils.join(",", phases);
                       else
                           dte = dte + "%/%";
                       dte = dte + "%/%"+ex_period +
                       "%/%"+ str+"^"+ar_str ;
                       if (visible)
                           dte = dte + "%/%True";
                       else
                           dte = dte + "%/%False";
                       dte = dte + "%/%"+ String.valueOf(pro_kind)+
                       "%/%"+mysqldate(set_user_date)+","+ admin_id+
                       "%/%"+String.valueOf( underprocess) ;
                       if (hold)
                           dte = dte + "%/%true";
                       else
                           dte = dte + "%/%false";

                      dte += "%/%"+ hold_reason;


                       if (email_sent)
                           dte += "%/%true";
                       else
                           dte +=("%/%false") ;
                       if (whats_sent)
                           dte += "%/%true";
                       else
                           dte += "%/%false" ;

                       // Nested lists are written by their own get methods with their own inner
                       // separators.
                       dte +=("%/%"+get_events()+
                       "%/%"+get_msgs()+
                       "%/%"+get_folders()+
                       "%/%"+TextUtils.join(",", phs_parents)+
                       "%/%"+TextUtils.join(",", auto_access)+
                       "%/%"+mysqldate(forced_strt)+
                       "%/%"+TextUtils.join(",", auto_jobs)+
                               "%/%"+get_materials()+
                       "%/%"+is_temp.toString()+
                       "%/%"+is_permanent.toString()+
                               "%/%"+require_admin_approve.toString()+
                               "%/%"+admin_approve.toString()+


                               "%/%"+independent.toString()+

                               "%/%"+fix_index.toString()+
                               "%/%"+org_user_id.toString()+
                               "%/%"+supervisor_id+
                                "%/%"+client_hide.toString()
                       );



           return dte;
    }






















    /**
     * With sdte null the given Date is shifted by ddate milliseconds; otherwise the separator in
     * sdte picks the pattern (dashes, slashes or commas, each with or without a time part), and
     * any parse error or unknown shape returns null. Every parsed value gets the same shift, so a
     * ddate of 3600000 moves the result one hour later.
     */
    public Date get_local_time(Date dte, String sdte){

        try{
       if (sdte ==null){
           caln = Calendar.getInstance();
           caln.setTime(dte);

           caln.add(Calendar.MILLISECOND,ddate);

           return caln.getTime();
    }

       // Any text containing the 0001-01-01 sentinel means no date.
       if (sdte.contains("0001-01-01"))
           return null;

       if (sdte.contains("-") ){
           Date date;
           if (sdte.contains(":")) {

               date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();



            }
        else {
               date = (new SimpleDateFormat("yyyy-MM-dd")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();

            }

    }
       else if (sdte.contains("/")){
           Date date;
           if (sdte.contains(":")) {
               date = (new SimpleDateFormat("yyyy/MM/dd hh:mm:ss")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();

           }
           else
           {
               date = (new SimpleDateFormat("yyyy/MM/dd")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();

           }
       }
       else if (sdte.contains(",")){
           Date date;
           if (sdte.contains(":")) {
               date = (new SimpleDateFormat("yyyy,MM,dd hh:mm:ss")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();

           }
           else
           {
               date = (new SimpleDateFormat("yyyy,MM,dd")).parse(sdte);
               caln = Calendar.getInstance();
               caln.setTime(date);
               caln.add(Calendar.MILLISECOND,ddate);
               return caln.getTime();

           }
       }
       else
           return null;

        }
        catch( Exception ex       ){
            return null;
    }
    }


    /**
     * Resolves the start from dependencies: with no strt2strt, the first strt2end entry's
     * completion date is used, or the project's date when that entry is empty or "0" or the list
     * is empty; with strt2strt, the named phase's stored strt is copied, leaving null if it has
     * none yet. A referenced phase missing from the map throws inside the try and yields null.
     */
    public Date get_start(project prj){



        try {
    strt = null;
    // The project-date branches return at once, so the invisible-phase handling below runs only
    // for starts taken from another phase.
    if (strt2strt.equals("") || strt2strt.equals("0")) {
    if (this.strt2end.length > 0) {
    if (strt2end[0].equals("") || strt2end[0].equals("0")) {
                        strt = prj.d_ate;
                        return strt;
    } else {
                        strt = prj.phases.get(strt2end[0]).d_ate;
    }
    } else {
                    strt = prj.d_ate;
                    return strt;
    }
    } else {
    if (prj.phases.get(strt2strt).strt != null)
                    strt = prj.phases.get(strt2strt).strt;
    }
    // An invisible phase completes when it starts: its completion date is set to its start and
    // check follows whether that is known.
    if (!visible)
    {
                    d_ate = strt;
    if (d_ate != null)
                         check = true;
    else
                         check = false;
    }
    return strt;
    } catch (Exception ex       ) {
                    ex.getMessage();
                    return null;

    }


    }

    /**
     * Prefers a forced start with a year above 1 over the dependency start, then counts days up to
     * completion. Part days round up and one is added so both ends count: a start at midnight and
     * completion two and a half days later returns "3" and sets period to 4.0; with ex_period 3
     * the delay is 1.
     */
    public String get_period(project prj){
        try {
            if (forced_strt !=null) {
            if (dateyear(forced_strt)>1)
                            strt = forced_strt;
            else
                            strt = get_start(prj);
            }
    else
    {
                strt = get_start(prj);
    }

            period = 0.0f;
            delay = 0.0f;
            // With neither date known, period and delay stay 0.
            if (d_ate==null &&strt==null)
                return "";
            if (strt!=null && d_ate!=null) {
                double prd =  (d_ate.getTime()-strt.getTime())/86400000.0;
                int prdd =(int) prd;
                if (prd!=prdd)
                    prdd +=1;

                this.period  = prdd+1.0f;
                if (this.period>0 && this.ex_period>0 )
                    delay = period-ex_period;

                return String.valueOf(prdd);

            }else
                if (strt==null) {
                    this.period = 0.0f;
                this.delay = 0f;
                return "";
                    }
                // An open phase is measured up to now; the string returned is the float period,
                // such as "4.0", not the day count the completed branch returns, and a negative
                // period is clamped to 0.
                if (strt!=null) {
                Date now = new Date();
                double prd = (now.getTime() -  strt.getTime())/86400000.0;
                int prdd =(int) prd;
                if (prd!=prdd)
                    prdd +=1;
                    this.period  = prdd+1.0f;

                if (this.period>0 && this.ex_period>0 )
                    delay = this.period-ex_period;
                if (period<0)
                    period = 0.0f;
                return String.valueOf(period);


            }
            this.period = 0.0f;
            this.delay = 0f;
            return "";




        } catch (Exception ex       ) {
            period = 0.0f;
            this.delay = 0f;


            return "";
        }

    }

/**
 * True when usr_index is neither the assignee nor in auto_access; the supervisor gets no exemption
 * here, unlike in is_belong.
 */
boolean is_locked(String usr_index) {

    return !usr_index.equals(user_id) && auto_access.contains(usr_index) ==false;
}
/**
 * True for the assignee, any auto-access entry or the supervisor.
 */
boolean is_belong(String usr_index) {

    return user_id.equals(usr_index) || auto_access.contains(usr_index) || supervisor_id.equals(usr_index);
}
        }
