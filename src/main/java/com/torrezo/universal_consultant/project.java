/*
 * Holds one consulting project: its dates, contact, contract, phases, files, folders, events and
 * appointments. Flat strings from storage are split into these fields by the set_ methods, and the
 * get_ methods join them back into the same delimited forms, using "^^" between fields and crLf or
 * "%/%" between records. Brief projects (is_breif) take their phase counts and delay or hold flags
 * from stored counters and the status string rather than from the phases map. Date parsing and
 * formatting share the caln field and shift parsed times by ddate milliseconds, so each call
 * resets caln before use.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class project implements Serializable, Comparable<project> {

	String str;
	String g_id;
	String owner;
	Date d_ate;
	Date lupdate;
	Date cupdate;
	String addby;
	String delby;
	String cur_folder = "";
	String owner_str = "";
	String status = "";
	String gr_parent;
	String kind;
	String bout;
	String br_index;
	String srch_keys = "";
	contract contra = new contract();
	lndmark lndmrk = new lndmark();
	String cont_name;
	String cont_adress;
	String cont_phone;
	String cont_email = "";
	/**
	 * Shared calendar reused by mysqldate, get_grp and get_local_time, each of which overwrites
	 * its time before reading it.
	 */
	Calendar caln = Calendar.getInstance();
	String sync_index = "";
	int del = 0;
	/**
	 * Millisecond offset added to every parsed time in get_local_time; set through set_contra_sql.
	 */
	int ddate = 0;
	String index;
	String address;
	String area = "";
	String plot_nr = "";
	String plot_nr2 = "";
	int size_kind = 0;
	int phases_count = 0;
	int is_archive = 0;
	int is_temp = 0;
	int main_phases_count = 0;
	int size_ = 0;
	int finished_phases_count = 0;
	String arch_index;
	float finance;
	Date finance_date;
	Date plot_date;
	String type_index = "1";
	String ftp_id;
	String ref_nr;
	boolean is_delay = false;
	boolean upload_files = false;
	boolean limit_direction = false;
	boolean is_breif = false;
	Integer[] smonths = new Integer[0];
	float period;
	String pth;
	ArrayList<reqst> requests = new ArrayList<reqst>();
	Map<String, _file> files = new TreeMap<String, _file>();
	TreeMap<String, event> events = new TreeMap<String, event>();
	TreeMap<String, appointment> appointments = new TreeMap<String, appointment>();
	TreeMap<String, appointment> meetings = new TreeMap<String, appointment>();
	TreeMap<String, appointment> inspections = new TreeMap<String, appointment>();
	/**
	 * Phases are looked up by the keys "1" to size in lock_phases, is_delay and is_hold, matching
	 * the keys that load_defaults creates.
	 */
	Map<String, phase> phases = new TreeMap<String, phase>();
	String brief_users = "";
	/**
	 * Selects the compareTo key: 0 last update, 1 date, 2 name, 3 name as a number.
	 */
	Integer psort = 0;
	TreeMap<String, f_older> folders = new TreeMap<String, f_older>();
	int idd = 0;
	/**
	 * Record separator used when joining files and folders for storage.
	 */
	String crLf = body.crLf;
	public String get_str()
	{
		return str;
	}
	public String get_index()
	{
		return index;
	}
	public project(){
		
	}
	/**
	 * Orders in descending order because it compares the other project to this one. For example,
	 * with psort 3 and names "10" and "9", 9 compared with 10 is negative, so "10" sorts first.
	 * Any exception, such as a null date or a name that is not a number, falls back to comparing
	 * d_ate.
	 */
	@Override
	public int compareTo(project prj) {
		try{
		    switch (psort){
		    case 0:
		        return prj.lupdate.compareTo(lupdate);
		    case 1:
		        return prj.d_ate.compareTo(d_ate);
		    case 2:
		        return prj.str.compareTo(str);
		    case 3:
		        return Integer.valueOf(prj.str).compareTo(Integer.valueOf(str));
		    default:
		    	return prj.d_ate.compareTo(d_ate);    
		    }
		}
		catch(Exception ex){
			return prj.d_ate.compareTo(d_ate);
		}
	}
	public void set_reqs_sql(String dtes, int ddatee){

	}
	/**
	 * Collects the user's phases that are neither checked nor alerted, re-keyed by phase index so
	 * they come back in that key order; returns null if any step throws.
	 */
	phase[] get_new_user_phase(String user_index){
		try{
		Map<String, phase> filterphases = new TreeMap<String, phase>();
        for (Map.Entry<String, phase> entry : phases.entrySet()) 
			if (entry.getValue().user_id.equals(user_index)&&!entry.getValue().check&&!entry.getValue().alerted)
				filterphases.put(entry.getValue().index, entry.getValue());
		return filterphases.values().toArray(new phase[0]);
		}catch(Exception ex){
			ex.getMessage();
			return null;
		}				
	}
		
	/**
	 * With all_phases false, keeps the user's own unchecked phases that have a start; with true,
	 * delegates ownership to phase.is_belong. Returns an empty array on any exception.
	 */
	phase[] get_user_phase(String user_index, boolean all_phases){
		try{
			ArrayList<phase> filterphases = new ArrayList<phase>();
	    	if (!all_phases){
	            for (phase phs : phases.values()) {
				if (phs.user_id.equals(user_index)&&!phs.check&&phs.strt!=null)
					filterphases.add(phs);
	            }
	    	}else{
	    		for (phase phs : phases.values()) {
					if (phs.is_belong(user_index))
						filterphases.add(phs);
	    		}
	    	}
	    	return filterphases.toArray(new phase[0]);
		}catch(Exception ex){
			System.out.print(ex.getMessage());
			return new phase[0];
		}
	}
	public void add_file_event( office ofice, int kind, String f_index,  String f_str){
		try{
		        event eve = new event();
		        // Event keys are the project index plus the current event count, so index "P7"
		        // with 3 events gives "P7_3".
		        eve.index = get_index() + "_" + events.size();
		        eve.user_id = ofice.cur_user.index;
		        eve.pro_index = index;
		        // Kind 0 logs an added file; every other kind logs a deletion.
		        if (kind==0)
		            eve.kind = "project_add_file";
		        else
		            eve.kind = "project_del_file";
		        eve.vars = f_str;
		        eve.d_ate = new Date();
		        events.put(eve.index, eve);
		    }
			catch(Exception ex){
				
			}
	}

	/**
	 * Kinds 0 to 3 map to add, delete, check and uncheck; delete records f_str, the others record
	 * a_index. Any other kind still stores the event, with its kind left unset.
	 */
	public void add_appoint_event(office ofice, int kind,  String a_index,  String f_str){
	    try{
	            event eve = new event();
	            eve.index = get_index() + "_" + events.size();
	            eve.user_id = ofice.cur_user.index;
	            eve.pro_index = index;
	            if (kind==0){
	                eve.kind = "project_add_appoint";
	                eve.vars = a_index;
	            }
	            else if(kind==1){
	                eve.kind = "project_del_appoint";
	                eve.vars = f_str;
	            }
	            else if(kind==2)  {
	                eve.kind = "project_check_appoint";
	                eve.vars = a_index;
	            }
                else if(kind==3){
                    eve.kind = "project_uncheck_appoint";
                    eve.vars = a_index;
                }

            eve.d_ate = new Date();
	            events.put(eve.index, eve);
	        }
	        catch( Exception ex){
	        
	        }
	}

	/**
	 * For an address like "3,12", looks up key 3 in lng.states and key 12 in lng.cities and joins
	 * them with " - ". It needs at least two comma parts, both numeric.
	 */
	public String get_short_address( lang lng){
	    if (address.contains(",")) {
	    	 
	        String[] parts = address.split(",", -1);
	        return lng.states.get(Integer.valueOf(parts[0])) + " - " + lng.cities.get(Integer.valueOf(parts[1]));
	    }
	    else
	        return address;
	}

	public String get_short_ticket(){
	    // Returns the text after the last "%/%", so "a%/%b%/%c" gives "c"; an address without the
	    // marker gives "".
	    if (address.contains("%/%")) {
	        String[] parts = address.split("%/%", -1);
	        return parts[parts.length-1];
	    }
	    return "";
	}

	int visible_phases_count(){
	    if (!is_breif)
	        return  phases.size();
	    else
	        return phases_count;
	}

	/**
	 * In full mode, counts checked phases; those sharing one phase index count once because the
	 * map is keyed by it.
	 */
	int checked_phases_count(){
		try{
		    if (!is_breif)
		    {
				Map<String, phase> filterphases = new TreeMap<String, phase>();
		        for (Map.Entry<String, phase> entry : phases.entrySet()) 
					if (entry.getValue().check)
						filterphases.put(entry.getValue().index,entry.getValue());
		        return filterphases.size();
		    }
		    else
		        return finished_phases_count;
		}
	    catch( Exception ex){
		    return 0;
	    }
	}

	/**
	 * Joins each request's get_mysql_data with no separator between them, so any delimiting must
	 * come from the request text itself.
	 */
	public String get_reqs_sql(){
	    String dte="";
	    if (requests.size() > 0)
	    {
	        dte = requests.get(0).get_mysql_data();
	        for (int ii = 1; ii <= requests.size() - 1; ii++)
	            dte = dte + requests.get(ii).get_mysql_data() ;
	    }
	    return dte;
	}
	/**
	 * Pads to two digits after an English-locale round trip, so 5 becomes "05" and 12 stays "12".
	 */
	String dmode(Integer dte){
	    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
		Integer dd = Integer.valueOf(nf.format(dte));
	    return String.format("%02d", dd);
	}
	String mysqldate(Date _date){
	// A null date gives a date-only value, while a year of 1 or less gives a full zero timestamp.
	if (_date == null)
	    return "0001-01-01";
	else
	{
	if (caln==null)
		caln= Calendar.getInstance();
	    caln.setTime(_date);
	    if (caln.get(Calendar.YEAR)>1)
	    	return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH) + 1) + "-" + dmode(caln.get(Calendar.DAY_OF_MONTH)) + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
	    else
		    return "0001-01-01 00:00:00";
	}
	}
	/**
	 * A user with previ 2, or listed in a phase's auto_access, unlocks that phase; anyone else is
	 * unlocked only on phases whose user_id is theirs. It expects keys "1" to size to be present.
	 */
	public void lock_phases(user usr){
		for (int ii = 0; ii <=phases.size() - 1; ii++){
			if (usr.previ != 2  &&  !phases.get(String.valueOf(ii+1)).auto_access.contains(usr.index))
				if(!phases.get(String.valueOf(ii+1)).user_id.equals(usr.index))
					phases.get(String.valueOf(ii+1)).locked = true;
				else
					phases.get(String.valueOf(ii+1)).locked = false;
			else
				phases.get(String.valueOf(ii+1)).locked = false;
			}
	}
	public void set_cont_sql(String dte){
	    // Expects at least four "^^" fields, in the order name, address, phone, email.
	    String[] parts = dte.split("\\^\\^", -1);
	    cont_name = parts[0];
	    cont_adress = parts[1];
	    cont_phone = parts[2];
	    cont_email = parts[3];
	}
	public void set_contra_sql(String dtes, int ddatee){
	    ddate = ddatee;
	    contra.set_sql_data( dtes,  ddate);
	}
	public String get_contra_sql(){
	    return "";
	    }

	/**
	 * Replaces the contract and puts phases_count blank visible phases under keys "1" to n.
	 * Existing phases with those keys are overwritten, and any with higher keys stay.
	 */
	public void load_defaults(){
		  contra = new contract();
		  contra.payments = new String[0];
		  contra.pro_index = index;
		    if (caln == null)
			caln= Calendar.getInstance();
			if (d_ate!=null)
				contra.d_ate = d_ate.toString();
		  for (int ii = 0; ii <=phases_count - 1; ii++){
			  phase ph = new phase();
			  ph.index = String.valueOf(ii+1);
			  ph.pro_kind = size_kind;
			  ph.pro_index = index;
			  ph.visible = true;
			  phases.put(ph.index,ph);
		  }
		  }
	public void set_folders(String dte){
		folders = new TreeMap<String, f_older>();
		if (!dte.equals("")){
			// Lines may end in \n or \r\n; index2 keeps the 1-based line position, and a line that
			// f_older cannot parse is skipped.
			String[] ffls = dte.split("\\r?\\n", -1);
			for (int ii = 0; ii <= ffls.length - 1; ii++){
				try{
				f_older fld = new f_older();
				fld.set_str(ffls[ii]);
				fld.index2 = ii + 1;
				fld.phs_index = "";
				fld.pro_index = index;
				folders.put(fld.index,fld);
				}catch (Exception ex){
					
				}
			}
		}
		}
	/**
	 * Reads the "^^"-separated record by position. Any failure in the outer block stops parsing
	 * but keeps the fields already set, so a record with fewer than 15 fields leaves events,
	 * limit_direction and the landmark untouched.
	 */
	public void set_br_data(String dte){
		try{
	    String[] parts = dte.split("\\^\\^", -1);
	    br_index = parts[0];
	    // Keeps the text after the first "_", so "t_4" gives "4".
	    type_index = parts[1].split("_", -1)[1];
	    phases_count = Integer.valueOf(parts[2]);
	    // Parsed with Integer.valueOf, so a value with a decimal point throws and ends parsing
	    // here.
	    finance = Integer.valueOf(parts[3]);
	    area = parts[5];
	    plot_nr = parts[6];
		// This inner block lets a bad date or size skip only these three fields; if parts[4]
		// fails, plot_date and size_ are not set either.
		try{
	    finance_date = get_local_time(null, parts[4]);
	    plot_date = get_local_time(null, parts[7]);
	    size_ = Integer.parseInt(parts[13]);}catch(Exception ex){};
	    plot_nr2 = parts[8];
	    if (!parts[9].equals("")){
			// Months are "_"-separated, and unparsable entries become null, so "1_x_3" gives [1,
			// null, 3].
			String[] mnths = parts[9].split("_", -1);
			 smonths= new Integer[mnths.length];
			 for (int i = 0; i<mnths.length; i++) {
			   try {
				   smonths[i] = Integer.parseInt(mnths[i]);
			   }
			   catch (NumberFormatException e) {
				   smonths[i] = null;
			   }
			 }
	    }
	    else
			 smonths= new Integer[0];
	    if (parts[10].equalsIgnoreCase("true"))
	        is_archive = 1;
	    else
	        is_archive = 0;
	    // A temp project also forces is_archive to 2, overriding what parts[10] set.
	    if (parts[11].equalsIgnoreCase("true"))
	    {
	        is_temp = 1;
	        is_archive = 2;
	    }
	    else
	        is_temp = 0;
	    arch_index = parts[12];
	    ref_nr = parts[14];
	    if (parts.length>15)
			if (!parts[15].equals(""))
				setevents(parts[15]);
			else
				events = new TreeMap<String, event>();
		else	
				events = new TreeMap<String, event>();
	    if (parts.length>16)
	    	if (!parts[16].equalsIgnoreCase("true"))
				limit_direction = true;
	    	else
	    		limit_direction = false;
	    if (parts.length>17)
	    	lndmrk.set_mysql_data(parts[17]);
		}catch(Exception ex){
			
		}
	}
	public void setevents(String dte){
	events = new TreeMap<String, event>();
	if (dte!=null && dte!=""){
		// Records are separated by "!^!", and each is keyed by the index that event.set_mysql_data
		// reads, so a repeated index keeps the last record.
		String[] dts = dte.split("\\!\\^\\!", -1);
		for (int ii=0; ii<=dts.length-1; ii++){
			event eve = new event();
			eve.set_mysql_data(dts[ii]);
			events.put(eve.index, eve);
	}
	}
	}
	public void setfiles(String dte){
		// Stored form is file lines, then "%/%", then folder lines; without the marker, the
		// folders are cleared.
		if (dte.contains("%/%")){
		   set_folders(dte.split("%/%", -1)[1]);
		   dte = dte.split("%/%", -1)[0];
		   }
		else
			folders = new TreeMap<String, f_older>();
		files = new TreeMap<String, _file>();
		String[] ffls = dte.split("\\r?\\n", -1);
		for (int ii = 0; ii <= ffls.length - 1; ii++)
		{
		String[] fles = ffls[ii].split("\\^\\^", -1);
		// Lines with fewer than six "^^" fields are skipped, but index2 still counts them, so it
		// reflects the source line.
		if (fles.length >= 6)
		{
		_file fle = new _file();
		fle.index2 = ii + 1;
		fle.index = fles[0];
		fle.g_up_filename = fles[1];
		fle.up_filename = fles[2];
		fle.str = fles[3];
		// The extension keeps the dot and takes the last one, so "plan.v2.pdf" gives ".pdf".
		if (fle.str.contains("."))
			fle.ext = fle.str.substring(fle.str.lastIndexOf("."));
		else
			fle.ext = "";
		fle.lupdate = fles[4];
		fle.notice = fles[5];
		if (fles.length > 6)
		    fle.folder = fles[6];
		if (fles.length > 7)
			fle.addby = fles[7];
		// Notice is limited to "0", "1" or "2"; anything else becomes "0".
		if (!fle.notice.equals("0") && !fle.notice.equals("1") && !fle.notice.equals("2"))
			fle.notice = "0";
		fle.pro_index = index;
		files.put(fle.index,fle);
		}
		}
	}
	/**
	 * Inverse of setfiles: files are sorted by _file's ordering, written with all eight fields,
	 * and always followed by "%/%" and the folders so setfiles can split them again. Missing
	 * lupdate and g_up_filename values are filled in on the stored file objects themselves.
	 */
	public String get_files()
	{
		if (files.size() != 0)
		{
		String fls = "";
		_file[] flss = files.values().toArray(new _file[0]);
		Arrays.sort(flss);
		for (int ii = 0; ii <= files.size() - 1; ii++)
		{
		if (flss[ii].lupdate == null)
		{
		Date dd = new Date();
		flss[ii].lupdate = mysqldate(dd);
		}
		if (flss[ii].g_up_filename == null)
			flss[ii].g_up_filename = "";
		if (!flss[ii].notice.equals("1") &&  !flss[ii].notice.equals("0") &&  !flss[ii].notice.equals("2"))
			flss[ii].notice = "0";

		if (fls.equals(""))
			fls = flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice + "^^" + flss[ii].folder+ "^^" + flss[ii].addby;
		else
			fls = fls + crLf + flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice + "^^" + flss[ii].folder+ "^^" + flss[ii].addby ;
		}
		return fls+"%/%"+get_folders();
		} else
		return "%/%"+get_folders();
	}
	/**
	 * Returns "" when there are no folders; otherwise it joins the sorted folders' get_str results
	 * with crLf.
	 */
	public String get_folders(){
	if (folders.size() == 0)
		return "";
	 f_older[] flds = folders.values().toArray(new f_older[0]);
	 Arrays.sort(flds);
	 @SuppressWarnings("static-access")
	String flds_str = flds[0].get_str();
	 for (int ii = 1; ii < flds.length; ii++)
	 	flds_str +=  crLf + flds[ii].get_str();
	 return flds_str;
	}			
	/**
	 * Writes only the first six fields, unsorted, with no folder section.
	 */
	public String get_files_old()
	{
		if (files.size() != 0)
		{
		 String fls = "";
		_file[] flss = files.values().toArray(new _file[0]);
		for (int ii = 0; ii <= files.size() - 1; ii++)
		{
		if (flss[ii].lupdate == null)
		{
		Date dd = new Date();
		flss[ii].lupdate = mysqldate(dd);
		}
		if (flss[ii].g_up_filename == null)
			flss[ii].g_up_filename = "";
		if (!flss[ii].notice.equals("0") &&  !flss[ii].notice.equals("1") &&  !flss[ii].notice.equals("2"))
			flss[ii].notice = "0";

		if (fls.equals(""))
			fls = flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice;
		else
			fls = fls + "\\n" + flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice ;
		}
		return fls;
		} else
		return "";
	}			
	public boolean is_delay(){
	if (!is_breif)
	{
	    boolean dly = false;
	    // Walks every phase with no early exit so each one has get_period run and is stored back,
	    // even after a delay is found.
	    for (int ii = 1; ii <= phases.size(); ii++)
	    {
	        phase ph =phases.get(String.valueOf(ii));
	        ph.get_period( this);
	        phases.put(ph.index,ph);
	        if (ph.delay > 0) dly = true;
	    }
	    return dly;
	}
	else
	{
	    // In brief mode the status is "_"-separated: field 2 is hold and field 3 is delay, so
	    // "x_0_1" means delayed but not on hold.
	    String[] dts=status.split("_");
	    if (dts.length > 2)
	        return "1".equals(dts[2]) ; 
	    else
	        return false;
	    }
	}
	public boolean is_hold(){
	if (!is_breif){
    for (int ii = 1; ii <= phases.size(); ii++)
        if (phases.get(String.valueOf(ii)).hold )
            return true;
	}
	else{
	    String[] dts=status.split("_");
	    if (dts.length > 1)
	        return "1".equals(dts[1]) ;
	    else
	        return false;}
	    return false;
	}
	public String get_grp()
	{
	// Resets the shared calendar; a null d_ate throws here.
	caln= Calendar.getInstance();
	caln.setTime(d_ate);
	return String.valueOf(caln.get(Calendar.YEAR));
	}
	/**
	 * With sdte null, returns dte shifted by ddate. Otherwise it picks a pattern by separator: "-"
	 * uses 24-hour HH, while "/" and "," use the hh pattern. A "0001-01-01" value gives null, and
	 * text with none of these separators gives the current time.
	 */
	public Date get_local_time(Date dte,  String sdte) throws ParseException{
	Date date= null;
	if (sdte==null)
		{
		caln= Calendar.getInstance();
		caln.setTime(dte);
		// Each branch adds ddate milliseconds; 3600000 moves the result one hour later.
		caln.add(Calendar.MILLISECOND, ddate);
		return  caln.getTime();
		}else {
		if (sdte.contains("0001-01-01"))
			return null;	
		if (sdte.contains("-"))
		{
			if  ((sdte.contains(":")))			
			{
			date= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
			caln= Calendar.getInstance();
			caln.setTime(date);
			caln.add(Calendar.MILLISECOND, ddate);
			return  caln.getTime();
			}
			else 
				{
				date= new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
				caln= Calendar.getInstance();
				caln.setTime(date);
				caln.add(Calendar.MILLISECOND, ddate);
				return  caln.getTime();
				}
			}
			else
			if (sdte.contains("/"))
			{
			if (sdte.contains(":"))			
				{
				date= new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").parse(sdte);
				caln= Calendar.getInstance();
				caln.setTime(date);
				caln.add(Calendar.MILLISECOND, ddate);
				return  caln.getTime();
				}
				else 
				{
				date= new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
				caln= Calendar.getInstance();
				caln.setTime(date);
				caln.add(Calendar.MILLISECOND, ddate);
				return  caln.getTime();
				}
			}
			else
			if (sdte.contains(","))
			{
			if (sdte.contains(":"))			
				{
				date= new SimpleDateFormat("yyyy,MM,dd hh:mm:ss").parse(sdte);
				caln= Calendar.getInstance();
				caln.setTime(date);
				caln.add(Calendar.MILLISECOND, ddate);
				return  caln.getTime();
				}
				else 
				{
				date= new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
				caln= Calendar.getInstance();
				caln.setTime(date);
				caln.add(Calendar.MILLISECOND, ddate);
				return  caln.getTime();
				}
			}
			
		}
		return new Date();
	}
	/**
	 * Returns the meeting's folder key, creating an "Appointments" root on first use and a child
	 * folder whose path is "/Appointments/" plus met.str.
	 */
	public String get_meet_folder(appointment met)
	{
	if (folders.keySet().contains(met.index))
	    return met.index;
	f_older fld = new f_older();
	fld.index = met.index;
	fld.str = met.str;
	if (!folders.keySet().contains("Appointments"))
	{
	    f_older fld2 = new f_older();
	    fld2.index = "Appointments";
	    fld2.str = "Appointments";
	    fld2.parents =new String[0];
	    fld2.files = new String[0];
	    fld2.pth = "/" + "Appointments";
	    folders.put(fld2.index,fld2);
	}
	fld.folder = "Appointments";
	fld.pth = folders.get(fld.folder).pth + "/" + met.str;
	fld.parents =new String[1];
	fld.parents[0] = fld.folder;
	folders.put(fld.index,fld);
	return fld.index;
	}
	/**
	 * Gathers files with notice "2" whose key plus "_" is absent from the project's files map;
	 * phase files are checked against that same map and keyed as phase index, "_", file index.
	 */
	TreeMap<String, _file> get_sign_files()
	{
		TreeMap<String, _file> sign_files = new TreeMap<String, _file>();
		for (Map.Entry<String, _file> entry : files.entrySet()) 
	        if (entry.getValue().notice.equals("2") && !files.keySet().contains(entry.getKey() + "_") )
	            sign_files.put(entry.getValue().index,entry.getValue());
		for (phase phs : phases.values()) 
		    for (Map.Entry<String, _file> entry : phs.files.entrySet()) 
		        if (entry.getValue().notice.equals("2") && !files.keySet().contains(entry.getKey() + "_") )
		            sign_files.put(phs.index + "_" + entry.getValue().index,entry.getValue());

	    return sign_files;
	}
	public void set_appointments(String dte){
	    try{
	        // Non-empty input adds to or overwrites the existing appointments without clearing
	        // them; only an empty string clears the map.
	        if (!dte.equals("")){
	        String[] dts = dte.split("\\^\\^", -1);
	        for (Integer ii=0;ii< dts.length; ii++){
	        	appointment apt = new appointment();
				apt.set_sql_data(dts[ii]);
	            apt.pro_index = index;
	            apt.idd = ii+1;
	            // The old alerted flag carries over when the existing entry under that index
	            // matches on d_ate (compared with ==) and on str.
	            if (appointments.keySet().contains(apt.index)&&apt.d_ate == appointments.get(apt.index).d_ate && apt.str.equals(appointments.get(apt.index).str))
	                apt.alerted = appointments.get(apt.index).alerted;
				appointments.put(apt.index,apt);
	        }}
	        else
	        	appointments = new TreeMap<String, appointment>();
	    }
	    catch(Exception ex){
	    }
	}
	/**
	 * Sorts appointments and joins their get_sql_data with "^^", the same separator
	 * set_appointments splits on, so a round trip needs each record free of "^^".
	 */
	public String get_appointments()
	{
		if (appointments.size()>0&&appointments.size()!=0)		
	    {
		String dts = "";
	    appointment[] apps = appointments.values().toArray(new appointment[0]);
	    Arrays.sort(apps);
	    for (int ii = 0; ii<= apps.length - 1; ii++){
	        if (dts.equals(""))
	        	dts = apps[ii].get_sql_data();
	        else
	        	dts = dts + "^^" + apps[ii].get_sql_data();
	    }
	    return dts;
	    } 
		else
	    return "";
	}
	}
