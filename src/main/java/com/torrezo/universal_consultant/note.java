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

    Calendar caln =  Calendar.getInstance();
    Integer del = 0;
    Date d_ate;
    Date lupdate;
    Date cupdate;
    int ddate;
    Integer idd = 0;
    Integer nsort;

    String dmode(Integer xx) {
        NumberFormat df1 = NumberFormat.getInstance(Locale.ENGLISH);
        xx = Integer.valueOf(df1.format(xx));
        return String.format("%02d", xx);
    }

    @Override
    public int compareTo(note xx) {
        try{
            switch (nsort) {
                case 0:
                    return xx.lupdate.compareTo(this.lupdate);
                case 1:
                    return xx.d_ate.compareTo(this.d_ate);
                case 2:
                    return xx.str.compareTo(this.str);
                case 3:
                    return Integer.valueOf(xx.str).compareTo(Integer.valueOf(this.str));
                default:
                    return xx.d_ate.compareTo(this.d_ate);
            }
        }catch (Exception ex){return Long.compare(xx.d_ate == null ? Long.MIN_VALUE : xx.d_ate.getTime(), d_ate == null ? Long.MIN_VALUE : d_ate.getTime());}
    }

    String mysqldate(Date _date) {
        if (_date != null) {
            if (caln==null){
                caln =  Calendar.getInstance();
            }
            caln.setTime(_date);

            if (caln.get(Calendar.YEAR) > 1) {
                String mosa = caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DAY_OF_MONTH));
                mosa = mosa + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
                return mosa;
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

    public String get_new_index(){
        try{
            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date reff = simpleDateFormat.parse("2020-01-01 00:00:00");
            long diff = now.getTime() - reff.getTime();
            diff = TimeUnit.MILLISECONDS.toSeconds(diff);
            return String.valueOf(diff);
        }catch (Exception ex){
            return "";
        }

    }

    public String mysqldateold2(Date dte)
    {
        if (dte==null){
            return "";
        }
        String pattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        String mysqlDateString = formatter.format(dte);
        return mysqlDateString;
    }
    String mysqldateold(Date _date) {

        if (_date.getYear() > 1) {
            return _date.getYear() + "-" + _date.getMonth() + "-" + _date.getDay();
        } else {
            return "0001-01-01";

        }
    }

    public String get_sql_data(){

        String ssql = index + "%/%" + user_id + "%/%" + str + "%/%" + content + "%/%" +
                mysqldate(d_ate);
        return ssql;
    }
    public void set_sql_data(String sdata){

        cupdate=null;

        String[] all_data = sdata.split("%/%",-1);
        index = all_data[0];
        user_id = all_data[1];
        str = all_data[2];
        content = all_data[3];
        try{
            d_ate = get_local_time(null,all_data[4]);
        }catch (Exception ex){}

        if (d_ate == null) try{
            d_ate = new SimpleDateFormat("yyyy,MM,dd").parse(all_data[4]);
        }catch (Exception ex){}
    }

    public Date get_local_time(Date utc,String _date) throws ParseException {

        if (_date == null) {

            caln =  Calendar.getInstance();
            caln.setTime(utc);
            caln.add(Calendar.MILLISECOND,ddate);
            return caln.getTime();

        }

        if (_date.contains("0001-01-01")) {
            return null;
        }


        if (_date.contains("-")) {

            if (_date.contains(":")) {
                Date uuu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date uuu = new SimpleDateFormat("yyyy-MM-dd").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }

        if (_date.contains("/")) {
            if (_date.contains(":")) {
                Date uuu = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date uuu = new SimpleDateFormat("yyyy/MM/dd").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            }
        }

        if (_date.contains(",")) {
            if (_date.contains(":")) {
                    //2020,02,16 04:00:00
                Date uuu = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();
            } else {
                Date uuu = new SimpleDateFormat("yyyy,MM,dd").parse(_date);
                caln =  Calendar.getInstance();
                caln.setTime(uuu);
                caln.add(Calendar.MILLISECOND,ddate);
                return caln.getTime();

            }
        }
        return new Date();
    }

}
