/*
 * Converts between date strings and local Dates for a record with its own timestamps.
 * get_local_time parses a string in one of several layouts, or takes a given Date, and shifts the
 * result by ddate milliseconds. mysqldate formats a Date back into yyyy-MM-dd HH:mm:ss. Both work
 * through the caln field, which get_local_time replaces with a fresh Calendar on each conversion.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class branch  implements Serializable {
    String index = "";
    Date d_ate, cupdate, lupdate;String str;
    Calendar caln=Calendar.getInstance();
    String del_by="", add_by="";
    /**
     * ddate is the offset in milliseconds added to every time get_local_time returns; 0 leaves
     * times unchanged.
     */
    Integer del = 0, idd = 0;int ddate=0;
    public Date get_local_time(Date dte,String sdte)  {
        try
        {
            // With no string, dte itself is shifted; a null dte then fails inside setTime and the
            // catch returns null. Otherwise the layout is picked by separator, checked in the
            // order hyphen, slash, comma.
            if (sdte==null)
            { caln = Calendar.getInstance();caln.setTime(dte);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime(); }
            else if (sdte.contains("0001-01-01"))
                return null;
            else if (sdte.contains("-"))
            {
                // A colon adds the time part; for example "2020-01-02 10:00:00" with ddate 3600000
                // yields 11:00:00 that day.
                if (sdte.contains(":"))
                {
                    Date date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
                else
                {
                    Date date=new SimpleDateFormat("yyyy-MM-dd").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
            }
            else if (sdte.contains("/"))
            {
                if (sdte.contains(":"))
                {
                    // The slash and comma layouts read hours with hh, the 1 to 12 clock field,
                    // while the hyphen layout uses HH.
                    Date date=new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
                else
                {
                    Date date=new SimpleDateFormat("yyyy/MM/dd").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
            }
            else if (sdte.contains(","))
            {
                if (sdte.contains(":"))
                {
                    Date date=new SimpleDateFormat("yyyy,MM,dd hh:mm:ss").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
                else
                {
                    Date date=new SimpleDateFormat("yyyy,MM,dd").parse(sdte);caln = Calendar.getInstance();caln.setTime(date);caln.add(Calendar.MILLISECOND,ddate);return caln.getTime();
                }
            }

        } catch (Exception ex) {
        }
        // Reached on any parse failure, which the empty catch swallows, and for strings containing
        // none of the three separators.
        return null;
    }
    String dmode(Integer dte)
    {
        NumberFormat nf= NumberFormat.getInstance(Locale.ENGLISH);
        // Pads to two digits after an English-locale format and parse, so 9 becomes "09".
        Integer dd=   Integer.valueOf(nf.format(dte));

        return String.format("%02d",dd);

    }
    String mysqldate(Date _date) {
        if (_date==null)
            return "0001-01-01";

        if (caln==null)
            caln= Calendar.getInstance();
        caln.setTime(_date);

        // Years up to 1 return the same "0001-01-01" marker as null, which get_local_time maps
        // back to null.
        if (caln.get(Calendar.YEAR)>1)
            return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DATE))+" "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND));
        else
            return "0001-01-01";

    }

}
