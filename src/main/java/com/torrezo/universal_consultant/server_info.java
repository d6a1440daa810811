/*
 * Carries server connection settings (address, ports, messages, versions and links) along with
 * date helpers. get_local_time parses a date string in one of three separator styles and shifts it
 * by ddate milliseconds. It returns null for the "0001-01-01" placeholder, for strings with no
 * known separator, and on any failure. mysqldate writes that placeholder for a null date, so
 * between them an absent date round-trips as null.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class server_info implements Serializable {
    String ip = "";
    String msg1 = "";
    String msg2 = "";

    String port1 = "";
    String port2 = "";
    String port3 = "";
    String notice = "";
    Float ver;
    Float ver1;
    Float ver2;
    String main_url;
    String android_link;
    String ios_link;


    /**
     * Defaults to 0, so parsed dates are not shifted unless something assigns it.
     */
    int ddate = 0;
    /**
     * Shared by get_local_time, which replaces it, and mysqldate, which resets its time before
     * reading.
     */
    Calendar caln = Calendar.getInstance();

    // parses the date string and shifts it by the stored offset in milliseconds
    public Date get_local_time(Date dte, String sdte)
    {
        try {
            Date date ;
            // A null Date here makes setTime throw, and the catch returns null.
            if (sdte == null) {
                caln = Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND, ddate);
                return  caln.getTime();
            }
            // Any string containing the placeholder, even with a time after it, yields null before
            // parsing.
            if (sdte.contains("0001-01-01"))
            {return null;}

            // Hyphen, slash and comma are tried in that order, and a colon selects the pattern
            // with a 24-hour time.
            if (sdte.contains("-")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                }
            }
            else if (sdte.contains("/")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                }
            }
            else if (sdte.contains(",")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return  caln.getTime();
                }
            }


        }
        catch (Exception ex)
        {
            return null;
        }
        return null;
    }
    String dmode (Integer dte)
    {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd= Integer.valueOf(nf.format(dte));
        // Pads to two digits, so 5 becomes "05".
        return String.format(Locale.ENGLISH, "%02d", dd);
    }
    String mysqldate (Date _date)
    {
        if(_date==null)
        {return "0001-01-01";}
        if(caln==null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        // Years not above 1 fall back to the placeholder; the month gets +1 because Calendar
        // counts from 0.
        if (caln.get(Calendar.YEAR)>1)
            return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+
                    " "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+
                    ":"+dmode(caln.get(Calendar.SECOND)) ;
        else
            return "0001-01-01";

    }
}
