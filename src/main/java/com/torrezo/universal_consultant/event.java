/*
 * Holds one event and converts it to and from a "__"-separated string of index, kind, user_id,
 * date and vars. set_mysql_data reverses this, removes backslashes from each field, and parses the
 * date with get_local_time shifted by ddate milliseconds. Events compare by d_ate, so sorting puts
 * them in time order. The name, branch, phase and cupdate fields are not part of the string.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class event implements Serializable, Comparable<event> {
    String index="";
    String user_id="";
    String kind="",vars="";
    Date d_ate;
    String phs_index="";
    String pro_index="";
    String tsk_index="";
    String idd="";
    String name,br_index="";
    Date cupdate;
    String all_strings="";

    String par_name="";
    String user_name="";
    String phase_name="";
    String phase_name_ar="";
    String br_name="";
    /**
     * Millisecond offset applied to every parsed date; it must be set before set_mysql_data and is
     * not written by get_mysql_data.
     */
    int ddate;

    @Override
    public int compareTo(event eve) {
        // A null date counts as Long.MIN_VALUE, so undated events sort before all others;
        // Long.compare avoids overflow from subtracting times.
        return Long.compare(d_ate == null ? Long.MIN_VALUE : d_ate.getTime(), eve.d_ate == null ? Long.MIN_VALUE : eve.d_ate.getTime());
    }

    /**
     * For example index "12", kind "login", user "7" gives "12__login__7__2021-03-05 14:07:09__"
     * followed by vars. A null date is written as "0001-01-01".
     */
    public String get_mysql_data(){
        String sep="__";
        String dte=index;
        dte=dte+sep+kind;
        dte=dte+sep+user_id ;
        dte=dte+sep+mysqldate(d_ate) ;
        dte=dte+sep+vars ;
        return dte;
    }

    /**
     * Null or empty input changes nothing. Splitting with -1 keeps trailing empty parts, and input
     * with fewer than five parts throws ArrayIndexOutOfBoundsException, which is not caught here.
     * Every backslash is removed from each field, so "a\b" becomes "ab".
     */
    public void set_mysql_data(String dtes){
        if ((dtes!=null)&&(!dtes.equals(""))) {
            String sep="__";
            String[] dte = dtes.split(sep, -1);
            index = dte[0].replace("\\","");
            kind = dte[1].replace("\\","");
            user_id  = dte[2].replace("\\","");
            d_ate = get_local_time(null, dte[3].replace("\\",""));
            vars  = dte[4].replace("\\","");
        }
    }

    /**
     * Same parsing rules as the date parser in emp_contract, but a string it cannot match or parse
     * gives null instead of the current time.
     */
    public Date get_local_time(Date dte, String sdte){
        try {
            if(sdte==null) {
                caln = Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND, ddate);
                return caln.getTime();
            }else{
                // The "0001-01-01" marker written by mysqldate maps back to null.
                if(sdte.contains("0001-01-01"))
                    return null;

                if(sdte.contains("-")){
                    if(sdte.contains(":")){
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }else{
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }
                }else if(sdte.contains("/")){
                    if(sdte.contains(":")){
                        Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }else{
                        Date date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }

                }else if(sdte.contains(",")){
                    if(sdte.contains(":")) {
                        Date date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }else{
                        Date date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                        caln = Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }
                }
            }
        }catch(Exception e){}

        // A null result leaves d_ate null, which compareTo sorts first.
        return null;
    }

    /**
     * Shared scratch calendar; get_local_time replaces it and mysqldate overwrites its time.
     */
    Calendar caln = Calendar.getInstance();

    String dmode(Integer dte){
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd=Integer.valueOf(nf.format(dte));
        // Pads to two digits, e.g. 9 becomes "09".
        return String.format("%02d",dd);
    }

    /**
     * A null date or a year of 1 or less gives "0001-01-01"; otherwise the month is shifted from
     * zero-based before formatting.
     */
    String mysqldate(Date _date){
        if (_date==null)
            return "0001-01-01";
        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);

        if(caln.get(Calendar.YEAR)>1) {
            return caln.get(Calendar.YEAR) + "-" + dmode(caln
                            .get(Calendar.MONTH)+1) + "-"
                    + dmode(caln.get(Calendar.DAY_OF_MONTH)) + " "
                    + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":"
                    + dmode(caln.get(Calendar.MINUTE)) + ":"
                    + dmode(caln.get(Calendar.SECOND));
        }

        return "0001-01-01";
    }
}
