/*
 * Holds one voucher record and converts it to and from a single "@@"-delimited text line of 21
 * fields, writing dates as "yyyy-MM-dd HH:mm:ss" and null dates as the placeholder "0001-01-01".
 * get_sql_data builds that line from the fields, the provider's own data and one line per
 * material; set_sql_data splits such a line back into fields, provider and materials. Date
 * formatting and parsing share the caln Calendar, and parsing shifts each parsed date by the ddate
 * millisecond offset, so set_sql_data stores that offset before it parses anything.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class voucher implements Serializable {

    /**
     * Separator placed between material lines in get_sql_data; copied from body.crLf by the
     * constructor.
     */
    String crLf;
    /**
     * Written into field 6 joined by "!^!".
     */
    String[] payments;
    String index = "";
    String str = "";
    String notice = "";
    provider cur_provider = new provider();
    Date d_ate;
    Float cost;
    Date d_ate1;
    Date d_ate2;
    Date d_ate3;
    Date d_ate4;
    String user1 = "";
    String user2 = "";
    String user3 = "";
    String user4 = "";
    Float period;
    Date strt;
    Date lupdate;
    Date cupdate;
    Integer stat;
    String addby = "";
    Integer Del;
    String delby = "";
    Integer idd;
    Float paid;
    Float remain;
    Integer phs_index;
    /**
     * Millisecond offset that get_local_time adds to each date it produces.
     */
    int ddate;
    Integer percentage;
    Integer getPercentage;
    String company = "";
    /**
     * Keyed by material index, so materials are written in key order; a repeated index read by
     * set_sql_data replaces the earlier entry.
     */
    TreeMap<String, material> materials= new TreeMap<String, material>();
    /**
     * Reused, and replaced when null, by all date helpers.
     */
    Calendar caln = Calendar.getInstance();

    /**
     * Boxed numbers start at zero so get_sql_data can call toString on cost, period and percentage
     * without a null.
     */
    public voucher() {
        getPercentage = 0;
        stat = 0;
        Del = 0;
        idd = 0;
        phs_index = 0;
        percentage = 0;
        cost = 0f;
        period = 0f;
        payments = new String[0];
        crLf = body.crLf;
    }

    public String get_sql_data() {
        String dte =  index + "@@" + str + "@@" + notice + "@@" + mysqldate(d_ate) + "@@" + cost.toString() + "@@";
        if(cur_provider!=null)
            dte+= cur_provider.get_sql_data();
        // The separator is written even without a provider, keeping later fields at fixed
        // positions.
        dte+="@@";
        if(payments!=null)
            dte+=TextUtils.join("!^!", payments);
        dte+="@@";
        dte+=mysqldate(d_ate1)+"@@";
        dte+=mysqldate(d_ate2)+"@@";
        dte+=mysqldate(d_ate3)+"@@";
        dte+=mysqldate(d_ate4)+"@@";
        dte+=user1+"@@";
        dte+=user2+"@@";
        dte+=user3+"@@";
        dte+=user4+"@@";
        dte+=period.toString()+"@@";
        dte+=percentage.toString()+"@@";
        dte+=addby+"@@";
        dte+=mysqldate(strt)+"@@";
        dte+=mysqldate(lupdate)+"@@";

        String mdte= "";
        if(materials.size()>0)
        {
            for (Map.Entry<String, material> entry : materials.entrySet())
                mdte+=crLf+entry.getValue().get_voucher_data();
            // Each material line was prefixed with crLf; dropping the first one leaves separators
            // only between lines.
            mdte=mdte.replaceFirst(crLf,"");
        }
        // Field 20 is last, so the line has no trailing "@@".
        dte+= mdte;        //20
        return dte;

    }



    /**
     * Checks from the fourth date down, so the highest set date wins: d_ate1 and d_ate2 set,
     * d_ate3 and d_ate4 null gives 2.
     */
    Integer get_state(){
        if(d_ate4 != null)
            return 4;
        if(d_ate3 != null)
            return 3;
        if(d_ate2 != null)
            return 2;
        if(d_ate1 != null)
            return 1;

        return 0;
    }

    float get_paid(){
        return 0;
    }

    float get_remain(){
        return 0;
    }

    /**
     * Sums the cost of every material; an empty map gives 0.
     */
    float cost() {
        float cst = 0;
        for (Map.Entry<String, material> entry : materials.entrySet())
        {
            cst+=entry.getValue().cost;
        }

        return cst;
    }

    /**
     * A null date yields 1 instead of a year.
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
     * Returns Calendar's zero-based month; a null date yields 1.
     */
    Integer datemonth(Date _date){
        if(_date==null)
            return 1;
        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.MONTH);
    }

    // Mode Date Digit
    String dmode(Integer dte){
        // Formats through an English NumberFormat, parses back, then zero-pads to two digits: 7
        // gives "07", 12 gives "12".
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));

        return String.format(Locale.ENGLISH, "%02d", dd);
    }

    String mysqldate(Date _date){
        if(_date==null)
            return "0001-01-01";
        if(caln==null)
            caln=Calendar.getInstance();
        caln.setTime(_date);
        // Years of 1 or less also produce the placeholder, which get_local_time reads back as
        // null.
        if(caln.get(Calendar.YEAR)>1){
            // Calendar months are zero-based, hence the +1.
            return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND));

        }else{
            return "0001-01-01";
        }
    }

    public void set_sql_data(String dtes, int dateOffset) {
        // Must be set before any get_local_time call below, since each one adds this offset.
        this.ddate = dateOffset;
        // Limit -1 keeps trailing empty fields, so an empty materials field still yields index 20;
        // a line with fewer than 21 fields throws.
        String[] dte = dtes.split("@@",-1);
        this.index = dte[0];
        this.str = dte[1];
        this.notice = dte[2];
        this.d_ate = get_local_time(null,dte[3]);
        this.cost = Float.valueOf(dte[4]);
        this.cur_provider.set_sql_data(dte[5], this.ddate);
        //Payments:
        this.payments = new String[0];
        // An empty field gives an empty array instead of one empty payment.
        if(!dte[6].equals(""))
            this.payments = dte[6].split("!\\^!",-1);
        this.d_ate1 = get_local_time(null,dte[7]);
        this.d_ate2 = get_local_time(null,dte[8]);
        this.d_ate3 = get_local_time(null,dte[9]);
        this.d_ate4 = get_local_time(null,dte[10]);
        this.user1=dte[11];
        this.user2 =dte[12];
        this.user3=dte[13];
        this.user4=dte[14];
        this.period = Float.valueOf(dte[15]);
        this.percentage =Integer.valueOf(dte[16]);
        this.addby = dte[17];
        this.strt = get_local_time(null,dte[18]);
        this.lupdate = get_local_time(null,dte[19]);
        // Materials:
        this.materials=new TreeMap<String, material>();
        if(!dte[20].equals("")) {
            // Accepts both "\n" and "\r\n" line endings.
            String[] mts = dte[20].split("\\r?\\n", -1);
            for (int i = 0; i <= mts.length - 1; i++) {
                material mt = new material();
                mt.set_voucher_data(mts[i]);
                this.materials.put(mt.index, mt);
            }
        }


    }

    /**
     * With a null string, shifts dte by ddate; otherwise chooses a pattern by the separator found
     * ("-", "/" or ","), with time if ":" is present, then shifts the parsed date by ddate; the
     * placeholder yields null.
     */
    public Date get_local_time(Date dte, String sdte) {

        try{
            if(sdte==null)
            {
                this.caln = Calendar.getInstance();

                this.caln.setTime(dte);
                this.caln.add(Calendar.MILLISECOND,this.ddate);
                return this.caln.getTime();

            }else if(sdte.contains("0001-01-01")){
                return null;
            }else if(sdte.contains("-")){

                if (sdte.contains(":")){
                    Date date = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").parse(sdte);

                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);

                    return this.caln.getTime();

                }else{
                    Date date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);
                    return this.caln.getTime();
                }

            }else if(sdte.contains("/")){

                if (sdte.contains(":")){
                    Date date = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss").parse(sdte);

                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);
                    return this.caln.getTime();

                }else{
                    Date date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);
                    return this.caln.getTime();
                }

            }else if(sdte.contains(",")){

                if (sdte.contains(":")){
                    Date date = new SimpleDateFormat( "yyyy,MM,dd HH:mm:ss").parse(sdte);

                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);
                    return this.caln.getTime();

                }else{
                    Date date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                    this.caln = Calendar.getInstance();
                    this.caln.setTime(date);
                    this.caln.add(Calendar.MILLISECOND,this.ddate);
                    return this.caln.getTime();
                }
            }

        }catch (Exception e){}

        // Reached when no separator matches or parsing throws, giving the current time.
        return new Date();
    }

}
