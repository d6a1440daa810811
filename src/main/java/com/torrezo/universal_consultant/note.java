/*
 * Holds one user note and converts it to and from a single "%/%"-separated text record.
 * `get_sql_data` writes the date through `mysqldate`, and `set_sql_data` reads it back through
 * `get_local_time`, which shifts parsed dates by `ddate` milliseconds. Both date methods share the
 * `caln` field as a scratch calendar. `compareTo` sorts notes in descending order by the field
 * chosen in `nsort`.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class note  implements Serializable, Comparable<note> {



    String index = "";
    String user_id = "";
    String str = "";
    String content = "";
    String add_by = "";
    String del_by = "";
    String sync_index = "";

    /**
     * A scratch calendar shared by `mysqldate` and `get_local_time`. `get_local_time` replaces it
     * on each parse.
     */
    Calendar caln =  Calendar.getInstance();
    Integer del = 0;
    Date d_ate;
    Date lupdate;
    Date cupdate;
    /**
     * A millisecond offset added to every date that `get_local_time` produces. It defaults to 0.
     */
    int ddate;
    Integer idd = 0;
    /**
     * Must be set before sorting. A null value makes the `switch` throw, and `compareTo` then
     * falls back to comparing dates.
     */
    Integer nsort;

    /**
     * Zero-pads a calendar field to two digits, for example 7 becomes "07" and 14 stays "14".
     * Callers pass only months, days, hours, minutes and seconds.
     */
    String dmode(Integer dte) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        dte = Integer.valueOf(nf.format(dte));
        return String.format("%02d", dte);
    }

    /**
     * Returns `another` compared with `this`, so larger values sort first: a note dated later
     * comes before an earlier one.
     */
    @Override
    public int compareTo(note another) {
        try{
            switch (nsort) {
                case 0:
                    return another.lupdate.compareTo(this.lupdate);
                case 1:
                    return another.d_ate.compareTo(this.d_ate);
                case 2:
                    return another.str.compareTo(this.str);
                case 3:
                    // Parses `str` as an integer. A non-numeric `str` throws
                    // `NumberFormatException`, and the catch below orders the pair by date
                    // instead.
                    return Integer.valueOf(another.str).compareTo(Integer.valueOf(this.str));
                default:
                    return another.d_ate.compareTo(this.d_ate);
            }
        }catch (Exception ex){return Long.compare(another.d_ate == null ? Long.MIN_VALUE : another.d_ate.getTime(), d_ate == null ? Long.MIN_VALUE : d_ate.getTime());}
    }

    /**
     * Gives "0001-01-01" for a null date and "0001-01-01 00:00:00" for year 1 or earlier.
     * Otherwise it builds "yyyy-MM-dd HH:mm:ss", for example "2021-03-05 14:07:09". The month gets
     * +1 because `Calendar.MONTH` counts from 0.
     */
    String mysqldate(Date _date) {
        if (_date != null) {
            if (caln==null){
                caln =  Calendar.getInstance();
            }
            caln.setTime(_date);

            if (caln.get(Calendar.YEAR) > 1) {
                String dts = caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DAY_OF_MONTH));
                dts = dts + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
                return dts;
            } else {
                return "0001-01-01 00:00:00";
            }
        } else {
            return "0001-01-01";
        }
    }

    public String get_str(){
            return str;
    }

    public String get_index() {
            return index;
    }

    /**
     * Returns the whole seconds between a fixed reference moment, parsed in the default time zone,
     * and now, as a decimal string. Two calls within the same second return the same value, and a
     * parse failure returns "".
     */
    public String get_new_index(){
        try{
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date ref_date = simpleDateFormat.parse("2020-01-01 00:00:00");
            long diff = now.getTime() - ref_date.getTime();
            diff = TimeUnit.MILLISECONDS.toSeconds(diff);
            return String.valueOf(diff);
        }catch (Exception ex){
            return "";
        }

    }

    /**
     * Formats with a 24-hour pattern and returns "" for a null date.
     */
    public String mysqldateold2(Date dte)
    {
        if (dte==null){
            return "";
        }
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(dte);
    }
    String mysqldateold(Date _date) {

        if (_date.getYear() > 1) {
            return _date.getYear() + "-" + _date.getMonth() + "-" + _date.getDay();
        } else {
            return "0001-01-01";

        }
    }

    /**
     * Writes index, `user_id`, `str`, `content` and date in that order. None of these values may
     * contain "%/%", or `set_sql_data` will split them into the wrong fields.
     */
    public String get_sql_data(){

        return index + "%/%" + user_id + "%/%" + str + "%/%" + content + "%/%" +
                mysqldate(d_ate);
    }
    /**
     * Expects at least four fields. Fewer make the assignments below throw
     * `ArrayIndexOutOfBoundsException`, which is not caught here.
     */
    public void set_sql_data(String sdata){

        cupdate=null;

        // A limit of -1 keeps trailing empty strings, so an empty `content` still occupies its
        // slot.
        String[] all_data = sdata.split("%/%",-1);
        index = all_data[0];
        user_id = all_data[1];
        str = all_data[2];
        content = all_data[3];
        try{
            // If parsing throws, or the fifth field is missing, `d_ate` keeps its previous value
            // instead of becoming null. The fallback below then runs only if that previous value
            // was null.
            d_ate = get_local_time(null,all_data[4]);
        }catch (Exception ex){}

        // For the "0001-01-01" placeholder, `get_local_time` returns null and this parse also
        // fails, so `d_ate` stays null.
        if (d_ate == null) try{
            d_ate = new SimpleDateFormat("yyyy,MM,dd").parse(all_data[4]);
        }catch (Exception ex){}
    }

    /**
     * The format is chosen by the separator found first in this order: '-', then '/', then ','. A
     * ':' adds the time part. Every parsed result is shifted by `ddate` ms; for example
     * "2021-03-05" with `ddate` 3600000 gives 01:00 local time that day.
     */
    public Date get_local_time(Date dte,String sdte) throws ParseException {

        // With no string, `dte` must be non-null; it is only shifted by `ddate`.
        if (sdte == null) {

            caln =  Calendar.getInstance();
            caln.setTime(dte);
            caln.add(Calendar.MILLISECOND,ddate);
            return caln.getTime();

        }

        // The placeholder date written by `mysqldate` for missing values comes back as null.
        if (sdte.contains("0001-01-01")) {
            return null;
        }


        if (sdte.contains("-")) {

            if (sdte.contains(":")) {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }

        if (sdte.contains("/")) {
            if (sdte.contains(":")) {
                Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }

        if (sdte.contains(",")) {
            if (sdte.contains(":")) {
                    //2020,02,16 04:00:00
                Date date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                caln =  Calendar.getInstance();
                caln.setTime(date);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();

            }
        }
        // A string with none of the three separators yields the current time, without the `ddate`
        // shift.
        return new Date();
    }

}
