/*
 * Holds one employee contract and converts it to and from a single string whose fields are joined
 * by "!^!". get_sql_data writes six text fields, then six dates through mysqldate, then the four
 * counters joined by dots, then the payment count and the payments. set_sql_data splits that
 * string back apart and parses each date with get_local_time, which shifts every parsed date by
 * ddate milliseconds. Every date helper works on the shared caln calendar.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class emp_contract implements Serializable {
    /**
     * Scratch calendar shared by the date helpers; get_local_time replaces it and the others
     * overwrite its time, so it never carries state between calls.
     */
    Calendar caln = Calendar.getInstance();

    String index = "";
    String emp_index = "";
    String salary = "";
    String id_nr = "";
    String pass_nr = "";
    String nationalty = "";

    Date cstrt;
    Date cend;
    Date res_end;
    Date lsen_end;
    Date pass_end;
    Date birth_date;
    /**
     * Written as one dot-joined field; set_sql_data reads them back only when that field contains
     * a dot.
     */
    Integer cend_n = 0;
    Integer res_end_n = 0;
    Integer lsen_end_n = 0;
    Integer pass_end_n = 0;
    String[] payments = new String[0];

    /**
     * A null date gives 1 instead of a year.
     */
    Integer dateyear(Date _date){
        if(_date==null)
            return 1;

        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.YEAR);
    }

    /**
     * The result is zero-based as Calendar.MONTH, so January is 0, and a null date gives 1.
     */
    Integer datemonth(Date _date){
        if(_date==null)
            return 1;

        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.MONTH);
    }

    /**
     * Pads a calendar field to two digits, e.g. 7 becomes "07" and 12 stays "12".
     */
    String dmode(Integer dte){
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd=Integer.valueOf(nf.format(dte));
        return String.format(Locale.ENGLISH,"%02d",dd);
    }

    /**
     * Produces "yyyy-MM-dd HH:mm:ss", adding 1 to the zero-based month, e.g. 5 March 2021 14:07:09
     * gives "2021-03-05 14:07:09". A null date or a year of 1 or less gives the "0001-01-01"
     * marker, which get_local_time turns back into null.
     */
    String mysqldate(Date _date){
        if (_date==null)
            return "0001-01-01";
        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);

        if(caln.get(Calendar.YEAR)>1) {
            return caln.get(Calendar.YEAR) + "-" + dmode(
                    caln.get(Calendar.MONTH)+1) + "-"
                    + dmode(caln.get(Calendar.DAY_OF_MONTH)) + " "
                    + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":"
                    + dmode(caln.get(Calendar.MINUTE)) + ":"
                    + dmode(caln.get(Calendar.SECOND));
        }

        return "0001-01-01";
    }

    /**
     * Field positions after splitting are: 0-5 text, 6-11 dates, 12 counters, 13 payment count, 14
     * onward payments. Payments are joined without a trailing separator, so with no payments the
     * string ends with "0!^!" followed by nothing.
     */
    public String get_sql_data(){
        String dte=index+"!^!";
        dte=dte+emp_index+"!^!"+salary+"!^!";
        dte=dte+id_nr+"!^!";
        dte=dte+pass_nr+"!^!";
        dte=dte+nationalty+"!^!";
        dte=dte+mysqldate(cstrt)+"!^!";
        dte=dte+mysqldate(cend)+"!^!";
        dte=dte+mysqldate(res_end)+"!^!";
        dte=dte+mysqldate(lsen_end)+"!^!";
        dte=dte+mysqldate(pass_end)+"!^!";
        dte=dte+mysqldate(birth_date)+"!^!";
        dte=dte+cend_n+"."+res_end_n+"."+lsen_end_n+"."+pass_end_n+"!^!";
        dte=dte+payments.length+"!^!";
        dte=dte+TextUtils.join("!^!",payments);
        return dte;
    }

    int ddate;
    /**
     * ddate is stored first because every get_local_time call below reads it. Splitting with -1
     * keeps trailing empty fields, so an empty last payment still counts. Any exception, such as
     * too few fields or a non-numeric count, is swallowed and leaves the fields assigned before
     * it.
     */
    public void set_sql_data(String dtes,int ddatee){
        try {
            ddate=ddatee;

            String[] dte = dtes.split("!\\^!", -1);

            index = dte[0];
            emp_index = dte[1];
            salary = dte[2];
            id_nr = dte[3];
            pass_nr = dte[4];
            nationalty = dte[5];
            cstrt=get_local_time(null,dte[6]);
            cend=get_local_time(null,dte[7]);
            res_end=get_local_time(null,dte[8]);
            lsen_end=get_local_time(null,dte[9]);
            pass_end=get_local_time(null,dte[10]);
            birth_date=get_local_time(null,dte[11]);

            // Without a dot, field 12 is taken as the payment count, payments start at field 13,
            // and the counters keep their current values.
            if(!dte[12].contains(".")) {
                int nn=Integer.valueOf(dte[12]);
                if (nn > 0) {
                    payments = new String[nn];
                    for (int ii = 0; ii <= nn - 1; ii++) {
                        payments[ii] = dte[ii + 13];
                    }
                } else
                    payments = new String[0];
            }else{
                String[] ends = dte[12].split("\\.", -1);
                cend_n = Integer.valueOf(ends[0]);
                res_end_n =Integer.valueOf(ends[1]);
                lsen_end_n =Integer.valueOf(ends[2]);
                pass_end_n =Integer.valueOf(ends[3]);
                // The count now sits one field later, e.g. a count of 2 reads payments from fields
                // 14 and 15.
                int nn=Integer.valueOf(dte[13]);
                if (nn > 0) {
                    payments = new String[nn];
                    for (int ii = 0; ii <= nn - 1; ii++) {
                        payments[ii] = dte[ii + 14];
                    }
                } else
                    payments = new String[0];
            }
        }catch(Exception e){}
    }

    public emp_contract() {

    }

    /**
     * With sdte null, shifts dte by ddate milliseconds. Otherwise it picks a pattern by separator
     * ("-", "/" or ",") and by whether a ':' appears, parses in the default time zone, and applies
     * the same shift. A string with none of those separators, or a parse failure, falls through to
     * the current time.
     */
    public Date get_local_time(Date dte, String sdte){
        try {
            if(sdte==null) {
                caln = Calendar.getInstance();
                caln.setTime(dte);
                // ddate is a millisecond offset, e.g. 3600000 moves the date one hour later.
                caln.add(Calendar.MILLISECOND, ddate);
                return caln.getTime();
            }else{
                // Matched with contains, so "0001-01-01 00:00:00" also gives null.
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

        // Returns the current time when nothing matched or parsing threw.
        return new Date();
    }
}
