/*
 * Holds one material record and converts it to and from an "@@"-separated string whose fields sit
 * at fixed positions 0 to 35, plus a shorter "##" voucher form. get_sql_data writes the positions
 * in order and set_sql_data reads the same positions back. Nested provider and report entries are
 * joined with "!^!" and handled by their own get_sql_data and set_sql_data. Dates go out through
 * mysqldate and come back through get_local_time, which shifts each parsed date by ddate. The date
 * helpers share the Calendar in caln and set its time before each read.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class material implements Serializable{
    String index="";
    String mtindex="";
    String str="";
    String notice="";
    String unit="";
    String type_index="";
    String brand="";
    String alternative="";
    String pro_index="";
    String v_index="";
    String user1="";
    String user2="";
    String user3="";
    String user4="";
    String addby ="";
    String delby ="";
    String company ="";
    String imgindex ="";
    Date d_ate;
    Date d_ate1;
    Date d_ate2;
    Date d_ate3;
    Date d_ate4;
    Date lupdate;
    Date cupdate1;
    Date strt;
    // offset in milliseconds added to every parsed date
    int ddate;
    Integer phs_index =0;
    Integer percentage =0;
    Integer kind =0;
    Integer state =0;
    Integer del =0;
    float amount =0;
    float cost =0;
    float period =0;
    float tax =0;
    float total =0;
    float retention =0;
    float paid=0;
    float remain=0;
    /**
     * Shared by dateyear, datemonth, mysqldate and get_local_time; the first three recreate it
     * when it is null.
     */
    Calendar caln=Calendar.getInstance();
    provider cur_provider=new provider();
    String[] folders=new String[0];
    String[] payments=new String[0];
    /**
     * Keyed by each provider's own index, so entries with the same index collapse to the last one
     * loaded, and the sorted key order sets the order they are written in.
     */
    TreeMap<String, provider> providers=new TreeMap<>();
    TreeMap<String, report> reports=new TreeMap<>();

    /**
     * Field order must match the indices read in set_sql_data; an empty provider, payment or
     * report list still leaves its slot, so two "@@" sit next to each other.
     */
    public String get_sql_data(){
        String dte= index +"@@"+ str +"@@"+mtindex+"@@"+unit+"@@"+brand+"@@"+alternative+"@@"+type_index+"@@"+
                notice + "@@"+mysqldate(d_ate)+"@@"+ amount + "@@"+ cost + "@@"+ imgindex + "@@"+pro_index + "@@"+
                phs_index.toString() + "@@"+cur_provider.get_sql_data()+
                "@@";
        // Each entry gets a leading "!^!" and replaceFirst then strips the first one; for entries
        // A and B, "!^!A!^!B" becomes "A!^!B".
        if(providers.size()>0){
            String prvs="";
            for (Map.Entry<String, provider> entry : providers.entrySet()) {
                prvs= prvs+"!^!"+entry.getValue().get_sql_data();
            }
            dte+= prvs.replaceFirst("!\\^!","");
        }
        dte+= "@@";
        if (payments.length >0) {
            dte+=String.join("!^!",payments);
        }
        dte+="@@"+kind.toString()+"@@";
        if(reports.size()>0){
            String reps="";
            for (Map.Entry<String, report> entry : reports.entrySet()) {
                reps= reps+"!^!"+entry.getValue().get_sql_data();
            }
            dte+= reps.replaceFirst("!\\^!","");
        }
        // Positions 19 to 22 hold d_ate1 to d_ate4, which get_state reads as progress markers.
        dte+="@@"+mysqldate(d_ate1);
        dte+="@@"+mysqldate(d_ate2);
        dte+="@@"+mysqldate(d_ate3);
        dte+="@@"+mysqldate(d_ate4);
        dte+="@@"+user1;
        dte+="@@"+user2;
        dte+="@@"+user3;
        dte+="@@"+user4;
        dte+="@@"+ period;
        dte+="@@"+ percentage.toString();
        dte+="@@"+ addby;
        dte+="@@"+ mysqldate(strt);
        dte+="@@"+ mysqldate(lupdate);
        dte+="@@"+ tax;
        dte+="@@"+ total;
        dte+="@@"+ v_index;
        dte+="@@"+ retention;
        return dte;
    }

    Integer dateyear(Date _date){
        if (_date==null) return 1;
        if(caln==null){
            caln=Calendar.getInstance();
        }
        caln.setTime(_date);
        return caln.get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH is zero-based, so January gives 0; a null date gives 1, the same value as
     * February.
     */
    Integer datemonth(Date _date){
        if (_date==null) return 1;
        if(caln==null){
            caln=Calendar.getInstance();
        }
        caln.setTime(_date);
        return caln.get(Calendar.MONTH);
    }

    /**
     * Pads to two digits through an English-locale round trip, so 7 becomes "07"; callers pass
     * month, day, hour, minute and second values.
     */
    String dmode(Integer dte)
    {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd= Integer.valueOf(nf.format(dte));
        return String.format(Locale.ENGLISH, "%02d", dd);
    }

    /**
     * A null date, or one whose year is 1 or less, is written as the "0001-01-01" marker, which
     * get_local_time reads back as null.
     */
    String mysqldate(Date _date){
        if (_date==null) return "0001-01-01";
        if(caln==null){
            caln=Calendar.getInstance();
        }
        caln.setTime(_date);
        // Month is shifted by one because Calendar counts from zero: March is 2 and is written as
        // "03".
        if(caln.get(Calendar.YEAR)>1) return caln.get(Calendar.YEAR)+"-"+ dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+
                dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND));
        else return "0001-01-01";
    }

    /**
     * The string needs at least 36 "@@" fields or indexing throws; the -1 limit keeps trailing
     * empty fields so positions stay aligned. Numeric fields throw NumberFormatException if they
     * are empty or not numbers.
     */
    public void set_sql_data(String dtes,int ddatee) {
        // Must be set before the first get_local_time call, since every parsed date is shifted by
        // it.
        ddate=ddatee;
        String[] dte=dtes.split("@@", -1);
        index = dte[0];
        str = dte[1];
        mtindex = dte[2];
        unit = dte[3];
        brand = dte[4];
        alternative = dte[5];
        type_index = dte[6];
        notice = dte[7];
        d_ate = get_local_time(null,  dte[8]);
        amount = Float.valueOf(dte[9]);
        cost = Float.valueOf(dte[10]);
        imgindex = dte[11];
        pro_index = dte[12];
        phs_index = Integer.valueOf(dte[13]);
        cur_provider.set_sql_data(dte[14],ddate);
        // Collections are replaced, so loading into an existing object drops entries from an
        // earlier load.
        providers=new TreeMap<>();
        reports=new TreeMap<>();
        payments=new String[0];
        if (!dte[15].equals("")) {
            // Each piece is one provider record, parsed with the same time offset as the parent.
            String[] mts =dte[15].split("!\\^!");
            for (int ii=0;ii<=mts.length-1;ii++) {
                provider prv = new provider();
                prv.set_sql_data(mts[ii],ddate);
                providers.put(prv.index,prv);
            }
        }
        if (!dte[16].equals("")) {
            payments=dte[16].split("!\\^!");
        }
        kind = Integer.valueOf(dte[17]);
        if (!dte[18].equals("")) {
            String[] mts =dte[18].split("!\\^!");
            for (int ii=0;ii<=mts.length-1;ii++) {
                report rep = new report();
                rep.set_sql_data(mts[ii],ddate);
                // These are set after the report parses itself, so they overwrite whatever the
                // report read with the parent material's indices.
                rep.pro_index=pro_index;
                rep.phs_index=phs_index;
                rep.omat_index=mtindex;
                rep.mat_index=index;
                reports.put(rep.index,rep);
            }
        }
        d_ate1 = get_local_time(null,  dte[19]);
        d_ate2 = get_local_time(null,  dte[20]);
        d_ate3 = get_local_time(null,  dte[21]);
        d_ate4 = get_local_time(null,  dte[22]);
        user1 = dte[23];
        user2 = dte[24];
        user3 = dte[25];
        user4 = dte[26];
        period = Float.valueOf(dte[27]);
        percentage = Integer.valueOf(dte[28]);
        addby = dte[29];
        strt = get_local_time(null,  dte[30]);
        lupdate = get_local_time(null,  dte[31]);
        tax = Float.valueOf(dte[32]);
        total = Float.valueOf(dte[33]);
        v_index=dte[34];
        retention = Float.valueOf(dte[35]);
    }

    /**
     * Six fields in a fixed order that set_voucher_data reads back by position.
     */
    String get_voucher_data(){
        return index + "##" + mtindex + "##" + amount + "##" + cost + "##" + pro_index + "##" + phs_index.toString();
    }

    void set_voucher_data(String dts){
        // Without a limit, trailing empty fields are dropped, so an empty pro_index or phs_index
        // leaves fewer than six parts and indexing throws.
        String[] dte=dts.split("##");
        index=dte[0];
        mtindex=dte[1];
        amount=Float.valueOf(dte[2]);
        cost=Float.valueOf(dte[3]);
        pro_index=dte[4];
        phs_index=Integer.valueOf(dte[5]);
    }

    /**
     * The highest-numbered non-null date wins: with d_ate1 and d_ate3 set, the result is 3. The
     * local variable hides the state field, which stays unchanged.
     */
    Integer get_state(){
        Integer state=0;
        if(d_ate4!=null) state=4;
        else if(d_ate3!=null) state=3;
        else if(d_ate2!=null) state=2;
        else if (d_ate1!=null) state=1;
        return state;
    }

    /**
     * With sdte null, dte itself is shifted by ddate; a null dte makes setTime throw, and the
     * catch then returns the current time.
     */
    public Date get_local_time(Date dte,String sdte){
        Date date = new Date() ;
        try {
            if (sdte==null) {
                caln=Calendar.getInstance();
                caln.setTime(dte);
                caln.add(Calendar.MILLISECOND, ddate);
                return caln.getTime();
            }
            // Checked first so the placeholder written by mysqldate comes back as null instead of
            // a parsed date.
            if (sdte.contains("0001-01-01")) return null;
                // The separator is chosen by the first match in the order '-', '/', ','; a ':'
                // anywhere selects the pattern with hours, minutes and seconds.
                if (sdte.contains("-")) {
                    if (sdte.contains(":")) {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    } else {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }
                } else if (sdte.contains("/")) {
                    if (sdte.contains(":")) {
                        date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    } else {
                        date = new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }
                } else if (sdte.contains(",")) {
                    if (sdte.contains(":")) {
                        date = new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    } else {
                        date = new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
                        caln=Calendar.getInstance();
                        caln.setTime(date);
                        caln.add(Calendar.MILLISECOND, ddate);
                        return caln.getTime();
                    }
                }
        } catch (Exception e) { }
        // Reached when parsing fails or no known separator is present, so bad input gives the
        // current time rather than an error.
        return new Date();
    }

}
