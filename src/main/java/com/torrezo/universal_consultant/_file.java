/*
 * Describes one uploaded file record made of index strings, upload names and an extension. get_str
 * flattens key fields into a "^^"-separated line stamped with the current time by mysqldate, which
 * reads and reuses the shared Calendar in body.caln. The extension drives both is_image and
 * get_file_icon, and compareTo sorts records by index2.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class _file implements Serializable, Comparable<_file> {
    String index, pth;
    String g_up_filename = "", up_filename = "" , str = "",notice="0",pro_index="",filename="",ext="",phs_index="",tsk_index="",folder="";
    String user_index="",addby="";
    String lupdate;
    Date cupdate;
    Integer alerted=0,index2=0;
    /**
     * Fields appear as index, g_up_filename, up_filename, str, then the current time as yyyy-MM-dd
     * HH:mm:ss; a null index is written as the text null.
     */
    String get_str() {

        return index + "^^" + g_up_filename + "^^" + up_filename + "^^" + str + "^^" + mysqldate(new Date());

    }
    @Override
    public int compareTo(_file another) {
        // Orders ascending by index2, which starts at 0; a null index2 on either side throws
        // NullPointerException.
        return index2.compareTo(another.index2);
    }

    boolean is_image()
    {
        // Lowercases first, so ".JPG" counts as an image; a null ext throws here, while
        // get_file_icon checks for null.
        switch (ext.toLowerCase()) {
            case ".png":
            case ".jpg":
            case ".jpeg":
            case ".gif":
            case ".bmp":
                return  true;
            default:
                return false;
        }

    }
    String dmode(Integer dte) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        // Round-trips the number through an English formatter and back, then pads it: 7 becomes
        // "7", then 7, then "07".
        Integer dd = Integer.valueOf(nf.format(dte));

        return String.format("%02d", dd);
    }
    String mysqldate(Date _date) {
        if (_date == null)
            return "0001-01-01";

        // body.caln is created on first use and shared, so each call overwrites its time.
        if (body.caln == null)
            body.caln = Calendar.getInstance();
        body.caln.setTime(_date);

        // Years of 1 or earlier give the same "0001-01-01" marker as null; MONTH is zero-based, so
        // January (0) prints as 01.
        if (body.caln.get(Calendar.YEAR) > 1)
            return body.caln.get(Calendar.YEAR) + "-" + dmode(body.caln.get(Calendar.MONTH) + 1) + "-" + dmode(body.caln.get(Calendar.DATE)) + " " + dmode(body.caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(body.caln.get(Calendar.MINUTE)) + ":" + dmode(body.caln.get(Calendar.SECOND));
        else
            return "0001-01-01";
    }
    int get_file_icon() {
        if (ext == null)
            return R.drawable.file;
        // The match is exact and case-sensitive, and any extension not listed gets the generic
        // file icon.
        switch (ext) {
            case ".png":
            case ".jpg":
            case ".jpeg":
            case ".gif":
            case ".bmp":
                return R.drawable.png;
            case ".mp3":
            case ".wav":
            case ".ogg":
            case "midi":
                return R.drawable.mp3;
            case ".txt":
            case ".c":
            case ".cpp":
            case ".xml":
            case ".py":
            case ".json":
            case ".log":
                return R.drawable.txt;
            case ".pdf":
                return R.drawable.pdf;
            case ".doc":
            case ".docx":
                return R.drawable.doc;
            case ".ppt":
            case ".pptx":
                return R.drawable.ppt;
            case ".xls":
            case ".xlsx":
                return R.drawable.xls;
            case ".jar":
            case ".zip":
            case ".rar":
            case ".gz":
                return R.drawable.zip;
            case ".dwg":
            case "dxf":
                return R.drawable.dwg;
            case ".html":
            case ".htm":
            case ".js":
            case ".php":
            case ".jsp":
                return R.drawable.html;


            default:
                return R.drawable.file;
        }
    }



}
