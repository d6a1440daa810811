/*
 * Holds a record with lists of parents and files, and converts it to and from one "^^"-separated
 * string through get_str and set_str. Only index, str, pth, parents, files and folder go into that
 * string; the other fields stay out of it. Sorting uses index2.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.util.Date;

public class f_older implements Serializable, Comparable<f_older> {
    String index="";
    String str="";
    String pth="";
    String pro_index="";
    String notice="0";
    String phs_index="";
    String tsk_index="";
    String folder="";
    String user_index="";

    String[] files=new String[0];
    String[] parents=new String[0];

    boolean visible=true;
    Date cupdate;

    Integer index2=0;

    @Override
    public int compareTo(f_older fld) {
        // Ordering uses index2 alone, and a null index2 on either side throws.
        return index2.compareTo(fld.index2);
    }

    String get_str(){
        String dte=index+"^^";
        dte=dte+str+"^^";
        dte=dte+pth+"^^";
        dte=dte+get_parnets()+"^^";
        dte=dte+get_files()+"^^";
        dte=dte+folder;
        return dte;
    }

    void set_str(String dte){
        // The limit of -1 keeps empty trailing fields, so "7^^a^^p^^1,2^^^^x" gives parents 1 and
        // 2, no files and folder x. Fewer than five fields throws.
        String[] dts=dte.split("\\^\\^",-1);
        index=dts[0];
        str=dts[1];
        pth=dts[2];
        if(!dts[3].equals(""))
            parents=dts[3].split(",",-1);
        else
            parents=new String[0];
        if(!dts[4].equals(""))
            files=dts[4].split(",",-1);
        else
            files=new String[0];
        // The folder field is optional, so a string with only five fields still loads.
        if(dts.length>5)
            folder=dts[5];
    }

    String get_parnets(){
        // Joins the parents with commas; an empty array gives an empty string, which set_str reads
        // back as no parents.
        if(parents.length!=0) {
            String dts="";
            for (int ii = 0; ii <= parents.length - 1; ii++) {
                if(dts=="")
                    dts=parents[ii];
                else
                    dts=dts+","+parents[ii];
            }
            return dts;
        }else{
            return "";
        }
    }

    String get_files(){
        if(files.length!=0) {
            String dts="";
            for (int ii = 0; ii <= files.length - 1; ii++) {
                if(dts=="")
                    dts=files[ii];
                else
                    dts=dts+","+files[ii];
            }
            return dts;
        }else{
            return "";
        }
    }

}
