/*
 * Holds a type record with Arabic and English names, a map of f_older entries and a map of phase
 * entries, and converts it to and from one flat string. get_sql_data writes six "##" fields
 * (index, ar_name, en_name, phases_count, a phase block, the folder lines), and set_sql_data reads
 * them back in that order. In the phase block each line is one phase whose fields are joined by
 * "^^" and whose lists are joined by commas. Lines are joined with body.crLf on output and split
 * on a line break with optional carriage return on input.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class pro_type implements Serializable{
    Calendar caln=Calendar.getInstance();
    String index="";
    String ar_name="";
    String en_name="";
    String add_by="";
    String del_by="";
    Date cupdate;
    Date lupdate;
    Integer del=0;
    Integer idd=0;
    /**
     * Millisecond offset added to each date get_local_time returns.
     */
    int ddate=0;
    Integer phases_count=0;

    /**
     * Keyed by each folder's own index; as a TreeMap it iterates, and so serializes, in ascending
     * key order, and a repeated index replaces the earlier entry.
     */
    TreeMap<String, f_older> folders=new TreeMap<String, f_older>();
    TreeMap<String, phase> phases=new TreeMap<String, phase>();
    String dmode(Integer dte){
        NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd=Integer.valueOf(nf.format(dte));
        return String.format("%02d",dd);
    }
    String mysqldate(Date _date){
        if (_date==null){
            return "0001-01-01";}
        if(caln==null){
            caln=Calendar.getInstance();
        }
        caln.setTime(_date);
        // Unlike pkg, a year of 1 or less gives the full "0001-01-01 00:00:00" marker, while null
        // still gives the date-only one.
        return caln.get(Calendar.YEAR)>1?caln.get(Calendar.YEAR)+"-"+
                dmode((caln.get(Calendar.MONTH))+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+
                dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+
                dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND)):"0001-01-01 00:00:00";
    }


    /**
     * Replaces the whole folder map with one entry per line; an empty string leaves it empty, and
     * a line whose f_older parsing throws is skipped without stopping the rest.
     */
    public void set_folders(String dte){
        folders=new TreeMap<String, f_older>();
        if (!dte.equals("")) {
            String[] ffls=dte.split("\\r?\\n",-1);
            for (int ii = 0; ii <= ffls.length-1; ii++) {
                try {
                    f_older fld=new f_older();
                    fld.set_str(ffls[ii]);
                    folders.put(fld.index,fld);
                }
                catch(Exception ex){

                }
            }
        }
    }
    /**
     * Produces the text set_folders reads: each folder's get_str in key order, joined by body.crLf
     * with no trailing separator; an empty map gives "".
     */
    public String get_folders(){
        String crLf=body.crLf;
        if (folders.size()!=0) {
            String dts = "";
            f_older[] flders = folders.values().toArray(new f_older[0]);
            for (int ii = 0; ii <= flders.length-1; ii++) {
                if (dts == "") {
                    dts = flders[ii].get_str();
                } else {
                    dts = dts + crLf + flders[ii].get_str();
                }
            }
            return dts;
        }else{
            return "";
        }


    }
    /**
     * Each phase line holds twelve "^^" fields in the order set_sql_data reads them: index,
     * uindex, str, ar_str, strt2strt, strt2end, ex_period, auto_access, folders, phs_index,
     * phases, phs_parents.
     */
    public String get_sql_data(){
        String dts="";
        String crLf=body.crLf;
        if (phases.size()!=0) {
            phase[] phss = phases.values().toArray(new phase[0]);
            for (int ii = 0; ii <= phss.length-1; ii++) {
                if (dts == "") {
                    dts = phss[ii].index.toString() + "^^" +
                            phss[ii].uindex+ "^^" +
                            phss[ii].str + "^^" +
                            phss[ii].ar_str + "^^" +
                            phss[ii].strt2strt.toString() + "^^" +
                            TextUtils.join(",",phss[ii].strt2end) + "^^" +
                            phss[ii].ex_period.toString() + "^^" +
                            TextUtils.join(",",phss[ii].auto_access) + "^^" +
                            phss[ii].get_folders() + "^^" +
                            phss[ii].phs_index + "^^" +
                            TextUtils.join(",",phss[ii].phases) + "^^" +
                            TextUtils.join(",",phss[ii].phs_parents);
                } else {
                    dts = dts + crLf + phss[ii].index.toString() + "^^" +
                            phss[ii].uindex + "^^" +
                            phss[ii].str + "^^" +
                            phss[ii].ar_str + "^^" +
                            phss[ii].strt2strt.toString() + "^^" +
                            TextUtils.join(",",phss[ii].strt2end) + "^^" +
                            phss[ii].ex_period.toString() + "^^" +
                            TextUtils.join(",",phss[ii].auto_access) + "^^" +
                            phss[ii].get_folders() + "^^" +
                            phss[ii].phs_index + "^^" +
                            TextUtils.join(",",phss[ii].phases) + "^^" +
                            TextUtils.join(",",phss[ii].phs_parents);

                }
            }
        }
        // With no phases the fifth field is empty, e.g. index "1", names "a" and "b", count 0 give
        // "1##a##b##0####" followed by the folders.
        dts=index+"##"+ar_name+"##"+en_name+"##"+phases_count+"##"+dts+"##"+get_folders();
        return dts;
    }
    /**
     * Clears cupdate; phase entries already in the map stay unless a parsed phase has the same
     * index.
     */
    public void set_sql_data(String dtes){
        cupdate=null;
        // The -1 limit keeps trailing empty fields, so an empty folder block still yields six
        // fields; fewer fields or a non-numeric count throw out of this method, since those reads
        // sit outside the try.
        String[] dte=dtes.split("##",-1);
        Integer ii=0;
        index=dte[ii];
        ar_name=dte[ii+1];
        en_name=dte[ii+2];
        phases_count=Integer.valueOf(dte[ii+3]);
        try{
            // ii still holds 0 and now counts phase lines; a malformed line throws, which ends the
            // loop but keeps the phases already added.
            String[] phss=dte[ii+4].split("\\r?\\n",-1);
            while(ii<phss.length){
                phase phs=new phase();
                // An empty phase block splits into one empty line whose missing fields throw, so
                // no phase is added.
                String[] ph=phss[ii].split("\\^\\^",-1);
                phs.index=ph[0];
                phs.uindex=ph[1];
                phs.str=ph[2];
                phs.ar_str=ph[3];
                phs.strt2strt=ph[4];
                // Empty items are kept, so an empty field becomes a one-element array holding an
                // empty string.
                phs.strt2end=ph[5].split(",",-1);
                phs.ex_period=Float.valueOf(ph[6]);
                phs.auto_access=new ArrayList<String>(Arrays.asList(ph[7].split(",",-1)));
                phs.set_folders(ph[8]);
                phs.phs_index=ph[9];
                phs.phases=ph[10].split(",",-1);
                phs.phs_parents=ph[11].split(",",-1);
                phases.put(phs.index,phs);
                ii++;
            }

        }catch(Exception ex){};
        // This runs after the catch, so folders load even when phase parsing stopped early.
        set_folders(dte[5]);
    }
    // Parses a date in one of the supported separator formats and shifts it by ddate milliseconds
    public Date get_local_time(Date dte,String sdte) throws ParseException {
        // Same dispatch as in pkg, except that parse errors propagate as ParseException instead of
        // becoming null.
        if (sdte==null)
        {
            caln=Calendar.getInstance();
            caln.setTime(dte);
            caln.add(Calendar.MILLISECOND,ddate);
            return  caln.getTime();
        }else if (sdte.contains("0001-01-01")){
            return null;
        }else if (sdte.contains("-")){
            if (sdte.contains(":")){
                Date time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }else{
                Date time=new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }
        }else if (sdte.contains("/")){
            if (sdte.contains(":")){
                Date time=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }else{
                Date time=new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }
        }else if (sdte.contains(",")){
            if (sdte.contains(":")){
                Date time=new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }else{
                Date time=new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                caln=Calendar.getInstance();
                caln.setTime(time);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }
        }else{
            // Text with no known separator gives the current time, without the ddate shift.
            return new Date();
        }
    }

}
