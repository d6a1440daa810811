/*
 * Holds one contract's terms, contact details and the ids of its payments, and converts them to
 * and from a single ^^-separated string. get_sql_data writes the fields in a fixed order that
 * set_sql_data reads back by position. Months and added months share field 1, joined by _, and
 * field 14 holds the payment count, followed by that many ids. get_cost and get_paid total the
 * referenced entries in ofice.payments, splitting them by kind, and the date helpers format
 * through the instance's own Calendar.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class contract implements Serializable {
    Calendar caln=Calendar.getInstance();
    float months_count;
    float add_months_count;
    float visit_count;
    String acstrt;
    String acend;
    float cost;
    float paid;
    float remain;
    int ddate;
    String kind;
    String nmbr;
    float mount;
    String owner;
    String pro_index;
    String contractor="";
    String cmobile="";
    String cemail="";
    String monicibility_eng="";
     String d_ate="";
    String cend="";
    /**
     * Defaults to an empty array, so get_sql_data writes a count of 0 and the payment loops do
     * nothing.
     */
    String[] payments=new String[0];
    public contract()
    {
        acend=acstrt=cend="";
        months_count=visit_count=add_months_count=0;
    }
    public String get_sql_data()
    {
        // months_count 12 and add_months_count 2 give field 1 as 12.0_2.0, since floats
        // concatenate with a decimal part. With no payments, the count field 0 is followed by ^^
        // and an empty join.
        return kind+"^^"+months_count+"_"+add_months_count+"^^"+nmbr+"^^"+mount+"^^"+paid+"^^"+remain+"^^"+d_ate.toString()+"^^"+contractor+"^^"+cmobile+"^^"+cemail+"^^"+visit_count+"^^"+cend+"^^"+acstrt+"^^"+acend+"^^"+payments.length+"^^"+TextUtils.join("^^", payments);
    }
    Float get_cost(office ofice)
    {
        try
        {
            // A positive stored mount is returned as is, leaving the cost and paid fields
            // untouched. Otherwise both are recomputed from the payments.
            if (mount>0.0f)
                return mount;
            cost = 0.0f;
            paid = 0.0f;
            for (int ii = 0; ii < payments.length; ii++) {
                try {

                    payment pmnt = ofice.payments.get(payments[ii]);
                    // Kind 1 adds to paid and any other kind adds to cost, so amounts of 500 (kind
                    // 2) and 200 (kind 1) leave cost 500 and paid 200. An id missing from
                    // ofice.payments yields null, and the inner catch skips just that entry.
                    if (pmnt.kind == 1)
                        paid += Float.valueOf(pmnt.mount);
                    else
                        cost += Float.valueOf(pmnt.mount);
                } catch (Exception ex) {

                }


            }

            return cost;
        }
        catch (Exception ex)
        {
            return cost;
        }
    }
        /**
         * Runs the same totals as get_cost but without the mount shortcut, and returns paid.
         */
        Float get_paid(office ofice)
        {
            cost = 0.0f;
            paid = 0.0f;
            for (int ii = 0; ii < payments.length; ii++) {
    try {
            payment pmnt = ofice.payments.get(payments[ii]);
            if (pmnt.kind == 1)
                paid += Float.valueOf(pmnt.mount);
            else
                cost += Float.valueOf(pmnt.mount);
        } catch (Exception ex) {

        }


    }

            return paid;
        }
    Integer dateyear(Date _date)
    {
        // A null date gives 1 rather than a real year.
        if(_date==null)
            return 1;
        if(caln==null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        return caln.get(Calendar.YEAR);

    }
    Integer datemonth(Date _date)
    {
        if(_date==null)
            return 1;
        if(caln==null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        // Zero-based, as Calendar.MONTH is, so January returns 0.
        return caln.get(Calendar.MONTH);

    }
    String dmode(Integer dte)
    {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        Integer dd = Integer.valueOf(nf.format(dte));
        return String.format(Locale.ENGLISH,"%02d",dd);
    }

    String mysqldate(Date _date)
    {
        if(_date==null)
            return "0001-01-01";
        if(caln==null)
            caln = Calendar.getInstance();
        caln.setTime(_date);
        if(caln.get(Calendar.YEAR)>1)
            return caln.get(Calendar.YEAR)+"-"+dmode(caln.get(Calendar.MONTH)+1)+"-"+dmode(caln.get(Calendar.DAY_OF_MONTH))+" "+dmode(caln.get(Calendar.HOUR_OF_DAY))+":"+dmode(caln.get(Calendar.MINUTE))+":"+dmode(caln.get(Calendar.SECOND));
        return "0001-01-01";
    }


    public void set_sql_data(String dtes,int ddatee)
    {

        // A parse error stops at the failing field. Fields assigned before it keep their new
        // values, and the rest keep their old ones.
        try
        {
            ddate=ddatee;
            // The -1 limit keeps trailing empty fields, so an empty cemail or cend still holds its
            // position.
            String[] dte=dtes.split("\\^\\^",-1);
            kind=dte[0];
            // Strings without _ in field 1 carry months only, so added months are taken as 0.
            if (dte[1].contains("_")) {
                String[] mm=dte[1].split("_",-1);
                months_count = Float.valueOf(mm[0]);
                add_months_count = Float.valueOf(mm[1]);
            } else {
                months_count = Float.valueOf(dte[1]);
                add_months_count = 0.0f;
            }

            nmbr=dte[2];
            mount=Float.valueOf(dte[3]);
            paid=Float.valueOf(dte[4]);
            remain=Float.valueOf(dte[5]);
            d_ate=dte[6];
            contractor=dte[7];
            cmobile=dte[8];
            cemail=dte[9];
            visit_count = Float.valueOf(dte[10]);
            cend=dte[11];
            this.acstrt=dte[12];
            this.acend=dte[13];
            // An empty count field resets payments to an empty array, while a count of 0 leaves
            // the existing array in place.
            if (!dte[14].equals("")) {
                int nn = Integer.valueOf(dte[14]);
                if (nn > 0) {
                    payments = new String[nn];
                    // payment ids follow the count field
                    for (int ii = 0; ii <= nn - 1; ii++){
                        payments[ii] = dte[ii + 15];
                    }

                }
            }
            else
            {
                payments=new String[0];
            }
        } catch (Exception ex)
        {
        }
    }

}
