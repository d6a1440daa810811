/*
 * Holds one payment record and converts it to and from a text line of fields separated by "##".
 * set_sql_date splits an incoming line into fields by position and parses the date through
 * get_local_time. get_sql_data joins the same fifteen fields back in the same order, formatting
 * the date with mysqldate. The date helpers share one Calendar field, caln. dateyear, datemonth
 * and mysqldate create it on first use, while get_local_time replaces it with a new instance on
 * each path it takes.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class payment implements Serializable{
    String str;
    String index;
    String notice;
    Date d_ate;
    Integer kind;
    String pro_index;
    Integer phs_index;
    String mat_index;
    Date cupdate;
    Date lupdate;
    String person;
    String add_by;
    String del_by;
    Integer Del;
    Calendar caln;
    String dindex="";
    String sync_index="";
    String srch_txt;
    Integer idd=0;
    int ddate=0;
    String car_index;
    String task_index;
    String omat_index;
    String vindex;
    String mount;
    String company;
    public payment() {
    }
    /**
     * Returns the calendar year of the date, or 1 for null.
     */
    Integer dateyear(Date _date){
        if(_date == null) return 1;
        if(caln == null) caln = Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.YEAR);
    }
    /**
     * Returns Calendar's zero-based month, where January is 0 and December is 11, or 1 for null.
     */
    Integer datemonth(Date _date){
        if(_date == null) return 1;
        if(caln == null) caln = Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.MONTH);
    }
    /**
     * Expects at least 10 fields. A line with more than 10 is read as the full 15-field form that
     * get_sql_data produces. Splitting with limit -1 keeps trailing empty fields, so a line ending
     * in "##" still yields its last, empty field. Non-numeric kind, phase or Del fields make
     * Integer.valueOf throw NumberFormatException, and a line with 11 to 14 fields throws
     * ArrayIndexOutOfBoundsException; nothing here catches either.
     */
    public void set_sql_date(String dtes){
        String[] dte=dtes.split("##",-1);
        index=dte[0];
        mount=dte[1];
        notice=dte[2];
        // Passing a null Date makes get_local_time parse the string instead of shifting a date.
        d_ate = get_local_time(null, dte[3]);
        str=dte[4];
        kind=Integer.valueOf(dte[5]);
        pro_index=dte[6];
        phs_index=Integer.valueOf(dte[7]);
        mat_index=dte[8];
        omat_index=dte[9];
        if(dte.length > 10){
            person=dte[10];
            dindex=dte[11];
            add_by=dte[12];
            Del=Integer.valueOf(dte[13]);
            vindex=dte[14];
        } else {
            person="";
            add_by="";
            Del=0;
            vindex="";
            // Shorter lines get dindex built from the month and then the year, joined with no
            // separator. For a date in month index 2 of year Y, the result is "2" followed by Y.
            dindex= datemonth(d_ate).toString()+ dateyear(d_ate).toString();
        }
    }
    /**
     * Writes the fields in the order set_sql_date reads them, so a line produced here always takes
     * the 15-field branch when read back. Null String fields are written as the text "null".
     */
    public String get_sql_data()
    {
        return index+"##"+mount.toString()+"##"+notice+"##"+mysqldate(d_ate)+"##"+
                str+"##"+ kind + "##" + pro_index + "##" + phs_index + "##" + mat_index + "##" +omat_index+
                "##"+person+"##"+dindex+"##"+add_by+"##"+Del+"##"+vindex;
    }
    /**
     * Pads an integer to two English digits, so 7 becomes "07" and 12 stays "12".
     */
    String dmode(Integer dte){
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        return String.format(Locale.ENGLISH,"%02d",dd);
    }
    /**
     * Builds "yyyy-MM-dd HH:mm:ss", adding 1 to Calendar's zero-based month. A null date, or one
     * whose year is 1 or lower, gives "0001-01-01" with no time part.
     */
    String mysqldate(Date _date){
        if(_date == null) return "0001-01-01";
        if(caln == null) caln = Calendar.getInstance();
        caln.setTime(_date);
        if(caln.get(Calendar.YEAR)>1) return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH)+1) + "-" + dmode(caln.get(Calendar.DAY_OF_MONTH)) + " " +
                dmode(caln.get(Calendar.HOUR_OF_DAY)) +
                ":" + dmode(caln.get(Calendar.MINUTE)) +
                ":" + dmode(caln.get(Calendar.SECOND)); else return "0001-01-01";
    }
    /**
     * With sdte null, returns dte shifted by ddate milliseconds, which is the same instant while
     * ddate stays 0. Otherwise it picks the parse pattern from the first separator found: "-",
     * then "/", then ",", each with a time part when ":" is present. A string with none of these,
     * any parse failure, or a null dte together with a null sdte returns the current time.
     */
    public Date get_local_time(Date dte,String sdte){
        try {
            if(sdte==null){
                caln = Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
            if(sdte.contains("-")){
                if(sdte.contains(":")){
                    // SimpleDateFormat built without a locale or time zone parses with the device
                    // defaults.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                }
            }
            if(sdte.contains("/")){
                if(sdte.contains(":")){
                    Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                }
            }
            if(sdte.contains(",")){
                if(sdte.contains(":")){
                    Date date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND,ddate);
                    return caln.getTime();
                }
            }
            return new Date();
        } catch(Exception ex){
            return new Date();
        }
    }
}
