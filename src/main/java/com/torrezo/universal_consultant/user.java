/*
 * Holds one user's account, contact, job and permission data, plus maps of message, folder and
 * file records, and converts all of them to and from delimited strings. Each parser rebuilds its
 * map from scratch on every call. set_sql_email passes its fields on to setmsgs, setfiles and the
 * contract parser, so index and ddate should be set first: files and folders take index as their
 * owner, and dates are shifted by ddate milliseconds. get_local_time and mysqldate share the caln
 * field. compareTo orders users by a key that usort selects, largest or newest first.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class user  implements Serializable,Comparable<user>{
    String index="";
    String str;
    String username="";
    String password="";
    String email;
    String phone;
    String job_index;
    
    String address="";
    String br_index;
    String img_index;
    String sync_index="";
    /**
     * Offset in milliseconds added to every date parsed by get_local_time; for example, 3600000
     * shifts a parsed time one hour later.
     */
    int    ddate;
    Date   lonline;
    String location="";
    String ar_str="";
    String job;
    String job_title="";
    String job_title_ar="";
    String notice;
    String forward_to="";
    
    Integer online=0;
    emp_contract contra;
    /**
     * Selects this object's compareTo key: 0 is msgdate, 1 is lupdate, 2 is str, 3 is job_index,
     * and any other value is lupdate.
     */
    Integer usort=0;
    Integer idd=0;
    /**
     * Set by set_previ from job_index to 2, 1 or 0.
     */
    Integer previ=0;
    Integer prev_edit_stage=0;
    Integer prev_setusr=0;
    Integer prev_archive_clients=0;
    Integer prev_pro_data=0;
    Integer prev_tasks=0;
    Integer prev_add_project=0;
    Integer prev_aprove_stages=0;
    Integer prev_account=0;
    
    /**
     * The fourteen permissions from here to prev_reports default to 1 and are overwritten only
     * when set_sql_email receives more than 32 fields.
     */
    Integer prev_phases=1;
    Integer prev_projs=1;
    Integer prev_meet=1;
    Integer prev_mats=1;
    Integer prev_prof=1;
    Integer prev_orders=1;
    Integer prev_users=1;
    Integer prev_clnts=1;
    Integer prev_contra=1;
    Integer prev_prov=1;
    Integer prev_cars=1;
    Integer prev_docs=1;
    Integer prev_msgs=1;
    Integer prev_reports=1;
    Integer phasescase;
    String[] phases1;
    String[] phases2;
    String[] phases3;
    String[] phases4;
    String[] phases5;
    String[] phases6;
    String[] unread_messages;
    String addby;
    Date   lupdate;
    Date   cupdate;
    String delby;
    Integer del;
    String crLf;
    /**
     * get_local_time returns null for any string containing 0001-01-01, so msgdate starts out
     * null, and compareTo case 0 then throws and falls back to the lupdate comparison.
     */
    Date   msgdate=get_local_time(null,"0001-01-01 00:00:00");
    TreeMap<String,f_older> folders;
    TreeMap<String,_file> files;
    TreeMap<String,bmsg> msgs;
    Boolean active=true;
    /**
     * Shared scratch calendar: get_local_time replaces it on every parse, and mysqldate reuses it.
     */
    Calendar caln = Calendar.getInstance();
    public user(){
        contra=new emp_contract();
        folders=new TreeMap<String,f_older>();
        files=new TreeMap<String,_file>();
        msgs=new TreeMap<String,bmsg>();
        crLf = body.crLf;
    }
    @Override
    public int compareTo(user usr) {
        // The argument is compared against this object, so larger values sort first; job_index is
        // compared as text, so "9" sorts ahead of "10". A null field makes the chosen comparison
        // throw, and the catch retries with lupdate, which also throws if lupdate is null.
        try{
            switch (usort){
                case 0:
                    return usr.msgdate .compareTo(msgdate);
                case 1:
                    return usr.lupdate.compareTo(lupdate);
                case 2:
                    return usr.str.compareTo(str);
                case 3:
                    return usr.job_index.compareTo( job_index );
                default:
                    return usr.lupdate.compareTo(lupdate);
            }
        }catch(Exception e){
            return usr.lupdate.compareTo(lupdate);
        }
        
    }
    /**
     * Joins each message's get_mysql_data in key order with !^!, the separator setmsgs splits on;
     * an empty map gives an empty string.
     */
    public String get_msgs(){
        if (msgs.size()!=0){
            String dts="";
            bmsg[] msgs1=msgs.values().toArray(new bmsg[0]);
            for (int ii=0;ii<=msgs.size()-1;ii++){
                if (dts==""){
                    dts=msgs1[ii].get_mysql_data();
                }else{
                    dts=dts+"!^!"+msgs1[ii].get_mysql_data();
                }
            }
            return dts;
        }else{
            return "";
        }
    }
    public void setmsgs(String dte){
        msgs=new TreeMap<String,bmsg>();
        if ((dte!=null)&&(!dte.equals(""))){
            // The -1 limit keeps empty trailing pieces. Those pieces, and any message whose parsed
            // index is empty, are dropped, and a repeated index keeps the later message.
            String[] dts=dte.split("\\!\\^\\!",-1);
            for (int ii=0;ii<=dts.length-1;ii++){
                bmsg msg=new bmsg();
                msg.set_mysql_data(dts[ii]);
                if (!msg.index.equals(""))msgs.put(msg.index,msg);
            } 
        }
    }
    /**
     * Each line of a CRLF- or LF-separated block becomes one folder, numbered from 1 in index2 and
     * owned by this user's current index. A line that throws while parsing is skipped, a null
     * argument throws, and a repeated folder index keeps the later line.
     */
    public void set_folders(String dte){
        folders=new TreeMap<String,f_older>();
        if (!dte.equals("")){
            String[] ffls=dte.split("\\r?\\n",-1);
            for (int ii=0;ii<=ffls.length-1;ii++){
                try{
                    f_older fld=new f_older();
                    fld.set_str(ffls[ii]);
                    fld.index2=ii+1;
                    fld.user_index=index;
                    fld.tsk_index="";
                    fld.pro_index="";
                    fld.phs_index="";
                    folders.put(fld.index,fld);
                }catch(Exception ee){}
            }   
        }
    }
    public String get_folders(){
        // This local shadows the field of the same name, and both come from body.crLf.
        String crLf = body.crLf;
        if (folders.size()!=0){
            String dts="";
            f_older[] flders=folders.values().toArray(new f_older[0]);
            for (int ii=0;ii<=flders.length-1;ii++){
                if (dts==""){
                    dts=flders[ii].get_str();
                }else{
                    dts=dts+crLf+flders[ii].get_str();
                }
            }
            return dts;
        }else{
            return "";
        }
    }
    
    /**
     * Expects folders and files separated by %/%. Without the separator, files stays empty and
     * folders keeps its previous content; anything after a second %/% is ignored.
     */
    public void setfiles(String dte){
        files=new TreeMap<String,_file>();
        if (dte.equals(""))return;
        String[] fdte=dte.split("%/%",-1);
        if (fdte.length>1){
        set_folders(fdte[0]);
        String[] ffls=fdte[1].split("\\r?\\n",-1);
            for (int ii=0;ii<=ffls.length-1;ii++){
                // Columns are index, g_up_filename, up_filename, name, lupdate and notice, then
                // optional folder and addby. Lines with fewer than six columns are skipped. The
                // extension runs from the last dot on, so plan.v2.pdf gives .pdf.
                String[] cols=ffls[ii].split("\\^\\^",-1);
                if (cols.length>=6){
                    try{
                        _file fle=new _file();
                        fle.index2=ii+1;
                        fle.index=cols[0];
                        fle.g_up_filename=cols[1];
                        fle.up_filename=cols[2];
                        fle.str=cols[3];
                        if (fle.str.contains(".")){
                            fle.ext=fle.str.substring(fle.str.lastIndexOf("."));
                        }else{
                            fle.ext="";
                        }
                        fle.lupdate=cols[4];
                        fle.notice=cols[5];
                        if (cols.length>6){fle.folder=cols[6];}
                        if (cols.length>7){fle.addby=cols[7];}
                        fle.user_index=index;
                        files.put(fle.index,fle);
                    }catch(Exception ee){}
                } 
            }
        }
    }
    /**
     * Pads to two digits, so 7 becomes 07; a value of 1000 or more would gain a grouping comma
     * from NumberFormat and fail to parse back.
     */
    String dmode(Integer dte){
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd= Integer.valueOf( nf.format(dte) );
        return String.format("%02d",dd);
    }
    /**
     * Formats as yyyy-MM-dd HH:mm:ss in the calendar's time zone, adding 1 because Calendar months
     * count from 0. A null date yields the date-only 0001-01-01, and a year of 1 or less yields
     * the zero timestamp.
     */
    String mysqldate(Date _date){
        if (_date==null)return "0001-01-01";
        if (caln==null)caln = Calendar.getInstance();
        caln.setTime(_date);
        if(caln.get(Calendar.YEAR)>1){
            return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH) + 1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND));
        }else{
            return "0001-01-01 00:00:00";
        }
    }
    public String get_files(){
        if (files.size()!=0){
            String fls="";
            _file[] flss=files.values().toArray(new _file[0]);
            for (int ii=0;ii<=files.size()-1;ii++){
                // Each file is normalized before writing, and the changes stay on the stored
                // objects: a missing lupdate becomes the current time, a null g_up_filename
                // becomes empty, and a notice other than 0, 1 or 2 becomes 0. A null notice
                // throws.
                if (flss[ii].lupdate==null){
                    Date dd=new Date();
                    flss[ii].lupdate=mysqldate(dd);
                }
                if (flss[ii].g_up_filename==null){flss[ii].g_up_filename="";}
                if (!flss[ii].notice.equals("1")&&!flss[ii].notice.equals("0")&&!flss[ii].notice.equals("2")){
                    flss[ii].notice="0";
                }
                // Records use the eight-column layout that setfiles reads, joined by crLf. No
                // folder part or %/% separator is added, and setfiles reads file lines only after
                // that separator.
                if (fls.equals("")){
                    fls=flss[ii].index+"^^"+flss[ii].g_up_filename+"^^"+flss[ii].up_filename+"^^"+flss[ii].str+"^^"+flss[ii].lupdate.toString()+"^^"+flss[ii].notice+"^^"+flss[ii].folder+"^^"+flss[ii].addby;
                }else{
                    fls=fls+crLf+flss[ii].index+"^^"+flss[ii].g_up_filename+"^^"+flss[ii].up_filename+"^^"+flss[ii].str+"^^"+flss[ii].lupdate.toString()+"^^"+flss[ii].notice+"^^"+flss[ii].folder+"^^"+flss[ii].addby;
                }
            }
            return fls;
        }else{
            return "";
        }
    }
    public void setnew(String index, String str){
        this.index=index;
        this.str=str;
    }
    public String get_str(){
        return str;
    }
    public String get_index(){
        return index;
    }
    /**
     * Fields are ##-separated at fixed positions: 0 email, 1 job, 2 to 8 numeric permissions, 9
     * messages, 10 location, 11 folders and files, 12 contract, 13 ar_str, 14 and 15 job titles,
     * 16 and 17 permissions, 18 forward_to. Any exception stops parsing silently, so fields before
     * the failure are updated and the rest keep their old values.
     */
    public void set_sql_email(String sdte ){
        try{
        String[] dte=sdte.split("##",-1);
        email=dte[0];
        job=dte[1];
        previ=Integer.valueOf( dte[2] );
        prev_add_project=Integer.valueOf( dte[3] );
        prev_setusr=Integer.valueOf( dte[4] );
        prev_edit_stage=Integer.valueOf( dte[5] );
        prev_archive_clients=Integer.valueOf( dte[6] );
        prev_pro_data=Integer.valueOf( dte[7] );
        prev_tasks=Integer.valueOf( dte[8] );
        setmsgs(dte[9]);
        location=dte[10];
        setfiles(dte[11]);
        // The contract parser receives ddate, so ddate has to be set before this call.
        contra.set_sql_data(dte[12],ddate);
        ar_str=dte[13];
        job_title=dte[14];
        job_title_ar=dte[15];
        prev_aprove_stages=Integer.valueOf( dte[16] );
        prev_account=Integer.valueOf( dte[17] );
        forward_to=dte[18];
        // Positions 19 to 32 are read only when there are at least 33 fields; shorter records
        // reset these fourteen permissions to 1.
        if (dte.length>32){
            prev_phases=Integer.valueOf( dte[19] );
            prev_projs=Integer.valueOf( dte[20] );
            prev_meet=Integer.valueOf( dte[21] );
            prev_mats=Integer.valueOf( dte[22] );
            prev_prof=Integer.valueOf( dte[23] );
            prev_orders=Integer.valueOf( dte[24] );
            prev_users=Integer.valueOf( dte[25] );
            prev_clnts=Integer.valueOf( dte[26] );
            prev_contra=Integer.valueOf( dte[27] );
            prev_prov=Integer.valueOf( dte[28] );
            prev_cars=Integer.valueOf( dte[29] );
            prev_docs=Integer.valueOf( dte[30] );
            prev_msgs=Integer.valueOf( dte[31] );
            prev_reports=Integer.valueOf( dte[32] );
        }else{
            prev_phases=1;
            prev_projs=1;
            prev_meet=1;
            prev_mats=1;
            prev_prof=1;
            prev_orders=1;
            prev_users=1;
            prev_clnts=1;
            prev_contra=1;
            prev_prov=1;
            prev_cars=1;
            prev_docs=1;
            prev_msgs=1;
            prev_reports=1;
        }
        }catch(Exception e){
        }
    }
    /**
     * Splits six ^^-separated groups into comma lists. With fewer groups, the exception is caught
     * after the earlier arrays are assigned, and the later arrays keep their old values.
     */
    public void set_phases(String dte){
        try{
            String[] parts=dte.split("\\^\\^",-1);
            phases1=parts[0].split(",",-1);
            phases2=parts[1].split(",",-1);
            phases3=parts[2].split(",",-1);
            phases4=parts[3].split(",",-1);
            phases5=parts[4].split(",",-1);
            phases6=parts[5].split(",",-1);
        }catch(Exception e){
            
        }
    }
    /**
     * Recomputes previ and six basic permissions from job_index alone: 8 gives previ 2, 0, 1, 2, 4
     * and 7 give 1, and all others give 0. The six flags are then reset to 0 before the job's
     * grants, so job 2 ends with tasks, edit_stage and setusr at 1 and the rest at 0. The other
     * permissions are left untouched.
     */
    public void set_previ(){
       if (Integer.valueOf(job_index)==8){
            previ=2;
        }else if ((Integer.valueOf(job_index)==1)|(Integer.valueOf(job_index)==0)|(Integer.valueOf(job_index)==2)|(Integer.valueOf(job_index)==4)|(Integer.valueOf(job_index)==7)){
            previ=1;
        }else{
            previ=0;
        }
        prev_edit_stage=0;
        prev_setusr=0;
        prev_archive_clients=0;
        prev_pro_data=0;
        prev_tasks=0;
        prev_add_project=0;
        // These checks compare text, so a job_index such as "08" gets previ 2 from the numeric
        // test but no grants here.
        if (job_index.equals("0")){
            prev_add_project=1;
            prev_setusr=2;
            prev_archive_clients=1;
            prev_pro_data=1;
        }else if (job_index.equals("1")){
            prev_edit_stage=1;
            prev_setusr=1;
            prev_tasks=1;
            prev_pro_data=1;
            prev_add_project=1;
        }else if (job_index.equals("2")){
            prev_tasks=1;
            prev_edit_stage=1;
            prev_setusr=1;
        }else if (job_index.equals("4")){
            prev_tasks=1;
            prev_edit_stage=1;
            prev_setusr=1;
        }else if (job_index.equals("7")){
            prev_edit_stage=1;
            prev_archive_clients=1;
        }else if (job_index.equals("8")){
            prev_add_project=1;
            prev_setusr=2;
            prev_edit_stage=1;
            prev_archive_clients=2;
            prev_pro_data=1;
            prev_tasks=1;
        }
    }
    /**
     * Joins the first two %/%-separated parts with a space and drops any after them; an address
     * without the separator is returned unchanged.
     */
    public String get_short_address(){
        if (address.contains("%/%")){
            String[] parts=address.split("%/%",-1);
            return parts[0]+" "+parts[1];
        }else{
            return address;
        }
        
    }
    /**
     * With sdte null, shifts dte by ddate; otherwise a string containing 0001-01-01 means no date
     * and returns null. The format is picked by the first separator found, checked in the order -,
     * / then a comma, and a time is parsed only when a colon appears. The parsed time, read in the
     * default time zone, is shifted by ddate. Parse failures and a null dte return null.
     */
    public Date get_local_time(Date dte,String sdte){
        Date date=null;
        try{
            if ((sdte == null) ) {
                caln = Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }else{
                if (sdte.contains("0001-01-01")){
                    return null;
                }else{
                    if (sdte.contains("-")){
                        if (sdte.contains(":")){
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }else{
                            date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }
                    }else if (sdte.contains("/")){
                        if (sdte.contains(":")){
                            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }else{
                            date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }
                    }else if (sdte.contains(",")){
                        if (sdte.contains(":")){
                            date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }else{
                            date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte );
                            caln = Calendar.getInstance();
                            caln.setTime(date);
                            caln.add(Calendar.MILLISECOND,ddate);
                            return caln.getTime();
                        }
                    }else{
                        return null;
                    }
                }
            }
        }catch(Exception e){
            return null;
        }
    }
}
