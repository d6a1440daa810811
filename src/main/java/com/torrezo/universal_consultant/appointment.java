package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Appointment record exchanged as one "##"-separated row, ordered by idd.
 */
public class appointment implements Serializable, Comparable<appointment> {
    String index = "";
    String emp_index = "";
    String str = "";
    String summary = "";
    String pro_index = "";
    String clnt_index = "";
    String cur_folder="";
    Date d_ate;
    /**
     * One Calendar shared by the formatting and parsing methods, which overwrite it, so one
     * instance should not be used from several threads at once.
     */
    Calendar caln = Calendar.getInstance();
    Integer alerted = 0;
    Integer idd = 0, period = 0, status = 0, kind = 0, ddate = 0;
    boolean checked = false, whatsup_sent = false, email_sent = false,locked=false;
    String[] folders = new String[0];

    @Override
    public int compareTo(appointment another) {
        return idd.compareTo(another.idd);
    }
    /**
     * Writes yyyy-MM-dd HH:mm:ss with two-digit parts. A null date, or year 1 or earlier, gives
     * "0001-01-01", which get_local_time reads back as null.
     */
    String mysqldate(Date _date) {
        if (_date == null)
            return "0001-01-01";

        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);

        if (caln.get(Calendar.YEAR) > 1)
            return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DATE)) +
                    " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
        else
            return "0001-01-01";
    }
    String mysqlonlydate(Date _date) {
        if (_date == null)
            return "0001-01-01";

        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);

        if (caln.get(Calendar.YEAR) > 1)
            return  caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" +  dmode(caln.get(Calendar.DATE)) ;
        else
            return "0001-01-01";
    }
    /**
     * Pads to two digits, e.g. 7 becomes "07".
     */
    String dmode(Integer dte) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        return String.format("%02d", dd);
    }
    /**
     * Unlike mysqldate, the hour is not padded: 9 stays "9".
     */
    String mysqlhour(Date _date) {
        if (_date == null)
            return "";

        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        if (caln.get(Calendar.YEAR) > 1)
            return String.valueOf(caln.get(Calendar.HOUR_OF_DAY));
        else
            return "00";
    }
    String mysqlminute(Date _date) {
        if (_date == null)
            return "";

        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        if (caln.get(Calendar.YEAR) > 1)
            return String.valueOf(caln.get(Calendar.MINUTE));
        else
            return "00";
    }
    /**
     * Needs d_ate set. A partial day counts as a full one: 36 hours ahead is 1.5 days, which gives
     * 2.
     */
    public Integer get_remain_time() {
        Date now = new Date();
        // remaining days, rounded up
        float prd = (d_ate.getTime() - now.getTime()) / (float) (1000 * 60 * 60 * 24);
        int days = (int) prd;
        if (prd != days)
            days++;


        return days;
    }

    /**
     * Stores and returns 2 if checked, 1 if d_ate has passed, otherwise 0. Needs d_ate set unless
     * checked.
     */
    public Integer get_status() {
        if (checked)
            status = 2;
        else if (d_ate.getTime() - new Date().getTime() < 0)
            status = 1;
        else
            status = 0;

        return status;
    }
    public String  get_status_string(lang lng) {
        if (checked)
            return lng.lng[104];
        else if (d_ate.getTime() - new Date().getTime() > 0)
            return lng.lng[103];
        else
            return lng.lng[102];

    }


    /**
     * Sixteen fields in the order set_sql_data reads them. Text fields must not contain "##" and
     * folder names must not contain ",", or the fields shift on reading.
     */
    public String get_sql_data() {
        String whatssent = "False", emailsent = "False", checked_str = "False";
        if (whatsup_sent)
            whatssent = "True";
        if (email_sent)
            emailsent = "True";
        if (checked)
            checked_str = "True";
        return index + "##" + pro_index + "##" + clnt_index  + "##" + emp_index+ "##" + str + "##" + summary +
                "##" + period.toString() + "##" + mysqldate(d_ate)  +"##" + mysqlhour(d_ate)  + "##" + mysqlminute(d_ate) +
                "##" +whatssent + "##" + emailsent + "##" + checked_str + "##" + status.toString() + "##" + kind.toString() + "##" + TextUtils.join(",", folders);
    }


    public void set_sql_data(String dtes) {

        // The -1 limit keeps trailing empty fields, so dte[15] exists even when there are no
        // folders.
        String[] dte=dtes.split("##",-1);
        // A short or malformed row stops at the first failing field; fields set before it take new
        // values, the rest keep old ones.
        try {

            index = dte[0];
            pro_index = dte[1];
            clnt_index = dte[2];
            emp_index = dte[3];
            str = dte[4];
            summary = dte[5];
            period = Integer.valueOf(dte[6]);
            // Fields 8 and 9 are not read back, since dte[7] already holds the time.
            d_ate=get_local_time(null, dte[7]);



            if (dte[10].equals("True"))
                whatsup_sent = true;
            else
                whatsup_sent = false;

            if (dte[11].equals("True"))
                email_sent = true;
            else
                email_sent = false;

            if (dte[12].equals("True"))
                checked = true;
            else
                checked = false;


            status = Integer.valueOf(dte[13]);
            kind = Integer.valueOf(dte[14]);
            if (!dte[15].equals(""))
                folders = dte[15].split(",");
            else
                folders = new String[0];
            // Replaces the status just read from dte[13] with one computed from checked and d_ate.
            get_status();
        } catch (Exception ex) {
        }
    }
    /**
     * Picks the pattern by separator and adds ddate milliseconds. "0001-01-01" gives null, an
     * unknown format gives the current time, and a null string shifts dte instead.
     */
    public Date get_local_time(Date dte,String sdte) throws ParseException {
        if (sdte==null)
        { caln = Calendar.getInstance();
            caln.setTime(dte);

            caln.add(Calendar.MILLISECOND, ddate);
            return caln.getTime();
        }
        else if (sdte.contains("0001-01-01"))
            return null;
        else if (sdte.contains("-"))
        {
            if (sdte.contains(":"))
            {
                Date date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
            else
            {
                Date date=new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }
        else if (sdte.contains("/"))
        {
            if (sdte.contains(":"))
            {
                Date date=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
            else
            {
                Date date=new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }
        else if (sdte.contains(","))
        {
            if (sdte.contains(":"))
            {
                Date date=new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
            else
            {
                Date date=new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                caln = Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }
        else
        {
            return new Date();

        }
    }
}
