/*
 * Holds one progress report with an author, text, percentage, timestamp and folder list, and
 * converts it to and from a text row whose fields are joined by "#%#". get_sql_data writes seven
 * fields, formatting the date with mysqldate and joining the folders with commas. set_sql_data
 * reads them back in the same order, parsing the date through get_local_time with the millisecond
 * offset ddate. phs_index, pro_index, omat_index, mat_index and cur_folder are not part of the
 * row. All date helpers share the one Calendar in caln.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class report implements Serializable {
    String index = "";
    String user_id = "";
    Integer phs_index = 0;
    String str = "";
    String content = "";
    Integer percentage = 0;
    Date d_ate;
    String pro_index="";
    String omat_index="";
    String mat_index="";
    int ddate;
    String cur_folder="";
    /**
     * Starts as an empty array rather than null, so TextUtils.join in get_sql_data has something
     * to join.
     */
    String[] folders=new String[0];
    Calendar caln = Calendar.getInstance();

    public String get_sql_data() {
        // Folders {"a","b"} become the last field "a,b", and an empty array becomes an empty
        // field. percentage must be non-null, or toString throws.
        return index + "#%#" + user_id + "#%#" +
                str + "#%#" + content + "#%#" + percentage.toString() + "#%#" + mysqldate(d_ate)+"#%#"+TextUtils.join(",", folders);
    }

    Integer dateyear(Date _date) {
        if (_date == null) {
            return 1;
        }
        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.YEAR);
    }

    /**
     * The result is Calendar's zero-based month; a null date yields 1.
     */
    Integer datemonth(Date _date) {
        if (_date == null) {
            return 1;
        }
        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.MONTH);
    }

    String dmode(Integer dte) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        // Locale.ENGLISH keeps the padded digits Western, so 9 becomes "09".
        return String.format(Locale.ENGLISH, "%02d", dd);
    }

    String mysqldate(Date _date) {
        if (_date == null) {
            return "0001-01-01";
        }
        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        // Years not above 1 fall back to the date-only placeholder; the month gets +1 because
        // Calendar counts from 0.
        if (caln.get(Calendar.YEAR) > 1)
            return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DAY_OF_MONTH)) +
                    " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) +
                    ":" + dmode(caln.get(Calendar.SECOND));
        else
            return "0001-01-01";

    }

    public void set_sql_data(String dtes, int ddatee) {
        // Stored before parsing because get_local_time adds it to the date below.
        ddate = ddatee;
        // The -1 limit keeps a trailing empty folders field; the row needs seven fields, or the
        // indexing below throws.
        String[] dte = dtes.split("#%#", -1);
        index = dte[0];
        user_id = dte[1];
        str = dte[2];
        content = dte[3];
        percentage = Integer.valueOf(dte[4]);
        this.d_ate = get_local_time(null, dte[5]);
        // An empty field maps to an empty array, because splitting "" would give one empty folder
        // name.
        if (dte[6].equals(""))
            folders = new String[0];
        else
            folders = dte[6].split(",", -1);
    }

    // parses the date string and shifts it by the stored offset in milliseconds
    public Date get_local_time(Date dte, String sdte) {
        try {
            Date date;
            if (sdte == null) {
                caln = Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND, ddate);
                return caln.getTime();
            }
            // The separator chooses the pattern, and a colon selects the variant with a time;
            // every variant here reads the hour on a 24-hour clock.
            if (sdte.contains("-")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            } else if (sdte.contains("/")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            } else if (sdte.contains(",")) {
                if (sdte.contains(":")) {
                    date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            }


        } catch (Exception ex) {
            // Any parse failure yields the current time instead of throwing.
            return new Date();
        }
        // A string with none of the three separators also yields the current time.
        return new Date();
    }
}
