/*
 * Holds one task record (owner, start, end and target dates, day counts, and child maps of files,
 * folders, messages and events) and converts it to and from one delimited text record.
 * set_sql_data splits a "%/%"-separated string into fields, parses dates through get_local_time
 * and hands nested fields to setfiles, set_folders, setmsgs and setevents. get_sql_data writes the
 * same field order back using the matching getters. get_period derives period, delay and status
 * from the dates, and is_inside uses that status to test overlap with a date range. The caln field
 * is a scratch Calendar that several methods reassign, so it keeps no lasting state.
 */
package com.torrezo.universal_consultant;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class task implements Serializable ,Comparable<task> {
	// tsort: 0 = lupdate, 1 = d_ate, 2 = str, 3 = str as number
	int days_count,period,delay,all_delay,percentage,justified_days,status;
	/**
	 * A null d_ate means the task has not ended; get_period and is_inside branch on that.
	 */
	Date strt,d_ate,target_date;
	boolean checked=false;
	boolean hide=false,alerted=false;
	String note,del_by="",str,admin_id,user_id;
	String crLf = Character.toString('\r') + Character.toString('\n');
	String gr_parent="" ,cur_folder="",executed ="",pro_index="",org_user_id="";
	String  index , sync_index="";
	Integer idd=0;
	/**
	 * _end is start plus days_count days, set in set_sql_data; cupdate is reset to null there.
	 */
	Date lupdate,cupdate,_end;
	String add_by;
	/**
	 * ddate is a millisecond offset added to every date that get_local_time parses; tsort selects
	 * the compareTo key.
	 */
	int ddate,tsort=0;
	Calendar caln = Calendar.getInstance();
	/**
	 * Each child map is keyed by the child's own index, so a repeated index keeps only the last
	 * entry.
	 */
	TreeMap<String, _file> files = new TreeMap<String, _file>();
	TreeMap<String, f_older> folders = new TreeMap<String, f_older>();
	TreeMap<String, event> events = new TreeMap<String, event>();
	TreeMap<String, bmsg> msgs = new TreeMap<String, bmsg>();
	int phs_index=0,del;
	
	
	@Override  
    public int compareTo(task tsk) {  
		
		try {
		
    	// Each case compares the other task against this one, so sorting gives descending order. A
    	// null field or a non-numeric str throws and falls to the catch below.
    	switch(tsort)
    	{
		case 0:
			return tsk.lupdate.compareTo(lupdate);  
		case 1:
			return tsk.d_ate.compareTo(d_ate); 
		case 2:
			return tsk.str.compareTo(str); 
		case 3:
			// Numeric comparison puts "10" before "9", where the string case above would put "9"
			// first.
			return Integer.valueOf(tsk.str).compareTo(Integer.valueOf(str)); 	
		default:
    		return tsk.d_ate.compareTo(d_ate); 
    	}
		}catch(Exception e) {
			// an unfinished task (no end date) sorts as the newest
			if (tsk.d_ate == null || d_ate == null) return Boolean.compare(tsk.d_ate == null, d_ate == null);
    		// Both end dates are present here, so the exception came from the selected key, and
    		// the fallback orders by end date, latest first.
    		return tsk.d_ate.compareTo(d_ate); 
		}
    } 


	public String get_str()
	{
		return this.str;	
	}

	public String get_index()
	{
		return this.index;
	}
	
	public   String get_sql_data()
	{
		// Field 4 joins the end and target dates with "^" instead of "%/%", so set_sql_data splits
		// that field a second time.
		String dte = this.index;
		dte+="%/%" + this.str;
		dte+="%/%" + this.user_id;
		
		dte+="%/%" + mysqldate(this.strt);
		
		// The year-one placeholder contains "0001-01-01", which get_local_time reads back as null.
		if( this.d_ate==null)
			dte+="%/%" + "0001-01-01 00:00:00";
		else 
			dte+="%/%" + mysqldate(this.d_ate);
		
		if( this.target_date==null)
			dte+="^" + "0001-01-01 00:00:00";
		else 
			dte+="^" + mysqldate(this.target_date);
		
		dte+="%/%" + this.checked;
		dte+="%/%" + this.days_count;
		dte+="%/%" + this.justified_days;
		dte+="%/%" + this.percentage;
		dte+="%/%" + this.admin_id;
		// Children are written with their own inner separators ("^^" plus line breaks, or "!^!")
		// so each group fills one "%/%" field.
		dte+="%/%" + this.get_files();
		dte+="%/%" + this.get_folders();
		dte+="%/%" + this.get_msgs();
		dte+="%/%" + this.get_events();
		dte+="%/%" + this.gr_parent;
		dte+="%/%" + this.note;
		dte+="%/%" + this.executed;
		dte+="%/%" + this.pro_index;
		dte+="%/%" + this.phs_index;
		dte+="%/%" + this.org_user_id;
		
		return dte;
		
	}
	
	public String get_events()
	{
		if(this.events.size()!=0)
		{
			String dts="";
		    event[] evnts = events.values().toArray(new event[0]);
			// Events are written in map key order and joined with "!^!", the separator setevents
			// splits on.
			for(int ii=0 ;ii<=this.events.size()-1;ii++)
			{
				if (dts == "")
					dts=evnts[ii].get_mysql_data();
				else
					dts+= "!^!" + evnts[ii].get_mysql_data();
			}
			return dts;
		}else
			return "";
	}

	/**
	 * Formats through an English NumberFormat, parses back, then zero-pads to two digits: 7
	 * becomes "07" and 12 stays "12". Callers pass only calendar parts under 100, so no grouping
	 * separator appears.
	 */
	String dmode(Integer dte)
	{
		NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
	    Integer dd = Integer.valueOf(nf.format( dte));
	    return String. format("%02d", dd);
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" in the default time zone. The month gets +1 because Calendar
	 * months start at zero, so month index 2 prints as "03". Both placeholder returns contain
	 * "0001-01-01" and read back as null.
	 */
	String mysqldate(Date _date)
	{
		if( _date == null) {
			return "0001-01-01";
		}
		if(caln==null)
			caln = Calendar.getInstance();
		caln.setTime( _date);
		if (caln.get(Calendar.YEAR)>1)
		{
			return caln.get(Calendar.YEAR) + "-" + dmode(caln.get(Calendar.MONTH)+1) + "-" + dmode(caln.get(Calendar.DATE)) + " " + dmode(caln.get(Calendar.HOUR_OF_DAY)) + ":" + dmode(caln.get(Calendar.MINUTE)) + ":" + dmode(caln.get(Calendar.SECOND));
		}else
			return "0001-01-01 00:00:00";
	}

	String mysqldate1(Date _date)
	{
		if( _date == null) {
			return "0001-01-01";
		}
		if( _date.getYear()>1)
			return _date.getYear() +"-"+ _date.getMonth() + "-" + _date.getDay();
		else
			return "0001-01-01 00:00:00";
	}
	
	public void setevents(String dte)
	{
		this.events = new TreeMap<String, event>();;
		if(dte!=null && !dte.equals(""))
		{
			// A limit of -1 keeps empty pieces, so each piece yields one event, and a repeated
			// index overwrites the earlier one.
			final  String[] dts = dte.split("\\!\\^\\!",-1);
			for(int ii=0;ii<=dts.length-1;ii++)
			{
				event eve = new event();
				eve.set_mysql_data(dts[ii]);
				this.events.put(eve.index, eve);
			}
		}
	}
	
	/**
	 * Days are whole elapsed days plus one. Example: a start 36 hours ago gives 1.5, truncated to
	 * 1, plus 1 = 2. With days_count 1, all_delay is 1, and with justified_days 0, delay is -1, so
	 * status is 2.
	 */
	float get_period()
	{
		if( this.d_ate == null)
		{
			Date now_date= new Date();
			// strt must be non-null on this path.
			float prd = now_date.getTime() - strt.getTime();
			// A negative span means the start is still ahead, so all derived values are zeroed
			// with status 0.
			if(prd>=0)
			{
				this.period = ((int) (prd / (24 * 60 * 60 * 1000.0f))+1);
				this.all_delay = this.period - this.days_count;
				this.delay  =  this.justified_days - this.all_delay;
				if(this.delay<0)
					this.status = 2;//"bad";
				else
					this.status=1;//"ok";
				return this.period;
			}
			else
			{
				this.status=0;//"N/A";
				this.delay=0;
				this.all_delay=0;
				this.period=0;
				return 0;
			}
		}
		else
		{
			// An ended task gets status 3 whatever its delay, and its percentage is forced to 100.
			this.status = 3;//"end";
			float prd = d_ate.getTime() - this.strt.getTime();
			this.period = ((int) (prd / (24 * 60 * 60 * 1000.0f))+1);
			this.all_delay = this.period - this.days_count;
			this.delay  =  this.justified_days - this.all_delay;
			this.percentage=100;
			return this.period ;
		}
	}
	
	
	public  void set_sql_data( String dtes, int ddatee)// %/%
	{
		// This must be stored before any date is parsed, because get_local_time adds it to every
		// result.
		this.ddate = ddatee;
		// Fields 0 to 10 are required, fields 11 to 13 are checked by length, and fields 14 to 19
		// are read inside a try. Non-numeric text in fields 6 to 8 throws out of the method.
		String[] dte = dtes.split("%/%",-1);
		this.index = dte[0];
		this.str = dte[1];
		this.user_id = dte[2];
		this.strt = get_local_time(null,dte[3]);
		// Without "^" there is no target part, and target_date keeps its current value.
		if( dte[4].contains("^"))
		{
			this.d_ate = get_local_time(null,dte[4].split("\\^",-1)[0]);
			this.target_date = get_local_time(null,dte[4].split("\\^",-1)[1]);	
		}
		else
			this.d_ate = get_local_time(null,dte[4]);
		

		
		// get_sql_data writes "true" or "false", which this case-insensitive test accepts.
		if(dte[5].equalsIgnoreCase("True"))
			this.checked=true;
		else
			this.checked=false;
		this.days_count = Integer.valueOf( dte[6]);
		this.justified_days = Integer.valueOf(dte[7]);
		this.percentage = Integer.valueOf(dte[8]);
		this.admin_id = dte[9];
		
		if(dte[10].equals(""))
			this.files = new TreeMap<String, _file>();
		else
			setfiles(dte[10]) ;
		if(dte.length>11)
		{
			if(dte[11].equals("") )
				this.folders = new TreeMap<String, f_older>();
			else
				this.set_folders(dte[11]);
		}else
			folders = new TreeMap<String, f_older>();
	
		this.cupdate=null;
		
		// An empty or absent message field leaves the current msgs map in place instead of
		// clearing it.
		if(dte.length>12 )
		if( !dte[12].equals("") )
			this.setmsgs(dte[12]);
		
		if(dte.length>13 )
			this.setevents(dte[13]);
		
		try {

			// strt is null when field 3 held the placeholder. setTime then throws, and the catch
			// leaves _end unchanged.
			caln = Calendar.getInstance();
			caln.setTime(strt);
			caln.add(Calendar.HOUR, this.days_count*24);
			this._end = caln.getTime();
		}catch(Exception e) {
			
		}
		// Assignments run in order, so a record that stops early keeps every field read before the
		// first missing index.
		try {
			this.gr_parent = dte[14];
			this.note = dte[15];
			this.executed = dte[16]; 
			this.pro_index = dte[17]; 
			// An empty phase field keeps the current phs_index.
			if( !dte[18].equals(""))
				this.phs_index =  Integer.valueOf(dte[18]);
			this.org_user_id = dte[19];
		}catch(Exception e)
		{
			
		}
	}
	
	public void add_check_event(office ofice )
	{
			 event eve = new event();
			 // The index is the task index, "_", and the current event count; a task "T5" with
			 // three events gets "T5_3".
			 eve.index =  get_index() + "_" + events.size();
			 eve.user_id = ofice.cur_user.index; 
			 // The kind reflects checked at call time. There is no try block here, so a missing
			 // current user throws to the caller.
			 if(this.checked)
				 eve.kind = "check"; 
			 else
				 eve.kind = "uncheck"; 
			 eve.d_ate = new Date();
			 this.events.put(eve.index, eve);
			
	}
	
	public void add_file_event(office ofice , int kind, String f_index ,String f_str )
	{
		try {
			 event eve = new event();
			 eve.index =  get_index() + "_" + events.size();
			 eve.user_id = ofice.cur_user.index; 
			 eve.tsk_index =this.index; 
			 // Kind 0 records an addition and any other value a deletion. Any failure is swallowed
			 // and no event is added.
			 if(kind==0)
				 eve.kind="task_add_file"; 
			 else
				 eve.kind="task_del_file";  
			 eve.vars = f_str;
			 eve.d_ate = new Date();
			 this.events.put(eve.index, eve);
		}catch(Exception e)
		{
			
		}

			 
			
	}
	
	
	public void add_comment_event(office ofice , int kind, String f_str )
	{
		try {
			 event eve = new event();
			 eve.index =  get_index() + "_" + events.size();
			 eve.user_id = ofice.cur_user.index; 
			 eve.tsk_index =this.index; 
			 // Kind 0 records an added comment and any other value a deleted one, with the same
			 // index scheme as the file events.
			 if(kind==0)
				 eve.kind="task_add_comment"; 
			 else
				 eve.kind="task_del_comment";  
			 eve.vars = f_str;
			 eve.d_ate = new Date();
			 this.events.put(eve.index, eve);
		}catch(Exception e)
		{
			
		}
	}
	
	
	boolean is_inside(Date dte1,Date dte2)
	{
		Date end_date;
		// This refreshes status first, because the end point chosen below depends on it.
		get_period();
		switch(status)
		{ 
			// On schedule, the end is the planned last day: start plus days_count minus one days.
			case 1://OK
			{
				Calendar caln = Calendar.getInstance();
		        caln.setTime(strt);
		        caln.add(Calendar.HOUR, (days_count-1)*24);
		        end_date = caln.getTime();
		        break;
			}
			// An overdue task is treated as running up to now.
			case 2://bad
				end_date=new Date();
				break;
			case 3://end
				end_date=d_ate;
				break;
			default:
			{
				Calendar caln = Calendar.getInstance();
		        caln.setTime(strt);
		        caln.add(Calendar.HOUR, (days_count-1)*24);
		        end_date = caln.getTime();
		        break;
			}
		}
		
		
        // True if the start lies in the range, the end lies in the range, or the task spans the
        // whole range. Example: a task from day 10 to day 14 and a range of days 11 to 12 match
        // through the third test.
        if (strt.getTime()-dte1.getTime()>=0 && strt.getTime()-dte2.getTime()<=0)
        	return true;
        else if (end_date.getTime()-dte1.getTime()>=0 && end_date.getTime()-dte2.getTime()<=0)
        	return true;
        else if (strt.getTime()-dte1.getTime()<=0 && end_date.getTime()-dte2.getTime()>=0)
        	return true;
        else
        	return false;
	}
	
	public String get_msgs()
	{
		if(this.msgs.size()!=0)
		{
			String dts="";
			bmsg[] sorted_msgs =  msgs.values().toArray(new bmsg[0]); 
			// Messages are ordered by bmsg's own ordering before joining, not by map key.
			Arrays.sort(sorted_msgs);
			for(int ii=0 ;ii<=this.msgs.size()-1;ii++)
			{
				if (dts == "")
					dts=sorted_msgs[ii].get_mysql_data();
				else
					dts+= "!^!" + sorted_msgs[ii].get_mysql_data();
			}
			return dts;
		}else
			return "";
	}

	public  void setmsgs(String dte)
	{
		this.msgs = new TreeMap<String, bmsg>();
		if(dte==null||dte.equals(""))
			return;
		if(dte!=null)
		{
			final  String[] dts = dte.split("\\!\\^\\!",-1);
			for(int ii=0;ii<=dts.length-1;ii++)
			{
				bmsg msg = new bmsg();
				msg.set_mysql_data(dts[ii]);
				// Messages whose index parses as empty are dropped.
				if( !msg.index.equals(""))
					this.msgs.put( msg.index, msg);
			}
		}
	}
	
	public void set_folders(String dte)
	{
		this.folders = new TreeMap<String, f_older>();
		
		if(!dte.equals(""))
		{
			// There is one folder per line, and the carriage return is optional, so the CRLF
			// written by get_folders splits cleanly.
			final  String[] ffls = dte.split("\\r?\\n",-1);
			for(int ii=0;ii<=ffls.length-1;ii++)
			{
				try {
					f_older fld = new f_older();
					 fld.set_str(ffls[ii]);
					 // index2 is the 1-based line position. A line that fails to parse is skipped
					 // and does not shift later positions.
					 fld.index2 = ii+1;
					 fld.tsk_index = this.index;
					 fld.pro_index = "";
					 fld.phs_index = "";
					this.folders.put(fld.index, fld);
				}catch(Exception e)
				{
					
				}

			}
		}
	}
	
	public String get_folders()
	{
		
		String crLf = Character.toString( '\r') + Character.toString('\n');
		if(this.folders.size()!=0)
		{
			String dts="";
			f_older[] flds = folders.values().toArray(new f_older[0]);
			// Folders are sorted by f_older's ordering before being joined with CRLF.
			Arrays.sort(flds);
			
			
			for(int ii=0 ;ii<=flds.length-1;ii++)
			{
				if (dts == "")
				{
					dts=flds[ii].get_str();
				}
				else
				{
					dts += crLf;
					dts+= flds[ii].get_str();
					
				}
			}
			return dts;
		}else
			return "";
	}

	
	public  void setfiles(String dte)
	{
		this.files = new TreeMap<String, _file>();
		// Each line holds "^^"-separated fields: index, g_up_filename, up_filename, str, lupdate
		// and notice, then optional folder and addby. Lines with fewer than six fields are
		// skipped.
		final  String[] ffls = dte.split("\\r?\\n",-1);
		for(int ii=0;ii<=ffls.length-1;ii++)
		{
			try {
				String[]  fles = ffls[ii].split("\\^\\^", -1);
				if( fles.length >= 6) {
					_file fle = new _file();
					fle.index2 = ii+1;
					fle.index = fles[0];
					fle.g_up_filename = fles[1];
					fle.up_filename = fles[2];
					fle.str = fles[3];
					// The extension keeps the dot and starts at the last one: "report.v2.pdf"
					// gives ".pdf".
					if(fle.str.contains("."))
						fle.ext =  fle.str .substring( fle.str.lastIndexOf("."));
					else
						fle.ext = "";
					fle.lupdate = fles[4];
					fle.notice  = fles[5];
					if(fles.length>6)
						fle.folder  = fles[6];
					if(fles.length>7)
						fle.addby  = fles[7];
					fle.tsk_index = this.index;
					this.files.put(  fle.index , fle);
					
					
				}
			}catch(Exception e)
			{
				
			}

		}
	}


	/**
	 * A null date yields year 1.
	 */
	Integer dateyear(Date _date)
	{
		if( _date == null) {
			return 1;
		}
		if(caln==null)
			caln = Calendar.getInstance();
		caln.setTime( _date);
		return caln.get(Calendar.YEAR);
	}
	
	public  String get_group() {
		// A four-character gr_parent is kept. Otherwise it is replaced and cached as the start
		// year, or the current year when there is no start.
		if (this.gr_parent.length()==4 )
		{
			return this.gr_parent;
		}else
		{
			if ((this.strt != null) && (this.strt != null))
			{
				this.gr_parent = String.valueOf(   dateyear(this.strt));
			}else
			{
				this.gr_parent = String.valueOf(  dateyear(new Date() ));
			}

			return this.gr_parent;
		}
	}
	
	
	public String get_files()
	{
		if(this.files.size()!=0)
		{
			String fls="";
		    _file[] flss = files.values().toArray(new _file[0]);
			Arrays.sort(flss);
			for(int ii=0 ;ii<=this.files.size()-1;ii++)
			{
				// Defaults are written into the stored file objects themselves: a missing lupdate
				// becomes the current time, a null g_up_filename becomes empty, and a notice other
				// than "1" or "0" becomes "0".
				if(flss[ii].lupdate==null)
				{
					Date dd = new Date();
					flss[ii].lupdate = mysqldate(dd);
				}	
				if(flss[ii].g_up_filename==null)
				{
					flss[ii].g_up_filename = "";
				}
				if ( !flss[ii].notice.equals("1") && !flss[ii].notice.equals("0") )
				{
					flss[ii].notice = "0";
				}
				
				if (fls.equals("") )
						fls= flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice + "^^" + flss[ii].folder + "^^" +flss[ii].addby + "" ;
				else
				{
					fls+=crLf;
					fls+= flss[ii].index + "^^" + flss[ii].g_up_filename + "^^" + flss[ii].up_filename + "^^" + flss[ii].str + "^^" + flss[ii].lupdate.toString() + "^^" + flss[ii].notice + "^^" + flss[ii].folder + "^^" +flss[ii].addby ;
				}
			}
			return  fls  ;
		}
		else
			return "";
	}
	
	public Date get_local_time(Date dte , String sdte) {
		Date date1;

		try {
			// A null string means shifting dte by ddate; dte must then be non-null.
			if(sdte==null)
			{
			    caln = Calendar.getInstance();
			    caln.setTime(   dte);
			    caln.add(Calendar.MILLISECOND, ddate);
			    return caln.getTime();
			}else if (sdte.contains("0001-01-01"))
			{
				return null;
			}else if (sdte.contains("-"))
			{
				if(sdte.contains(":"))
				{
					//year month day hour min sec
					date1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdte);
				    caln = Calendar.getInstance();
				    caln.setTime(   date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}else
				{
					date1=new SimpleDateFormat("yyyy-MM-dd").parse(sdte);
					caln = Calendar.getInstance();
				    caln.setTime(   date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}
				
			}else if (sdte.contains("/"))
			{
				if(sdte.contains(":"))
				{
					date1=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdte);
				    caln = Calendar.getInstance();
				    caln.setTime(  date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}else
				{
					date1=new SimpleDateFormat("yyyy/MM/dd").parse(sdte);
					caln = Calendar.getInstance();
				    caln.setTime(  date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}
			}else if (sdte.contains(","))
			{
				if(sdte.contains(":"))
				{
					date1=new SimpleDateFormat("yyyy,MM,dd HH:mm:ss").parse(sdte);
				    caln = Calendar.getInstance();
				    caln.setTime(  date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}else
				{
					date1=new SimpleDateFormat("yyyy,MM,dd").parse(sdte);
					caln = Calendar.getInstance();
				    caln.setTime(  date1);
				    caln.add(Calendar.MILLISECOND, ddate);
				    return caln.getTime();
				}
			}
			
		}catch(Exception e)
		{
			
		}
		// An unparseable string, or one with no known separator, yields the current time instead
		// of null.
		return new Date();
		
	}
	
	String get_strt()
	{
		Calendar caln = Calendar.getInstance();
	    caln.setTime(  strt);
		// Uses a two-digit year; strt must be non-null.
		SimpleDateFormat dateOnly = new SimpleDateFormat("yy/MM/dd");
		return dateOnly.format(caln.getTime());
	}
	
	String get_end()
	{
		Calendar caln = Calendar.getInstance();
	    // Needs a non-null d_ate, so this only works for ended tasks.
	    caln.setTime(  d_ate);
		SimpleDateFormat dateOnly = new SimpleDateFormat("yy/MM/dd");
		return dateOnly.format(caln.getTime());
	}
}
