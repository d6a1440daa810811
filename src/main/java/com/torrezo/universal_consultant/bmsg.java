package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class bmsg implements Serializable, Comparable<bmsg> {

    String index = "", sender_id = "", txt = "",company="",reciever_id,pro_index,sync_index="";
    String name;
    String[] files = new String[0];
    Integer phs_index,Del=0,idd=0,kind2,kind=0;
    Date d_ate, cupdate;
    Calendar caln = Calendar.getInstance();
    boolean sent = false, recieved = false, read = false,alerted=false;int ddate = 0;

    @Override
    public int compareTo(bmsg another) {
        // Messages without a date sort first; Long.compare avoids the overflow a subtraction of
        // times could cause.
        return Long.compare(d_ate == null ? Long.MIN_VALUE : d_ate.getTime(), another.d_ate == null ? Long.MIN_VALUE : another.d_ate.getTime());
    }
    /**
     * Five "^^"-separated fields. txt must not contain "^^" and file names must not contain ",".
     */
    public String get_mysql_data() {
        return index + "^^" + sender_id + "^^" + txt + "^^" + mysqldate(d_ate) + "^^" + TextUtils.join(",", files);
    }

    public void set_mysql_data(String dtes) {
        // Files are cleared first, so a null or empty row leaves no files but the other fields
        // unchanged.
        files = new String[0];
        if (dtes == null  || dtes.equals(""))
            return;
        // The ^ is a regex anchor, hence the escapes; -1 keeps a trailing empty files field. A row
        // with fewer than five fields throws out of this method.
        String[] dte = dtes.split("\\^\\^", -1);


        index = dte[0];
        sender_id = dte[1];
        txt = dte[2];
        d_ate = get_local_time(null, dte[3]);
        if (!dte[4].equals(""))
            files = dte[4].split(",", -1);
        else
            files = new String[0];
    }
    /**
     * Unlike appointment, a parse failure or an unrecognised format gives null rather than the
     * current time.
     */
    public Date get_local_time(Date dte, String sdte) {
        try {
            if (sdte == null) {
                caln = Calendar.getInstance();
                caln.setTime(dte);

                caln.add(Calendar.MILLISECOND, ddate);
                return caln.getTime();
            } else if (sdte.contains("0001-01-01"))
                return null;

            else if (sdte.contains("-")) {
                if (sdte.contains(":")) {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            } else if (sdte.contains("/")) {
                if (sdte.contains(":")) {
                    Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            } else if (sdte.contains(",")) {
                if (sdte.contains(":")) {
                    Date date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                } else {
                    Date date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                    caln = Calendar.getInstance();
                    caln.setTime(date);
                    caln.add(Calendar.MILLISECOND, ddate);
                    return caln.getTime();
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }
    String dmode(Integer dte) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        return String.format("%02d", dd);
    }
    /**
     * Both sentinels contain "0001-01-01", so either reads back as null.
     */
    String mysqldate(Date _date) {
        if (_date == null)
            return "0001-01-01";

        if (caln == null)
            caln = Calendar.getInstance();
        caln.setTime(_date);

        if (caln.get(Calendar.YEAR) > 1)
            return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DATE)) + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
        else
            return "0001-01-01 00:00:00";
    }
}
