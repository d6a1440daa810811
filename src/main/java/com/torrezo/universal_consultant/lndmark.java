/*
 * Holds one landmark and converts it to and from a "#"-separated string of n, e, d, zone, id and
 * str, read back in the same order. index and name are not part of the string.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;

public class lndmark implements Serializable {
    String index="";
    String n="";
    String e="";
    String d="";
    String zone="";
    String name,id="";
    String str="";

    public String get_mysql_data(){
        String sep="#";
        String dte=n;
        dte=dte+sep+e;
        dte=dte+sep+d;
        dte=dte+sep+zone;
        dte=dte+sep+id;
        dte=dte+sep+str;
        return dte;
    }

    public void set_mysql_data(String dtes){
        if ((dtes!=null)&&(!dtes.equals(""))) {
            // Splitting with -1 keeps an empty trailing str, so six parts are always read; fewer
            // than six throws.
            String[] dte = dtes.split("#", -1);
            n = dte[0];
            e = dte[1];
            d = dte[2];
            zone  = dte[3];
            id  = dte[4];
            str = dte[5];
        }
    }
}
