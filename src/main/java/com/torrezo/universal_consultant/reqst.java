/*
 * Holds one requirement entry and converts it to and from a row joined by "^^": index, checked
 * flag, count, comma-joined related phases and notice. The split pattern escapes "^" because split
 * takes a regex.
 */
package com.torrezo.universal_consultant;

import android.text.TextUtils;

import java.io.Serializable;

public class reqst implements Serializable {
    int index;
    boolean checked;
    int count;
    String[] related_phases ;
    String notice;

    public String get_mysql_data()
    {
        return index +"^^"+checked+"^^"+count+"^^"+TextUtils.join(",", related_phases) +"^^"+notice;
    }

    public void set_mysql_data(String dtes)
    {
        String[] dte = dtes.split("\\^\\^", -1);

        index = Integer.valueOf(dte[0]);
        // The flag is written as "true" or "false" and read case-insensitively.
        if(dte[1].equalsIgnoreCase("True"))
            checked = true;
        else
            checked = false;
        count = Integer.valueOf(dte[2]);
        if(!dte[3].equals(""))
            related_phases = dte[3].split(",",-1);
        else
            related_phases = new String[0];
        notice = dte[4];

    }
}
