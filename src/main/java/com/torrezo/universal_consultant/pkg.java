/*
 * Holds one record as plain fields (names, contact details, credentials, server and FTP settings,
 * dates and size figures) and converts dates between text and Date. get_local_time turns stored
 * date text into a Date shifted by ddate milliseconds, and mysqldate writes a Date back as
 * "yyyy-MM-dd HH:mm:ss" text. Both methods work through the shared caln field, so one instance
 * should not run them from several threads at once.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class pkg implements Serializable {
    String company_name="";
    String company="";
    String username="";
    String password="";
    String mobile="";
    String email="";
    String con_system="";
    String packag="";
    String cost="";
    String paid="";
    String sqlserver="";
    String ftpserver="";
    String tcpserver="";
    String img_index="";
    String ftpuser="";
    String ftppass="";
    String ftppath="";
    String port="";
    String country="";
    String kind="";
    String idd="";
    String android_link="";
    String ios_link="";
    String app_type="";
    String url="";
    String header="";
    /**
     * Offset in milliseconds added to every date get_local_time returns; zero leaves times
     * unchanged and a negative value moves them earlier.
     */
    int ddate=0;
    int tcpport =0;
    Date d_ate;
    Date start;
    Date e_nd;
    Date pstart;
    Date pend;
    Float maxusers;
    Float remain_size;
    Float used_size;
    Float login_kind;
    /**
     * Working calendar shared by both date methods; get_local_time swaps in a fresh instance on
     * each conversion, while mysqldate only sets its time.
     */
    Calendar caln=Calendar.getInstance();
    // Parses a date in one of the supported separator formats and shifts it by ddate milliseconds
    public Date get_local_time(Date dte,String sdte){
        try {
            // A null string means the caller already holds a Date, so only the ddate shift is
            // applied; a null dte makes setTime throw, and the catch then returns null.
            if (sdte==null)
            {
                caln=Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND,ddate);
                return  caln.getTime();
            }else if (sdte.contains("0001-01-01")){
                return null;
            }else if (sdte.contains("-")){
                // The separator picks the pattern and a colon adds the time part, e.g. "2021-03-05
                // 14:03:09" parses as 5 March 2021 at 14:03:09 before the shift.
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
                // Text with none of the three separators is not parsed.
                return null;
            }
        }
        catch (Exception ex)
        {
            // Parse errors are swallowed, so callers get null for the empty marker and for
            // malformed text alike.
            return null;
        }
    }

    /**
     * Zero-pads a number to two digits, e.g. 7 becomes "07", after formatting it in the English
     * locale and reading it back.
     */
    String dmode(Integer dte){
        NumberFormat nf=NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd=Integer.valueOf(nf.format(dte));
        return String.format("%02d",dd);
    }
    /**
     * Null gives the date-only "0001-01-01" marker, which get_local_time maps back to null.
     */
    String mysqldate(Date _date){
        if (_date==null){
            return "0001-01-01";}
        if(caln==null){
            caln=Calendar.getInstance();
        }
        caln.setTime(_date);
        // Calendar months count from zero, hence the +1; a year of 1 or less falls back to the
        // marker, e.g. 5 March 2021 14:03:09 gives "2021-03-05 14:03:09".
        return caln.get(Calendar.YEAR)>1?caln.get(Calendar.YEAR)+"-"+
                dmode((caln.get(Calendar.MONTH))+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+
                dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+
                dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND)):"0001-01-01";
    }

}
